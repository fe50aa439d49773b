/*
 * Shows the signed-in client's profile and lets them edit their data, replace their photo or sign
 * out. It reads the client from the host MainClientActivity when the view is created and again on
 * resume, and redraws only when that client changed. A new photo flows in steps: the picker result
 * arrives in onActivityResult, uploadPhoto compresses the image and uploads it to Firebase
 * Storage, PhotoUploadListener fetches the download URL, and savePhotoUrl writes it to the
 * database and shows it. A failure at any of these steps calls showAddPhoto, which restores the
 * add button.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.ScrollView

import br.com.garreza.a4one.beauty.controller.LoginActivity
import br.com.garreza.a4one.beauty.controller.client.EditClientActivity
import br.com.garreza.a4one.beauty.controller.client.MainClientActivity
import br.com.garreza.a4one.beauty.models.Client

import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class ClientProfileFragment : Fragment() {

    /**
     * The client last drawn on screen. onResume compares against it to skip redundant redraws, and
     * the edit button reads its fields; it stays null until the host supplies a client.
     */
    private var client: Client? = null
    /**
     * Matched in onActivityResult so that only the image picker's result starts an upload.
     */
    private val pickImageRequestCode = 1
    /**
     * Passed with the storage permission request so that its answer can be told apart from other
     * requests.
     */
    private val permissionRequestCode = 2

    /**
     * Root references of the default Firebase database and storage; the upload and save steps
     * build their paths under them.
     */
    private val database = FirebaseDatabase.getInstance().reference
    private val storage = FirebaseStorage.getInstance().reference

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.client_profile_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be hosted by MainClientActivity: any other host makes this cast throw
        // ClassCastException.
        val host = context as MainClientActivity
        val initialClient = host.client
        if (initialClient != null) {
            client = initialClient
            bindClient(initialClient)
        }
        // Listeners are attached here because setupClickListeners dereferences view with !!, and
        // the view exists only from this point on.
        setupClickListeners()
        // Asks for read access on every view creation until it is granted.
        checkStoragePermission()
    }

    override fun onResume() {
        super.onResume()
        val host = context as MainClientActivity
        val currentClient = host.client
        // Uses equals, so a client with the same data is not redrawn; a null client from the host
        // leaves the current screen as it is.
        if (currentClient != null && currentClient != client) {
            client = currentClient
            bindClient(currentClient)
        }
    }

    private fun setupClickListeners() {
        view!!.findViewById<AppCompatImageView>(R.id.edit).setOnClickListener {
            // Nothing happens before a client has been bound.
            val currentClient = client ?: return@setOnClickListener
            // The shared-element transition from the photo needs API 21 or higher. Older devices
            // get a plain start, but both branches send the same extras, with type_user set to 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, EditClientActivity::class.java)
                val host = context as MainClientActivity
                val photoView = view!!.findViewById<AppCompatImageView>(R.id.photo)
                val options = ActivityOptions.makeSceneTransitionAnimation(host, photoView, "robot")
                intent.putExtra("name", currentClient.name)
                intent.putExtra("phone", currentClient.phone)
                intent.putExtra("email", currentClient.email)
                intent.putExtra("photo", currentClient.photo)
                intent.putExtra("type_user", 2)
                startActivity(intent, options.toBundle())
            } else {
                val intent = Intent(context, EditClientActivity::class.java)
                intent.putExtra("name", currentClient.name)
                intent.putExtra("phone", currentClient.phone)
                intent.putExtra("email", currentClient.email)
                intent.putExtra("photo", currentClient.photo)
                intent.putExtra("type_user", 2)
                startActivity(intent)
            }
        }

        view!!.findViewById<AppCompatImageView>(R.id.add_photo).setOnClickListener {
            val intent = Intent().apply {
                type = "image/*"
                action = Intent.ACTION_GET_CONTENT
            }
            // The picked image comes back in onActivityResult under pickImageRequestCode.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequestCode)
        }

        view!!.findViewById<Button>(R.id.exit).setOnClickListener {
            // The dialog is dismissed only inside the completion callback below.
            val progress = ScheduleHelper.buildDialog(context, "Saindo", "Aguarde")
            val currentUser = FirebaseAuth.getInstance().currentUser
            if (currentUser != null) {
                // Clears the session entry of this client by writing an empty string. Sign-out
                // waits for that write: on failure the dialog closes and the user stays signed in.
                FirebaseDatabase.getInstance().reference
                    .child(DatabaseKeys.getClientsKey())
                    .child(currentUser.uid)
                    .child(DatabaseKeys.getSessionKey())
                    .setValue("")
                    .addOnCompleteListener(object : OnCompleteListener<Void> {
                        override fun onComplete(task: Task<Void>) {
                            if (task.isSuccessful) {
                                // Resets the stored user type to -1 before signing out, then opens
                                // the login screen and finishes the host.
                                PreferencesHelper.putInt(context, PreferencesHelper.getUserTypeKey(), -1)
                                FirebaseAuth.getInstance().signOut()
                                progress?.dismiss()
                                startActivity(Intent(context, LoginActivity::class.java))
                                (context as MainClientActivity).finish()
                            } else {
                                progress?.dismiss()
                            }
                        }
                    })
            }
        }
    }

    private fun bindClient(client: Client) {
        val currentUser = FirebaseAuth.getInstance().currentUser
        val rootView = view!!

        // A null name shows the fixed fallback text.
        rootView.findViewById<AppCompatTextView>(R.id.name).text = client.name ?: "Sem nome"

        // Throws if the client has no date.
        val parsedDate = Date(client.date!!)
        val formattedDate = try {
            SimpleDateFormat("MMMM 'de' yyyy").format(parsedDate)
        } catch (e: IllegalArgumentException) {
            SimpleDateFormat("MMMM 'de' yyyy").format(parsedDate)
        }
        // Uppercases only the first character of the formatted month-and-year text and keeps the
        // rest unchanged.
        rootView.findViewById<AppCompatTextView>(R.id.member_since).text = "Membro desde ${Character.toUpperCase(formattedDate[0])}${formattedDate.subSequence(1, formattedDate.length)}"

        rootView.findViewById<AppCompatTextView>(R.id.phone).text = client.phone
        rootView.findViewById<AppCompatTextView>(R.id.email).text = client.email

        // Without a context the photo area is not touched, but the overall loading overlay is
        // still hidden below.
        context?.let { nonNullContext ->
            val photo = client.photo
            // A null or empty photo value shows the add button in place of the photo. Any other
            // value is loaded by Glide into the photo view.
            if (photo != null) {
                if (photo.isEmpty()) {
                    rootView.findViewById<RelativeLayout>(R.id.loading_image).visibility = View.GONE
                    rootView.findViewById<AppCompatImageView>(R.id.photo).visibility = View.GONE
                    rootView.findViewById<AppCompatImageView>(R.id.add_photo).visibility = View.VISIBLE
                } else {
                    Glide.with(nonNullContext).load(client.photo).into(rootView.findViewById<AppCompatImageView>(R.id.photo))
                    rootView.findViewById<RelativeLayout>(R.id.loading_image).visibility = View.GONE
                    rootView.findViewById<AppCompatImageView>(R.id.photo).visibility = View.VISIBLE
                    rootView.findViewById<AppCompatImageView>(R.id.add_photo).visibility = View.GONE
                }
            } else {
                rootView.findViewById<RelativeLayout>(R.id.loading_image).visibility = View.GONE
                rootView.findViewById<AppCompatImageView>(R.id.photo).visibility = View.GONE
                rootView.findViewById<AppCompatImageView>(R.id.add_photo).visibility = View.VISIBLE
            }

            if (currentUser != null && currentUser.photoUrl != null) {
                Glide.with(nonNullContext).load(client.photo).into(rootView.findViewById<AppCompatImageView>(R.id.photo))
            }
        }

        // The full profile becomes visible only once every field above has been filled.
        rootView.findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
        rootView.findViewById<ScrollView>(R.id.informations).visibility = View.VISIBLE
    }

    private fun checkStoragePermission() {
        if (!hasStoragePermission()) {
            requestStoragePermission()
        }
    }

    private fun hasStoragePermission(): Boolean {
        // A detached fragment counts as lacking permission; the request then does nothing, because
        // no activity is present.
        val nonNullContext = context ?: return false
        return ContextCompat.checkSelfPermission(nonNullContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestStoragePermission() {
        val host = activity
        if (host != null) {
            ActivityCompat.requestPermissions(host, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissionRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code leaves the screen unchanged.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
            val imageUri = data?.data
            if (imageUri != null) {
                // Hides the add button and the photo and shows the spinner until the upload path
                // ends in savePhotoUrl or showAddPhoto.
                view!!.findViewById<AppCompatImageView>(R.id.add_photo).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.loading_image).visibility = View.VISIBLE
                view!!.findViewById<AppCompatImageView>(R.id.photo).visibility = View.GONE
                uploadPhoto(imageUri)
            }
        }
    }

    private fun uploadPhoto(imageUri: Uri) {
        context?.let { nonNullContext ->
            // An image that cannot be read or decoded is not uploaded, and the add button returns.
            val bitmap = try { MediaStore.Images.Media.getBitmap(nonNullContext.contentResolver, imageUri) } catch (e: IOException) { null }
            if (bitmap == null) {
                showAddPhoto()
                return@let
            }
            val outputStream = ByteArrayOutputStream()
            // JPEG quality 20 out of 100 makes the upload much smaller at the cost of image
            // quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream)
            val imageData = outputStream.toByteArray()

            if (storage != null) {
                val currentUser = FirebaseAuth.getInstance().currentUser
                if (currentUser != null) {
                    // Each upload gets a new name from the current time in milliseconds. For
                    // example, uid "abc" at time 1000 gives clients/abc/1000.jpg, so earlier
                    // photos are not overwritten.
                    val imageRef = storage.child("clients").child(currentUser.uid + "/" + Date().time + ".jpg")
                    // The listener keeps the signed-in user and this fragment, so its callbacks
                    // reach the fragment even after the user has left the screen.
                    imageRef.putBytes(imageData).addOnCompleteListener(PhotoUploadListener(imageRef, currentUser, this, imageUri))
                }
            }
        }
    }

    private fun savePhotoUrl(uid: String, imageUri: Uri?) {
        if (database != null && imageUri != null) {
            // Stores the string form of the URL under clients/<uid>/photo; a null URL skips the
            // write, and the spinner stays.
            database.child("clients").child(uid).child("photo").setValue(imageUri.toString()).addOnCompleteListener { task ->
                // The view is gone once the user has left the profile, even while the context stays.
                if (view == null) return@addOnCompleteListener
                context?.let { nonNullContext ->
                    if (task.isSuccessful) {
                        // On success the photo view loads the same URL that was just saved. On
                        // failure the add button returns so that the user can try again.
                        Glide.with(nonNullContext).load(imageUri).into(view!!.findViewById<AppCompatImageView>(R.id.photo))
                        view!!.findViewById<AppCompatImageView>(R.id.add_photo).visibility = View.GONE
                        view!!.findViewById<RelativeLayout>(R.id.loading_image).visibility = View.GONE
                        view!!.findViewById<AppCompatImageView>(R.id.photo).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<AppCompatImageView>(R.id.add_photo).visibility = View.VISIBLE
                        view!!.findViewById<RelativeLayout>(R.id.loading_image).visibility = View.GONE
                        view!!.findViewById<AppCompatImageView>(R.id.photo).visibility = View.GONE
                    }
                }
            }
        }
    }

    // After a failed pick or upload the add button returns in place of the spinner.
    private fun showAddPhoto() {
        // Does nothing once the view is gone, because an upload callback can arrive after the user
        // has left.
        val rootView = view ?: return
        rootView.findViewById<AppCompatImageView>(R.id.add_photo).visibility = View.VISIBLE
        rootView.findViewById<RelativeLayout>(R.id.loading_image).visibility = View.GONE
    }

    /**
     * Runs in two steps: the upload, then the download URL lookup. savePhotoUrl is reached only
     * when both succeed. A failure at either step shows the add button again instead.
     */
    private class PhotoUploadListener(private val ref: StorageReference, private val user: FirebaseUser, private val fragment: ClientProfileFragment, private val uri: Uri) : OnCompleteListener<UploadTask.TaskSnapshot> {

        override fun onComplete(task: Task<UploadTask.TaskSnapshot>) {
            if (task.isSuccessful) {
                ref.downloadUrl.addOnCompleteListener { urlTask ->
                    if (urlTask.isSuccessful) {
                        // urlTask.result is the download URL of the stored file, so the saved
                        // value is that URL, not the Uri that was picked on the device.
                        fragment.savePhotoUrl(user.uid, urlTask.result)
                    } else {
                        fragment.showAddPhoto()
                    }
                }
            } else {
                fragment.showAddPhoto()
            }
        }
    }
}
