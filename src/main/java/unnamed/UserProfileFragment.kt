/*
 * Profile screen for the signed-in user. It shows the user's name, contact data, join month, photo
 * and the saloon services assigned to them, and it edits weekday working hours, the
 * automatic-confirmation flag and the photo. onViewCreated and onResume take the user from the
 * host activity and render it through displayUser, which also adopts the user's own workload map
 * as workloads. Day buttons and HourActivity results change that map, and saveWorkload writes it
 * whole under the user's node. A picked image goes through uploadPhoto to storage, then
 * saveUserPhoto stores its download URL and shows it.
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
import android.support.design.widget.AppBarLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.garreza.a4one.beauty.controller.LoginActivity
import br.com.garreza.a4one.beauty.controller.client.EditClientActivity
import br.com.garreza.a4one.beauty.controller.user.HourActivity
import br.com.garreza.a4one.beauty.controller.user.MainSaloonActivity
import br.com.garreza.a4one.beauty.models.Saloon
import br.com.garreza.a4one.beauty.models.Service
import br.com.garreza.a4one.beauty.models.User
import br.com.garreza.a4one.beauty.models.Workload

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.profile_professional2.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.support.v4.alert

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Profile screen inside MainSaloonActivity. It shows the signed-in user, lets them set working
 * hours per weekday, upload a profile photo and sign out. It reads user and saloon from the host
 * activity, so it must only be attached to MainSaloonActivity or the casts throw.
 */
class UserProfileFragment : Fragment() {
    /**
     * Stays null until the host activity supplies a logged user. Every listener that writes checks
     * it first, so taps made before then write nothing.
     */
    private var user: User? = null
    /**
     * Read only by displayUser to list services. When it is null, no service rows are added.
     */
    private var saloon: Saloon? = null
    /**
     * Root references. Every path below is built from the root, for example users/<uid>/workload
     * or users/<uid>/<millis>.jpg in storage.
     */
    private val database: DatabaseReference = FirebaseDatabase.getInstance().reference
    private val storage: StorageReference = FirebaseStorage.getInstance().reference
    /**
     * onActivityResult uses these codes to tell the hour picker (3) from the gallery (1). Code 2
     * only tags the storage permission request.
     */
    private val hourRequestCode = 3
    private val galleryRequestCode = 1
    private val permissionRequestCode = 2
    /**
     * Keys are lowercase English weekday names ("sunday" … "saturday"). The whole map is written
     * to users/<uid>/workload by saveWorkload.
     */
    var workloads = HashMap<String, Workload>()
        private set


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.profile_professional2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps the previous saloon when the activity has none yet.
        this.saloon = (context as MainSaloonActivity).saloon ?: saloon

        (context as MainSaloonActivity).loggedUser?.let {
            this.user = it
            displayUser(it)
        }

