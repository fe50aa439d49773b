/*
 * Lets a user create or edit a saloon record in Firebase Realtime Database, with name, phone,
 * photo, location and opening hours per weekday. onCreate picks the mode from the intent extras,
 * and fillForm fills the form when editing. Results from the location, image and hour screens
 * return through onActivityResult and are held in `saloon`, `photoUri` and `openHours` until the
 * save button is tapped. Saving writes the whole saloon first. One of the two completion listeners
 * then optionally uploads the photo to Firebase Storage and writes its URL, and for a new saloon
 * it links the user before opening MainSaloonActivity.
 */
package br.com.garreza.a4one.beauty.controller.user

import android.Manifest
import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.Snackbar
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.View
import android.view.WindowManager

import br.com.garreza.a4one.beauty.R
import br.com.garreza.a4one.beauty.models.Location
import br.com.garreza.a4one.beauty.models.Saloon
import br.com.garreza.a4one.beauty.models.User
import br.com.garreza.a4one.beauty.models.Workload

import com.google.firebase.auth.FirebaseAuth

import kotlinx.android.synthetic.main.activity_edit_saloon.*

import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.Date
import java.util.HashMap

import unnamed.DatabaseKeys
import unnamed.PhoneMaskWatcher
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import org.jetbrains.anko.alert
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Holds the unsaved form state across screen round trips. `editing` decides whether a successful
 * save just closes the screen or goes on to link the current user to the saloon.
 */
class EditSaloonActivity : AppCompatActivity() {

    /**
     * Passed only to requestPermissions. Its value equals locationRequestCode, but permission
     * answers and activity results arrive through different callbacks.
     */
    private val permissionRequestCode = 2
    private val pickImageRequestCode = 1
    private val locationRequestCode = 2
    private val hourRequestCode = 3

    /**
     * Both references point at the root of their Firebase service. Every path in this class is
     * built from them with child() calls.
     */
    private val storage: StorageReference? = FirebaseStorage.getInstance().reference
    private val database: DatabaseReference? = FirebaseDatabase.getInstance().reference
    /**
     * Maps lowercase English day keys such as "monday" to that day's Workload. It becomes
     * `saloon.open` on save, and a day's background is highlighted exactly when its key is present
     * here.
     */
    var openHours = HashMap<String, Workload>()
    /**
     * Image picked by the user but not yet uploaded. A non-null value makes both save listeners
     * call uploadPhoto after the saloon record is written.
     */
    var photoUri: Uri? = null
    var saloon: Saloon? = null
    var editing = false

    /**
     * There are two entry modes. A "user_uid" extra starts a new saloon owned by that uid, and a
     * "saloon" extra edits an existing one. If both are present, the second block runs last, so
     * the passed saloon and edit mode win.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_saloon)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val userUid = intent.getStringExtra("user_uid")
        if (userUid != null) {
            saloon = Saloon()
            saloon?.admin = userUid

            back.visibility = View.GONE
            editing = false

            // The lookup is asynchronous. If the user saves before the answer arrives, the written
            // saloon has no level.
            loadOwnerLevel(userUid)
        }

        val intentSaloon = intent.getParcelableExtra<Saloon>("saloon")
        if (intentSaloon != null) {
            saloon = intentSaloon

            fillForm(intentSaloon)
            editing = true
            back.visibility = View.VISIBLE
        }

        setupListeners()
    }

    /**
     * Reads users/<uid> once and copies its salon_level into the saloon. The callback reads the
     * `saloon` field when it fires, so the level lands on whichever Saloon is held at that moment.
     */
    private fun loadOwnerLevel(uid: String) {
        database?.let {
            it.child("users").child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val user = dataSnapshot.getValue(User::class.java)
                    if (user != null) {
                        saloon?.level = user.salon_level
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(TAG, "loadPost:onCancelled", databaseError.toException())
                }
            })
        }
    }

    /**
     * Only non-null fields change the views, and everything else keeps its layout default. An
     * only_employees value of 1 ticks the box, while 0 or any other number leaves it unticked.
     */
    private fun fillForm(saloon: Saloon) {
        if (saloon.only_employees != null) {
            if (saloon.only_employees!! == 1) {
                only_employees.isChecked = true
            }
        }

        if (saloon.name != null) {
            name.setText(saloon.name)
        }
        if (saloon.phone != null) {
            phone.setText(saloon.phone)
        }

        if (saloon.photo != null) {
            image.visibility = View.VISIBLE
            add_image.visibility = View.GONE
            add_text.visibility = View.GONE

            // The stored photo is a URL string written earlier by savePhotoUrl. It is drawn
            // circle-cropped, like a freshly picked image.
            Glide.with(this)
                    .load(saloon.photo!!)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image)
        }

        if (saloon.open != null) {
            // This is the same map object as saloon.open, not a copy. Adding or removing days
            // edits the saloon's map directly.
            openHours = saloon.open!!

            // Highlight the days that already have opening hours
            for ((key) in openHours) {
                // Keys outside the seven English day names are kept in the map but highlight
                // nothing.
                when (key) {
                    "monday" -> monday.background = resources.getDrawable(R.drawable.gradient_rect)
                    "tuesday" -> tuesday.background = resources.getDrawable(R.drawable.gradient_rect)
                    "wednesday" -> wednesday.background = resources.getDrawable(R.drawable.gradient_rect)
                    "thursday" -> thursday.background = resources.getDrawable(R.drawable.gradient_rect)
                    "friday" -> friday.background = resources.getDrawable(R.drawable.gradient_rect)
                    "saturday" -> saturday.background = resources.getDrawable(R.drawable.gradient_rect)
                    "sunday" -> sunday.background = resources.getDrawable(R.drawable.gradient_rect)
                }
            }
        }

        if (saloon.location != null) {
            location_button.text = "Editar localização"

            // The street number is the only location field guarded for null here.
            address.setText(saloon.location!!.address)
            district.setText(saloon.location!!.district)
            city.setText(saloon.location!!.city)
            if (saloon.location!!.number != null) {
                number.setText(saloon.location!!.number)
            }
        } else {
            location_button.text = "Adicionar localização"
        }
    }

    /**
     * A null data intent, such as a cancelled picker, is ignored for all three request codes. Each
     * branch also requires RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == locationRequestCode && resultCode == Activity.RESULT_OK) {
                // Replaces the whole location object, so its number comes from the map screen. The
                // form's number field is not refilled here, but on save a non-blank number
                // overwrites it.
                val location = data.getParcelableExtra<Location>("location")!!
                saloon?.location = location
                address.setText(location.address)
                district.setText(location.district)
                city.setText(location.city)
            }

            if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
                val uri = data.data
                if (uri != null) {
                    add_text.visibility = View.GONE
                    add_image.visibility = View.GONE
                    image.visibility = View.VISIBLE

                    Glide.with(this)
                            .load(uri)
                            .apply(RequestOptions().circleCrop())
                            .into(image)

                    // Only the Uri is kept here. Decoding and uploading wait until the saloon is
                    // saved, so picking an image alone writes nothing.
                    photoUri = uri
                }
            }

            if (requestCode == hourRequestCode && resultCode == Activity.RESULT_OK) {
                // "day" carries back the view id that openHourPicker sent out. The id is matched
                // against each day view to find the map key. Picking the same day again overwrites
                // its Workload. The -1 default and an unmatched id both leave the map unchanged.
                val workload = data.getSerializableExtra("workload") as Workload
                val day = data.getIntExtra("day", -1)
                if (day != -1) {
                    if (day == sunday.id) {
                        sunday.background = resources.getDrawable(R.drawable.gradient_rect)
                        openHours["sunday"] = workload
                    } else if (day == monday.id) {
                        monday.background = resources.getDrawable(R.drawable.gradient_rect)
                        openHours["monday"] = workload
                    } else if (day == tuesday.id) {
                        tuesday.background = resources.getDrawable(R.drawable.gradient_rect)
                        openHours["tuesday"] = workload
                    } else if (day == wednesday.id) {
                        wednesday.background = resources.getDrawable(R.drawable.gradient_rect)
                        openHours["wednesday"] = workload
                    } else if (day == thursday.id) {
                        thursday.background = resources.getDrawable(R.drawable.gradient_rect)
                        openHours["thursday"] = workload
                    } else if (day == friday.id) {
                        friday.background = resources.getDrawable(R.drawable.gradient_rect)
                        openHours["friday"] = workload
                    } else if (day == saturday.id) {
                        saturday.background = resources.getDrawable(R.drawable.gradient_rect)
                        openHours["saturday"] = workload
                    }
                }
            }
        }
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE, which is the one permission the image click depends on.
     */
    private fun hasStoragePermission(): Boolean {
        val permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)

        return permissionCheck == PackageManager.PERMISSION_GRANTED
    }

    private fun requestStoragePermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissionRequestCode)
    }

    private fun setupListeners() {
        // Holding the field through a WeakReference keeps the watcher from pinning the view.
        phone.addTextChangedListener(PhoneMaskWatcher(WeakReference(phone)))

        image_container.setOnClickListener {
            // Without permission, this tap only shows the system request. The user must tap again
            // after granting to open the chooser.
            if (hasStoragePermission()) {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequestCode)
            } else {
                requestStoragePermission()
            }
        }

        location_button.setOnClickListener {
            val locationIntent = Intent(this, SelectMapsActivity::class.java)
                    .putExtra("saloon", saloon)
            startActivityForResult(locationIntent, locationRequestCode)
        }

        // Each day view toggles its day. If the day is already set, a confirmation removes it and
        // restores the plain `rect` background. Otherwise, the hour picker opens. The other six
        // days repeat this pattern with their own key and Portuguese label.
        sunday.setOnClickListener {
            if (openHours.containsKey("sunday")) {
                alert("Realmente deseja remover este dia?") {
                    positiveButton(android.R.string.yes) {
                        openHours.remove("sunday")
                        sunday.background = resources.getDrawable(R.drawable.rect)
                    }
                    negativeButton(android.R.string.no) {}
                }.show()
            } else {
                openHourPicker(sunday, "Domingo")
            }
        }

        monday.setOnClickListener {
            if (openHours.containsKey("monday")) {
                alert("Realmente deseja remover este dia?") {
                    positiveButton(android.R.string.yes) {
                        openHours.remove("monday")
                        monday.background = resources.getDrawable(R.drawable.rect)
                    }
                    negativeButton(android.R.string.no) {}
                }.show()
            } else {
                openHourPicker(monday, "Segunda-Feira")
            }
        }

        tuesday.setOnClickListener {
            if (openHours.containsKey("tuesday")) {
                alert("Realmente deseja remover este dia?") {
                    positiveButton(android.R.string.yes) {
                        openHours.remove("tuesday")
                        tuesday.background = resources.getDrawable(R.drawable.rect)
                    }
                    negativeButton(android.R.string.no) {}
                }.show()
            } else {
                openHourPicker(tuesday, "Terça-Feira")
            }
        }

        wednesday.setOnClickListener {
            if (openHours.containsKey("wednesday")) {
                alert("Realmente deseja remover este dia?") {
                    positiveButton(android.R.string.yes) {
                        openHours.remove("wednesday")
                        wednesday.background = resources.getDrawable(R.drawable.rect)
                    }
                    negativeButton(android.R.string.no) {}
                }.show()
            } else {
                openHourPicker(wednesday, "Quarta-Feira")
            }
        }

        thursday.setOnClickListener {
            if (openHours.containsKey("thursday")) {
                alert("Realmente deseja remover este dia?") {
                    positiveButton(android.R.string.yes) {
                        openHours.remove("thursday")
                        thursday.background = resources.getDrawable(R.drawable.rect)
                    }
                    negativeButton(android.R.string.no) {}
                }.show()
            } else {
                openHourPicker(thursday, "Quinta-Feira")
            }
        }

        friday.setOnClickListener {
            if (openHours.containsKey("friday")) {
                alert("Deseja realmente remover este dia?") {
                    positiveButton(android.R.string.yes) {
                        openHours.remove("friday")
                        friday.background = resources.getDrawable(R.drawable.rect)
                    }
                    negativeButton(android.R.string.no) {}
                }.show()
            } else {
                openHourPicker(friday, "Sexta-Feira")
            }
        }

        saturday.setOnClickListener {
            if (openHours.containsKey("saturday")) {
                alert("Deseja realmente remover este dia?") {
                    positiveButton(android.R.string.yes) {
                        openHours.remove("saturday")
                        saturday.background = resources.getDrawable(R.drawable.rect)
                    }
                    negativeButton(android.R.string.no) {}
                }.show()
            } else {
                openHourPicker(saturday, "Sábado")
            }
        }

        back.setOnClickListener { finish() }

        // All save logic lives in SaveSaloonClickListener, which reads the form only when the
        // button is tapped.
        add.setOnClickListener(SaveSaloonClickListener())
    }

    /**
     * The view id serves as the day token that onActivityResult matches against the day views.
     * dayName is only the label sent to HourActivity.
     */
    private fun openHourPicker(view: AppCompatTextView?, dayName: String) {
        val openHourIntent = Intent(this, HourActivity::class.java)
        openHourIntent.putExtra("day", view?.id)
        openHourIntent.putExtra("dayName", dayName)
        startActivityForResult(openHourIntent, hourRequestCode)
    }

    /**
     * Decodes the full image and re-encodes it as JPEG at quality 100. It stores the image under
     * saloons/<saloonUid>/<epoch millis>.jpg, so each upload gets a new file name. The download
     * URL is fetched only after the upload succeeds and is then passed to savePhotoUrl. Either
     * failure shows a message and hides the spinner.
     */
    private fun uploadPhoto(saloonUid: String) {
        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, photoUri)
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val byteArray = stream.toByteArray()

        storage?.let {
            val photoRef = it.child("saloons").child("$saloonUid/" + Date().time + ".jpg")
            photoRef.putBytes(byteArray)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            photoRef.downloadUrl.addOnCompleteListener { urlTask ->
                                if (urlTask.isSuccessful) {
                                    savePhotoUrl(saloonUid, urlTask.result)
                                } else {
                                    Snackbar.make(name, "Ocorreu um problema, tente novamente", Snackbar.LENGTH_SHORT).show()
                                    loading.visibility = View.GONE
                                }
                            }
                        } else {
                            Snackbar.make(name, "Ocorreu um problema, tente novamente", Snackbar.LENGTH_SHORT).show()
                            loading.visibility = View.GONE
                        }
                    }
        }
    }

    /**
     * Writes only the photo field, after the full saloon record has already been saved. Running it
     * before that save would let the record's setValue replace the URL. If the database or the URL
     * is null, nothing happens and the spinner stays visible.
     */
    private fun savePhotoUrl(saloonKey: String, uri: Uri?) {
        if (database != null && uri != null) {
            database.child("saloons").child(saloonKey).child("photo").setValue(uri.toString()).addOnCompleteListener(OnCompleteListener<Void> { task ->
                if (task.isSuccessful) {
                    // A new saloon still needs its owner linked before leaving. An edited one just
                    // closes the screen.
                    if (!editing) {
                        linkUserToSaloon(saloonKey)
                    } else {
                        finish()
                    }
                } else {
                    Snackbar.make(name, "Ocorreu um problema, tente novamente", Snackbar.LENGTH_SHORT).show()
                    loading.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Writes the saloon key into users/<current uid>/saloon_uid. It then opens MainSaloonActivity
     * with the key and closes this screen once the write completes, whether or not it succeeded.
     * With no signed-in user, nothing happens.
     */
    private fun linkUserToSaloon(saloonUid: String?) {
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            val userKey = user.uid
            if (userKey != null) {
                database?.let {
                    it.child("users").child(userKey).child("saloon_uid").setValue(saloonUid).addOnCompleteListener(OnCompleteListener<Void> {
                        val mainActivityIntent = Intent(this, MainSaloonActivity::class.java)
                        mainActivityIntent.putExtra("saloon_uid", saloonUid)
                        startActivity(mainActivityIntent)
                        finish()
                    })
                }
            }
        }
    }

    /**
     * Validates the form, copies it into `saloon`, and writes the record. The completion listener
     * then carries on with the photo and linking steps.
     */
    private inner class SaveSaloonClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val name = name.text.toString()
            val phone = phone.text.toString()
            val number = number.text.toString()
            val district = district.text.toString()

            if (name.isBlank()) {
                Snackbar.make(this@EditSaloonActivity.name, "Digite um nome para o salão", Snackbar.LENGTH_SHORT).show()
                return
            }

            // Having no open days only shows a hint. The save still goes ahead.
            if (openHours.size == 0) {
                Snackbar.make(time_title, "Clique para selecionar os dias", Snackbar.LENGTH_SHORT).show()
            }

            if (only_employees.isChecked) {
                saloon?.only_employees = 1
            } else {
                saloon?.only_employees = 0
            }

            if (!number.isBlank()) {
                // These fields are applied only when the saloon already has a location, because of
                // the safe call, and only when non-blank. Address and city come solely from the
                // map result.
                saloon?.location?.number = number
            }

            if (!district.isBlank()) {
                saloon?.location?.district = district
            }

            loading.visibility = View.VISIBLE
            saloon?.name = name
            saloon?.phone = phone
            saloon?.open = openHours
            // This is true when employees is null or empty. For example, null gives null != false,
            // which is true, so the current user becomes the sole employee. A non-empty list is
            // left as it is.
            if (saloon?.employees?.isEmpty() != false) {
                FirebaseAuth.getInstance().currentUser?.let {
                    saloon?.employees = arrayListOf(it.uid)
                }
            }

            // Overwrite the saloon under its own key if it has one, otherwise push a new key
            database?.also {
                // An existing uid rewrites the record in place. Otherwise, push() creates a fresh
                // key, which is passed to the listener because the saloon's uid field is not set
                // here.
                val uid = saloon?.uid
                if (uid != null) {
                    it.child("saloons").child(uid).setValue(saloon).addOnCompleteListener(SaveExistingSaloonListener(uid))
                } else {
                    val key = it.child("saloons").push().key
                    if (key != null) {
                        it.child("saloons").child(key).setValue(saloon).addOnCompleteListener(SaveNewSaloonListener(key))
                    }
                }
            }
        }
    }

    /**
     * Handles a saloon saved under a newly pushed key. With a photo, linking waits until the
     * upload and URL write finish, through savePhotoUrl.
     */
    private inner class SaveNewSaloonListener(private val key: String) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                if (photoUri != null) {
                    uploadPhoto(key)
                } else {
                    if (!editing) {
                        val userUid = saloon?.admin

                        if (userUid != null) {
                            // Links the admin from the intent to the new key through the path
                            // built from DatabaseKeys. linkUserToSaloon then writes the current
                            // user's saloon_uid and opens the main screen. If admin is null,
                            // nothing further happens and the spinner stays visible.
                            database!!.child(DatabaseKeys.getUsersKey()).child(userUid).child(DatabaseKeys.getSaloonUidKey()).setValue(key)
                                    .addOnCompleteListener(OnCompleteListener<Void> { linkTask ->
                                        if (linkTask.isSuccessful) {
                                            linkUserToSaloon(key)
                                        } else {
                                            Snackbar.make(name, "Ocorreu um problema, tente novamente", Snackbar.LENGTH_SHORT).show()
                                            loading.visibility = View.GONE
                                        }
                                    })
                        }
                    } else {
                        finish()
                    }
                }
            } else {
                Snackbar.make(name, "Ocorreu um problema, tente novamente", Snackbar.LENGTH_SHORT).show()
                loading.visibility = View.GONE
            }
        }
    }

    /**
     * Handles a saloon saved under its own uid. It follows the same photo path as a new saloon,
     * but links the current user directly with the stored uid.
     */
    private inner class SaveExistingSaloonListener(private val uid: String) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                if (photoUri != null) {
                    uploadPhoto(uid)
                } else {
                    if (!editing) {
                        linkUserToSaloon(saloon?.uid)
                    } else {
                        finish()
                    }
                }
            } else {
                // Hiding the spinner lets the user tap save again, which rewrites the same uid.
                Snackbar.make(name, "Ocorreu um problema, tente novamente", Snackbar.LENGTH_SHORT).show()
                loading.visibility = View.GONE
            }
        }
    }
}