        // Listeners are attached after displayUser, so the first isChecked assignment on the
        // automatic switch happens before its listener exists and writes nothing. A change made by
        // a later display from onResume does fire the listener and writes the value back.
        setupListeners()
        // Requests read access as soon as the view exists. The photo tap checks again and asks
        // again if access is still denied.
        checkStoragePermission()
    }

    override fun onResume() {
        super.onResume()
        val user = (context as MainSaloonActivity).loggedUser

        user?.let {
            // Re-renders only when the activity's user differs from the one already shown, so
            // returning from EditClientActivity refreshes the screen without redrawing an
            // unchanged user.
            if (it != this.user) {
                this.user = it
                displayUser(it)
            }
        }
    }

    /**
     * Must run after inflation, because every listener binds to a synthetic view property of
     * profile_professional2.
     */
    private fun setupListeners() {
        // Mirrors the switch into the local user and into users/<uid>/confirm_automatic as 1 or 0.
        // Nothing is written when there is no user or no uid.
        automatic.setOnCheckedChangeListener({ _, isChecked ->
            if (isChecked) {
                user?.let {
                    it.confirm_automatic = 1
                    it.uid?.let { uid -> database.child("users")
                            .child(uid)
                            .child("confirm_automatic")
                            .setValue(1)
                    }
                }
            } else {
                user?.let {
                    it.confirm_automatic = 0
                    it.uid?.let { uid -> database.child("users")
                            .child(uid)
                            .child("confirm_automatic")
                            .setValue(0)
                    }
                }
            }
        })


        // offset is 0 when the bar is fully expanded and -totalScrollRange when it is fully
        // collapsed, so the logo shows only when collapsed. For example, a range of 300 and an
        // offset of -300 give 0, which shows the logo.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            if (Math.abs(offset) - appBarLayout.totalScrollRange == 0) {
                logo.visibility = View.VISIBLE
            } else {
                logo.visibility = View.GONE
            }
        })

        edit.setOnClickListener {
            // Scene transitions need API 21. Older devices get a plain start with the same extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                user?.let {
                    val intent = Intent(context, EditClientActivity::class.java)
                    // The shared element transition pairs the photo view with the view carrying
                    // the transition name "robot" in the started activity.
                    val options = ActivityOptions.makeSceneTransitionAnimation(
                            context as MainSaloonActivity, photo, "robot")
                    intent.putExtra("name", it.first_name)
                    intent.putExtra("phone", it.phone)
                    intent.putExtra("email", it.email)
                    intent.putExtra("photo", it.photo)
                    intent.putExtra("type_user", 1)
                    // The activity is started without a request code, so edits made there reach
                    // this screen only through the host's loggedUser when onResume runs.
                    startActivity(intent, options.toBundle())
                }
            } else {
                user?.let {
                    val intent = Intent(context, EditClientActivity::class.java)
                    intent.putExtra("name", it.first_name)
                    intent.putExtra("phone", it.phone)
                    intent.putExtra("email", it.email)
                    intent.putExtra("photo", it.photo)
                    intent.putExtra("type_user", 1)
                    startActivity(intent)
                }
            }
        }

        exit.setOnClickListener {
            // Sign-out clears the session value first. The preference reset and FirebaseAuth
            // sign-out happen only after that write succeeds. If it fails, the dialog closes and
            // the user stays signed in. With no current user nothing is written.
            val dialog = ScheduleHelper.buildDialog(context, "Saindo", "Aguarde")
            val firebaseUser = FirebaseAuth.getInstance().currentUser

            firebaseUser?.let {
                FirebaseDatabase.getInstance().reference
                        .child(DatabaseKeys.getUsersKey())
                        .child(it.uid)
                        .child(DatabaseKeys.getSessionKey())
                        .setValue("")
                        .addOnCompleteListener { task ->

                            if (task.isSuccessful) {

                                // Resets the stored user type to -1 before signing out and opening
                                // LoginActivity.
                                PreferencesHelper.putInt(context, PreferencesHelper.getUserTypeKey(), -1)

                                dialog?.dismiss()

                                FirebaseAuth.getInstance().signOut()

                                val intent = Intent(context, LoginActivity::class.java)
                                // Finishing the host removes it from the back stack, so pressing
                                // back from LoginActivity does not return to this profile.
                                startActivity(intent)
                                (context as MainSaloonActivity).finish()
                            } else {
                                dialog?.dismiss()
                            }
                        }
            }
        }

        photo.setOnClickListener {
            // Checked on every tap, because access may have been refused or revoked since
            // onViewCreated.
            if (isStoragePermissionGranted()) {
                val intent = Intent().apply {
                    type = "image/*"
                    action = Intent.ACTION_GET_CONTENT
                }
                // The picked image comes back in onActivityResult under galleryRequestCode.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), galleryRequestCode)
            } else {
                // Asks again whenever a tap finds no permission. The picker then opens only on a
                // later tap.
                requestStoragePermission()
            }
        }

        sunday.setOnClickListener {
            // Each day button toggles. A day already in workloads asks for confirmation and, if
            // confirmed, is removed and the whole map saved again. Otherwise HourActivity opens to
            // pick hours for it. The other six buttons follow the same pattern.
            if (this.workloads.containsKey("sunday")) {
                alert("Realmente deseja remover este dia?") {
                    // The map entry is removed only on the positive button. The negative button
                    // leaves the map and the button background unchanged.
                    this.positiveButton(android.R.string.yes) {
                        workloads.remove("sunday")

                        saveWorkload()
                        // Resets the button to the inactive capsule. This happens right after
                        // saveWorkload starts its asynchronous write, without waiting for it to
                        // finish.
                        sunday.background = resources.getDrawable(R.drawable.bg_capsule)
                    }

                    this.negativeButton(android.R.string.no) {

                    }
                }.show()
            } else {
                // The label reaches HourActivity as dayName. The workloads key is later derived
                // from the view id, not from this text.
                openHourPicker(sunday, "Domingo")
            }
        }

        monday.setOnClickListener {

            if (this.workloads.containsKey("monday")) {
                alert("Realmente deseja remover este dia?") {
                    this.positiveButton(android.R.string.yes) {
                        workloads.remove("monday")
                        saveWorkload()
                        monday.background = resources.getDrawable(R.drawable.bg_capsule)
                    }

                    this.negativeButton(android.R.string.no) {

                    }
                }.show()
            } else {
                openHourPicker(monday, "Segunda-Feira")
            }
        }

        tuesday.setOnClickListener {

            if (this.workloads.containsKey("tuesday")) {
                alert("Realmente deseja remover este dia?") {
                    this.positiveButton(android.R.string.yes) {
                        workloads.remove("tuesday")
                        saveWorkload()
                        tuesday.background = resources.getDrawable(R.drawable.bg_capsule)
                    }

                    this.negativeButton(android.R.string.no) {

                    }
                }.show()
            } else {
                openHourPicker(tuesday, "Terça-Feira")
            }
        }

        wednesday.setOnClickListener {
            if (this.workloads.containsKey("wednesday")) {
                alert("Realmente deseja remover este dia?") {
                    this.positiveButton(android.R.string.yes) {
                        workloads.remove("wednesday")
                        saveWorkload()
                        wednesday.background = resources.getDrawable(R.drawable.bg_capsule)
                    }

                    this.negativeButton(android.R.string.no) {

                    }
                }.show()
            } else {
                openHourPicker(wednesday, "Quarta-Feira")
            }
        }

        thursday.setOnClickListener {

            if (this.workloads.containsKey("thursday")) {
                alert("Realmente deseja remover este dia?") {
                    this.positiveButton(android.R.string.yes) {
                        workloads.remove("thursday")
                        saveWorkload()
                        thursday.background = resources.getDrawable(R.drawable.bg_capsule)
                    }

                    this.negativeButton(android.R.string.no) {

                    }
                }.show()
            } else {
                openHourPicker(thursday, "Quinta-Feira")
            }
        }

        friday.setOnClickListener {

            if (this.workloads.containsKey("friday")) {
                alert("Deseja realmente remover este dia?") {
                    this.positiveButton(android.R.string.yes) {
                        workloads.remove("friday")
                        saveWorkload()
                        friday.background = resources.getDrawable(R.drawable.bg_capsule)
                    }

                    this.negativeButton(android.R.string.no) {

                    }
                }.show()
            } else {
                openHourPicker(friday, "Sexta-Feira")
            }
        }

        saturday.setOnClickListener {

            if (this.workloads.containsKey("saturday")) {
                alert("Deseja realmente remover este dia?") {
                    this.positiveButton(android.R.string.yes) {
                        workloads.remove("saturday")
                        saveWorkload()
                        saturday.background = resources.getDrawable(R.drawable.bg_capsule)
                    }

                    this.negativeButton(android.R.string.no) {

                    }
                }.show()
            } else {
                openHourPicker(saturday, "Sábado")
            }
        }
    }

    /**
     * Starts HourActivity for a result. The chosen Workload comes back through onActivityResult
     * under hourRequestCode.
     */
    private fun openHourPicker(dayView: AppCompatTextView?, dayName: String) {
        val intent = Intent(context, HourActivity::class.java)

        // The button's view id travels as "day" and is matched back against the day views' ids in
        // onActivityResult to know which day was edited.
        intent.putExtra("day", dayView?.id)
        intent.putExtra("dayName", dayName)

        startActivityForResult(intent, this.hourRequestCode)
    }

    /**
     * Called from onViewCreated, and from onResume when the user has changed. It reads saloon, so
     * saloon must be set first, as onViewCreated does.
     */
    private fun displayUser(user: User) {
        this.workload_container.visibility = View.VISIBLE

        // workloads now refers to the user's own map, not a copy, so later puts and removes also
        // change user.workload.
        user.workload?.let {
            // Skipped when user.workload is null. workloads then keeps its previous map, which is
            // an empty HashMap on the first display.
            this.workloads = it

            // Only marks days present in the map as active. Buttons for absent days keep whatever
            // background they already have.
            for ((key, _) in it) {
                // Keys other than the seven lowercase weekday names match no branch and are
                // ignored.
                when(key) {
                    "sunday" -> {
                        sunday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                    }
                    "monday" -> {
                        monday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                    }
                    "tuesday" -> {
                        tuesday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                    }
                    "wednesday" -> {
                        wednesday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                    }
                    "thursday" -> {
                        thursday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                    }
                    "friday" -> {
                        friday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                    }
                    "saturday" -> {
                        saturday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                    }
                }
            }
        }

        user.confirm_automatic?.let {
            // Only the value 1 checks the switch. Any other value leaves it unchecked, and a null
            // value leaves it untouched.
            automatic.isChecked = when(it) {
                1 -> true
                else -> false
            }
        }

        name.text = user.first_name
        location.visibility = View.GONE
        // A null date leaves member_since showing whatever text it had before.
        user.date?.let {
            try {
                // user.date is read as epoch milliseconds.
                val date = Date(it)

                // The fixed pt-PT locale gives Portuguese month names whatever the device language
                // is.
                val locale = Locale("pt", "PT")
                // The month name in pt-PT is lowercase, so the first character is upper-cased
                // below, e.g. "março de 2020" becomes "Membro desde Março de 2020".
                val dateFormatted = SimpleDateFormat("MMMM 'de' yyyy", locale).format(date)

                member_since.text = "Membro desde ${dateFormatted.toCharArray()[0].toUpperCase()}${dateFormatted.subSequence(
                        1, dateFormatted.length)}"
            } catch (e: IllegalArgumentException) {
                val date = Date(it)

                val locale = Locale("pt", "PT")
                val dateFormatted = SimpleDateFormat("MMMM 'de' yyyy", locale).format(date)

                member_since.text = "Membro desde ${dateFormatted.toCharArray()[0].toUpperCase()}${dateFormatted.subSequence(
                        1, dateFormatted.length)}"
            }
        }
        // The fallback runs only when phone is null, because the let block yields Unit rather than
        // null. An empty phone string therefore shows as empty text, not as the fallback.
        user.phone?.let {
            phone.text = it
        } ?: run {
            phone.text = "Sem telefone"
        }
        // Uses the same null-only fallback as phone.
        user.email?.let {
            email.text = it
        } ?: run {
            email.text = "Sem e-mail"
        }
        // Nothing in this block runs while the fragment is detached, so the photo view keeps its
        // earlier state in that case.
        context?.let { ctx ->
            user.photo?.let {
                // Glide loads the URL asynchronously. The view becomes visible at once, before the
                // image arrives.
                Glide.with(ctx).load(it).into(photo)
                photo.visibility = View.VISIBLE
            } ?: run {
                // Without a photo URL the default drawable is set as the background and the view
                // is still shown.
                this.photo.backgroundResource = R.drawable.user3
                this.photo.visibility = View.VISIBLE
            }
        }

        // A user shown again lists the services anew, so the rows from before are dropped.
        services.removeAllViews()
        // With a null saloon or a null service map, the list stays empty after the clear above.
        saloon?.services?.let {
            it.entries.forEach({ entry ->
                val service = entry.value

                // Lists only saloon services whose employee list contains this user's uid.
                // Services with no employee list are skipped.
                service.employee?.contains(user.uid)?.let {
                    if (it) {
                        addServiceView(service)
                    }
                }
            })
        }
    }

    private fun checkStoragePermission() {
        if (!isStoragePermissionGranted()) {
            requestStoragePermission()
        }
    }

    /**
     * Returns false while the fragment is not attached to a context.
     */
    private fun isStoragePermissionGranted(): Boolean {
        context?.let {
            return ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }

        return false
    }

    private fun requestStoragePermission() {
        // The request goes through the host activity, so the answer is delivered to that
        // activity's permission callback.
        activity?.let {
            ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissionRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        intent?.let {
            // A null result intent is ignored for both request codes.
            if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {

                // A result with no data URI does nothing, and the photo stays as it was.
                it.data?.let { uri ->
                    // The photo stays hidden during upload. saveUserPhoto shows it again only
                    // after the URL is stored; a failed upload or URL lookup shows it again too.
                    photo.visibility = View.GONE

                    uploadPhoto(uri)
                }
            }

            if (requestCode == hourRequestCode && resultCode == Activity.RESULT_OK) {
                // A missing workload extra makes this cast throw. HourActivity must therefore
                // always return a workload with RESULT_OK.
                val workload = it.getSerializableExtra("workload") as Workload
                // -1 means the result carried no day, and then nothing is updated or saved.
                val day = it.getIntExtra("day", -1)

                if (day != -1) {
                    // The id sent in openHourPicker comes back unchanged. For example, the monday
                    // view's id selects the "monday" key.
                    if (day == this.sunday.id) {
                        this.sunday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                        // put replaces any earlier workload for that day.
                        this.workloads.put("sunday", workload)
                    } else if (day == this.monday.id) {
                        this.monday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                        this.workloads.put("monday", workload)
                    } else if (day == this.tuesday.id) {
                        this.tuesday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                        this.workloads.put("tuesday", workload)
                    } else if (day == this.wednesday.id) {
                        this.wednesday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                        this.workloads.put("wednesday", workload)
                    } else if (day == this.thursday.id) {
                        this.thursday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                        this.workloads.put("thursday", workload)
                    } else if (day == this.friday.id) {
                        this.friday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                        this.workloads.put("friday", workload)
                    } else if (day == this.saturday.id) {
                        this.saturday.background = resources.getDrawable(R.drawable.bg_capsule_active)
                        this.workloads.put("saturday", workload)
                    }

                    // Runs for any valid day, even one matching no day view, in which case the
                    // unchanged map is written.
                    saveWorkload()
                }
            }
        }
    }

    private fun saveWorkload() {
        // setValue replaces the whole workload node, so days removed locally also disappear
        // remotely.
        if (this.database != null && this.user != null && this.user?.uid != null) {
            // Without a user or a uid this branch is skipped, and the change lives only in the
            // local map.
            this.database?.child("users")
                    ?.child(this.user?.uid)
                    ?.child("workload")
                    ?.setValue(this.workloads)
        }
    }

    /**
     * Inflates one list_service row for a service and appends it to the services container.
     */
    private fun addServiceView(service: Service) {
        context?.let { ctx ->
            val serviceView = LayoutInflater.from(ctx).inflate(R.layout.list_service, null, false)

            val serviceImage = serviceView.findViewById<AppCompatImageView>(R.id.service_image)
            val serviceName = serviceView.findViewById<AppCompatTextView>(R.id.service_name)
            val servicePrice = serviceView.findViewById<AppCompatTextView>(R.id.service_price)

            service.photo?.let { servicePhoto ->
                val resources = ctx.resources
                // The photo name carries a 4-character file extension that is stripped to find the drawable
                val fileName = servicePhoto.substring(0, servicePhoto.length - 4)
                // getIdentifier returns 0 when no drawable has that name, e.g. "corte.png" looks
                // up the drawable "corte".
                val resourceId = resources.getIdentifier(fileName.toLowerCase(), "drawable", ctx.packageName)
                // Center-crops, then rounds all corners with radius 18 and margin 0.
                val imageTransformation = MultiTransformation<Bitmap>(CenterCrop(), RoundedCornersTransformation(18, 0, RoundedCornersTransformation.CornerType.ALL))

                // Glide is bound to the fragment here, so the load follows the fragment's
                // lifecycle.
                Glide.with(this).load(resourceId)
                        .apply(RequestOptions.bitmapTransform(imageTransformation))
                        .into(serviceImage)
            }

            // At least and at most two decimals, e.g. 12.5 shows as "12.50" and 12 as "12.00",
            // with the default locale's separator.
            val format = DecimalFormat("#.##")
            format.minimumFractionDigits = 2

            serviceName.text = service.name
            servicePrice.text = "R$  " + format.format(service.price)
            this.services.addView(serviceView)
        }
    }

    /**
     * Runs after a gallery pick. It decodes the full image, compresses it and uploads it as
     * users/<uid>/<millis>.jpg, so each pick creates a new object instead of replacing the last
     * one.
     */
    private fun uploadPhoto(uri: Uri) {
        context?.let {
            // An image that cannot be read or decoded is not uploaded, and the photo shows again.
            val bitmap = try { MediaStore.Images.Media.getBitmap(it.contentResolver, uri) } catch (e: IOException) { null }
            if (bitmap == null) {
                photo?.visibility = View.VISIBLE
                // return@let leaves only the context block, which skips the compression and the
                // upload.
                return@let
            }
            val outputStream = ByteArrayOutputStream()
            // Quality 20 of 100 keeps the upload small at the cost of visible compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream)
            val data = outputStream.toByteArray()

            this.storage?.let {
                // Without a signed-in user nothing is uploaded, and the photo stays hidden.
                FirebaseAuth.getInstance().currentUser?.let { firebaseUser ->
                    val ref = this.storage.child("users").child("${firebaseUser.uid}/${Date().time}" + ".jpg")
                    ref.putBytes(data)
                            .addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    // The download URL is fetched only after the bytes are stored.
                                    // It is what gets saved in users/<uid>/photo.
                                    ref.downloadUrl.addOnCompleteListener { urlTask ->
                                        if (urlTask.isSuccessful) {
                                            // A null Uri makes saveUserPhoto do nothing, which
                                            // leaves the photo hidden.
                                            val downloadUrl = urlTask.result
                                            saveUserPhoto(firebaseUser.uid, downloadUrl)
                                        } else {
                                            // The uploaded bytes stay in storage even when the URL
                                            // lookup fails. Only the photo view is restored.
                                            photo?.visibility = View.VISIBLE
                                        }
                                    }
                                } else {
                                    // A failed upload shows the previous image again, and nothing
                                    // is written to the database.
                                    photo?.visibility = View.VISIBLE
                                }
                            }
                }
            }
        }
    }

    /**
     * Writes the URL string to users/<uid>/photo, then loads that URI into the photo view. The
     * local user object's photo field is not changed here.
     */
    private fun saveUserPhoto(uid: String, uri: Uri?) {
        context?.let { ctx ->
            uri?.let {
                this.database?.let {
                    it.child("users").child(uid)
                            .child("photo")
                            .setValue(uri.toString())
                            .addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    // Shows the uploaded image only once its URL has been saved to
                                    // the user record.
                                    Glide.with(ctx).load(uri).into(photo)
                                    photo.visibility = View.VISIBLE
                                } else {
                                    // A failed write keeps the photo hidden. Upload failures, by
                                    // contrast, show the old photo again.
                                    photo.visibility = View.GONE
                                }
                            }
                }
            }
        }
    }
}
