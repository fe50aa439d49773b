/*
 * Displays the saloon held by the hosting MainSaloonActivity: phone, map button, photo, name,
 * today's hours, services and employees. showSaloon fills the views and caches the saloon in a
 * field; onViewCreated calls it on first display, and onResume calls it again only when the
 * activity's saloon is no longer equal to the cached one. Each employee uid is read once from the
 * "users" node, and the results fill both the employee rows and employeeList, which is passed to
 * AddServiceActivity. The admin can long-press an employee to drop that uid and rewrite the
 * saloon's employees list. A picked image is shown at once, uploaded to Storage, and its download
 * URL is written under "saloons".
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
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.garreza.a4one.beauty.R
import br.com.garreza.a4one.beauty.controller.user.AddEmployeesActivity
import br.com.garreza.a4one.beauty.controller.user.AddServiceActivity
import br.com.garreza.a4one.beauty.controller.user.EditSaloonActivity
import br.com.garreza.a4one.beauty.controller.user.MainSaloonActivity
import br.com.garreza.a4one.beauty.models.Saloon
import br.com.garreza.a4one.beauty.models.Service
import br.com.garreza.a4one.beauty.models.User
import br.com.garreza.a4one.beauty.models.Workload

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.saloon_fragment.*

import org.jetbrains.anko.support.v4.alert

import java.io.ByteArrayOutputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

class SaloonFragment : Fragment() {

    /**
     * Last saloon passed to showSaloon; the click handlers read it, and onResume compares against
     * it to decide whether to redraw.
     */
    private var saloon: Saloon? = null
    private val database = FirebaseDatabase.getInstance().reference
    private val storage = FirebaseStorage.getInstance().reference
    /**
     * Request code that onActivityResult matches before it treats the result as a picked image.
     */
    private val pickImageRequestCode = 1
    private val permissionRequestCode = 2
    /**
     * Filled asynchronously by loadEmployees, so it may hold only some employees when a handler
     * passes it on.
     */
    private val employeeList = arrayListOf<User>()

    /**
     * Inflates without attaching; the synthetic view properties used below resolve against this
     * returned view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                        savedInstanceState: Bundle?): View = inflater.inflate(R.layout.saloon_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached first, so the buttons work even when the activity has no saloon
        // yet.
        setupClickListeners()

        checkStoragePermission()

        // The cast assumes the host is MainSaloonActivity and throws ClassCastException otherwise;
        // a null saloon leaves the views empty until onResume finds one.
        val saloon = (activity as MainSaloonActivity).saloon

        saloon?.let {
            try {
                // The service and employee buttons are hidden only for a signed-in user who is not
                // the admin; with no signed-in user they stay visible.
                FirebaseAuth.getInstance().currentUser.let { user ->
                    if (user != null && (user.uid != saloon.admin)) {
                        add_services.visibility = View.GONE
                        add_employees.visibility = View.GONE
                    }
                }

                // A NullPointerException thrown while filling views stops the display without an
                // error; the cached saloon is set only if showSaloon reaches that step.
                showSaloon(it)
            } catch (ignored: NullPointerException) {}
        }
    }

    override fun onResume() {
        super.onResume()

        // On first display onResume follows onViewCreated, and because showSaloon has already
        // cached the saloon, the equality check below prevents a second redraw.
        val saloon = (activity as MainSaloonActivity).saloon

        saloon?.let {
            if (it != this.saloon) {
                try {
                    showSaloon(it)
                } catch (ignored: NullPointerException) {}
            }
        }
    }

    private fun checkStoragePermission() {
        if (!hasStoragePermission()) requestStoragePermission()
    }

    private fun setupClickListeners() {
        // The logo appears only when the bar is fully collapsed: with a scroll range of 300,
        // offset -300 shows it and -299 hides it.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            if ((Math.abs(offset) - layout.totalScrollRange) == 0) {
                // Collapsed
                logo.visibility = View.VISIBLE
            } else {
                logo.visibility = View.GONE
            }
        })

        show_on_map.setOnClickListener {
            if (context != null) {
                saloon?.let {
                    if (it.location != null) {
                        // Builds a geo URI with a labelled query, e.g. lat -23.5, lng -46.6 and
                        // name X give "geo:-23.5,-46.6?q=-23.5,-46.6(X)".
                        val intent = Intent(Intent.ACTION_VIEW,
                                Uri.parse("geo:" + it.location?.lat + "," + it.location?.lng + "?q=" + it.location?.lat + "," + it.location?.lng + "(" + saloon?.name + ")"))
                        startActivity(intent)
                    }
                }
            }
        }

        edit.setOnClickListener {
            val intent = Intent(context, EditSaloonActivity::class.java)
            // The cached saloon is passed as is, and is null if showSaloon never ran.
            intent.putExtra("saloon", saloon)
            startActivity(intent)
        }

        add_services.setOnClickListener {
            val intent = Intent(context, AddServiceActivity::class.java)
            // Passes only the employees whose reads have already returned.
            intent.putExtra("employees", employeeList)
            intent.putExtra("saloon", saloon)
            startActivity(intent)
        }

        add_employees.setOnClickListener {
            saloon?.let { s ->
                s.level?.let {  level ->
                    s.employees?.let { employees ->
                        when(level.toInt()) {
                            // Plan limits by level are 1 employee for level 1, 4 for level 2, 9
                            // for level 3 and 18 for level 4; with level 2 and four employees the
                            // snackbar shows and the handler returns, while three employees go on.
                            // Any other level, or a null level or list, skips the check.
                            1 -> {
                                if (employees.size >= 1) {
                                    Snackbar.make(add_employees,
                            "Você já atingiu o número máximo de funcionários do seu plano", Snackbar.LENGTH_SHORT).show()
                                    return@setOnClickListener
                                }
                            }
                            2 -> {
                                if (employees.size >= 4) {
                                    Snackbar.make(add_employees,
                                            "Você já atingiu o número máximo de funcionários do seu plano", Snackbar.LENGTH_SHORT).show()
                                    return@setOnClickListener
                                }
                            }
                            3 -> {
                                if (employees.size >= 9) {
                                    Snackbar.make(add_employees,
                                            "Você já atingiu o número máximo de funcionários do seu plano", Snackbar.LENGTH_SHORT).show()
                                    return@setOnClickListener
                                }
                            }
                            4 -> {
                                if (employees.size >= 18) {
                                    Snackbar.make(add_employees,
                                            "Você já atingiu o número máximo de funcionários do seu plano", Snackbar.LENGTH_SHORT).show()
                                    return@setOnClickListener
                                }
                            }
                        }
                    }
                }
            }

            // The add screen opens only when the saloon has both a uid and an employees list.
            saloon?.let { s ->
                s.uid?.let { uid ->
                    s.employees?.let { employees ->
                        val intent = Intent(context, AddEmployeesActivity::class.java)
                        intent.putExtra("uid", uid)
                        intent.putExtra("employees", employees)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Each field is written only when its value is present, so a null phone or name leaves what an
     * earlier call showed.
     */
    private fun showSaloon(saloon: Saloon) {
        saloon.phone?.let {
            phone.text = it
            phone.visibility = View.VISIBLE
        }

        // The map button needs an address, but the click handler itself checks only for a
        // location.
        if (saloon.location != null && saloon.location?.address != null) {
            show_on_map.visibility = View.VISIBLE
        }

        // Cached before the photo, hours and list loading, so a failure in those later steps still
        // counts this saloon as shown for onResume.
        this.saloon = saloon

        // An empty photo string is skipped, leaving whatever image the view already holds.
        saloon.photo?.let {
            if (it.isNotEmpty()) {
                Glide.with(this)
                        .load(it)
                        .apply(RequestOptions()
                        .centerCrop())
                        .into(photo_saloon)
            }
        }

        saloon.name?.let {
            name.text = it
        }

        // A null or empty hours map hides the whole hours block; otherwise showOpenHours picks
        // today's entry.
        val open = saloon.open

        open?.let {
            if (it.isEmpty()) {
                open_container.visibility = View.GONE
            } else {
                open_container.visibility = View.VISIBLE
                showOpenHours(it)
            }
        } ?: kotlin.run {
            open_container.visibility = View.GONE
        }

        saloon.services?.let { showServices(it) }

        saloon.employees?.let {
            // Existing rows are cleared so a redraw does not stack a second set of employee rows.
            employees.removeAllViews()
            loadEmployees(it)
        }
    }

    /**
     * Rebuilds all service rows; HashMap iteration order is not fixed, so row order can vary
     * between calls.
     */
    private fun showServices(map: HashMap<String, Service>) {
        services.removeAllViews()

        for (entry in map.entries) {
            val service = entry.value
            val uid = entry.key
            // The map key is copied into the service so it travels with the intent extras to
            // AddServiceActivity.
            service.uid = uid
            addServiceView(service)
        }
    }

    private fun loadEmployees(uids: ArrayList<String>) {
        // Cleared before the new reads start so a redraw does not duplicate entries.
        employeeList.clear()

        for (uid in uids) {
            if (database != null) {
                // One single-value read is made per uid, and rows and list entries are added in
                // the order the responses arrive, not in the order of uids.
                val employeeListener = object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A missing user node yields null and is skipped; the snapshot key becomes
                        // the employee uid.
                        dataSnapshot.getValue(User::class.java)?.let { employee ->
                            employee.uid = dataSnapshot.key

                            // If adding the row fails with a NullPointerException, the employee is
                            // still added to employeeList below.
                            try {
                                addEmployeeView(employee)
                            } catch (ignored: NullPointerException) {}

                            employeeList.add(employee)
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException())
                    }

                }
                // Reads users/<uid> once; later changes to that user do not update the row.
                database.child("users")
                        .child(uid)
                        .addListenerForSingleValueEvent(employeeListener)
            }
        }
    }

    /**
     * Chooses today's hours by weekday only; the current time of day is never compared, so
     * "FECHADO AGORA" means that no hours are stored for today.
     */
    private fun showOpenHours(map: HashMap<String, Workload>) {
        val today = Calendar.getInstance()
        today.time = Date()
        // DAY_OF_WEEK is mapped to a lowercase English key, which must match the keys of the hours
        // map.
        val day = today.get(Calendar.DAY_OF_WEEK)
        var dayString = ""

        when (day) {
            Calendar.SUNDAY -> {
                dayString = "sunday"
            }
            Calendar.MONDAY -> {
                dayString = "monday"
            }
            Calendar.TUESDAY -> {
                dayString = "tuesday"
            }
            Calendar.WEDNESDAY -> {
                dayString = "wednesday"
            }
            Calendar.THURSDAY -> {
                dayString = "thursday"
            }
            Calendar.FRIDAY -> {
                dayString = "friday"
            }
            Calendar.SATURDAY -> {
                dayString = "saturday"
            }
        }

        // A day with no entry falls through to the closed text at the end.
        val workload = map[dayString]

        workload?.let {
            if (it.morningStart == null) {
                title_hour.visibility = View.GONE
                schedule.text = "FECHADO AGORA"
                return
            }

            // Times are treated as millisecond offsets and formatted in UTC, so 32400000 and
            // 64800000 give "09:00 às 18:00".
            it.morningStart?.toLong()?.let { startMorning ->
                it.afternoonEnd?.toLong()?.let { endAfternoon ->
                    title_hour.visibility = View.VISIBLE
                    val simpleDateFormat = SimpleDateFormat("HH:mm", Locale("pt", "PT"))
                    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    val scheduleText = "${simpleDateFormat.format(Date(startMorning))} às ${simpleDateFormat.format(Date(endAfternoon))}"

                    schedule.text = scheduleText
                    // These returns leave showOpenHours itself, since let is inline; without them
                    // the closed text below would overwrite the schedule.
                    return
                } ?: run {
                    // With no afternoon end the morning end is used; if neither end exists the
                    // method reaches the closed text.
                    it.morningEnd?.toLong()?.let { endMorning ->
                        title_hour.visibility = View.VISIBLE
                        val simpleDateFormat = SimpleDateFormat("HH:mm", Locale("pt", "PT"))
                        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                        val scheduleText = "${simpleDateFormat.format(Date(startMorning))} às ${simpleDateFormat.format(Date(endMorning))}"
                        schedule.text = scheduleText
                        return
                    }
                }
            }
        }

        title_hour.visibility = View.GONE
        schedule.text = "FECHADO AGORA"
    }

    private fun addEmployeeView(employee: User) {
        // Each employee gets a freshly inflated row, which is appended to the employees container
        // at the end.
        val itemView = LayoutInflater.from(context).inflate(R.layout.employee_item, null, false)
        val img = itemView.findViewById<CircleImageView>(R.id.img)
        val name = itemView.findViewById<AppCompatTextView>(R.id.name)

        employee.photo?.let {
            Glide.with(this)
                    .load(it)
                    .apply(RequestOptions()
                            .dontAnimate())
                    .into(img)
        }

        employee.first_name?.let {
            name.text = ScheduleHelper.firstWord(it)
        }

        // The long press acts only for the saloon admin, and an admin who presses their own row
        // gets a snackbar instead of a dialog.
        itemView.bindLongClickHandler {
            FirebaseAuth.getInstance().currentUser?.let {
                it.uid?.let { currUserId ->
                    saloon?.let { s ->
                        if (s.admin.equals(currUserId)) {
                            if (s.admin.equals(employee.uid)) {
                                Snackbar.make(itemView, "Você não pode remover você mesmo", Snackbar.LENGTH_SHORT).show()
                                return@let
                            }

                            // The first name is placed raw into the text, so a null name prints as
                            // "null".
                            val message = "Deseja remover o usuário ${employee.first_name} ?"

                            alert(message) {
                                positiveButton(android.R.string.yes) {
                                    // Removes the uid from the saloon's employees list and writes
                                    // the whole list back over the stored employees node.
                                    database?.let { db ->
                                        s.employees?.remove(employee.uid)

                                        s.uid?.let { saloonUid ->
                                            db.child("saloons")
                                                    .child(saloonUid)
                                                    .child("employees")
                                                    .setValue(s.employees)
                                                    .addOnCompleteListener { task ->
                                                        if (task.isSuccessful) {
                                                            // The row is hidden only after the write succeeds;
                                                            // employeeList is left unchanged.
                                                            itemView.visibility = View.GONE
                                                        }
                                                    }
                                        }
                                    }
                                }
                                negativeButton(android.R.string.no) {}
                            }.show()
                        }
                    }
                }
            }
        }

        employees.addView(itemView)
    }

    /**
     * Inflates a service row showing the image, name and price; a tap opens AddServiceActivity for
     * that service.
     */
    private fun addServiceView(service: Service) {
        val itemView = LayoutInflater.from(context).inflate(R.layout.service_item, null, false)
        val img = itemView.findViewById<AppCompatImageView>(R.id.img)
        val name = itemView.findViewById<AppCompatTextView>(R.id.name)
        val price = itemView.findViewById<AppCompatTextView>(R.id.price)

        ScheduleHelper.loadServiceImage(context, service, img)

        // The pattern allows at most two decimals and the minimum forces two, so 25.5 shows as
        // 25.50 and 9.999 rounds to 10.00, using the default locale's separator.
        val priceFormat = DecimalFormat("#.##")
        priceFormat.minimumFractionDigits = 2

        name.text = service.name
        price.text = "R$ ${priceFormat.format(service.price)}"

        // Both branches put the same extras; employees and saloon are added only once a saloon has
        // been shown.
        itemView.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, AddServiceActivity::class.java)
                // On Lollipop and above the image is the shared element under the name "robot",
                // and the context must be a MainSaloonActivity for the cast.
                val options = ActivityOptions.makeSceneTransitionAnimation(
                    context as MainSaloonActivity,
                    img,
                    "robot"
                )
                intent.putExtra("service", service)
                saloon?.let {
                    intent.putExtra("employees", employeeList)
                    intent.putExtra("saloon", saloon)
                }
                startActivity(intent, options.toBundle())
            } else {
                val intent = Intent(context, AddServiceActivity::class.java)
                intent.putExtra("service", service)
                saloon?.let {
                    intent.putExtra("employees", employeeList)
                    intent.putExtra("saloon", saloon)
                }
                startActivity(intent)
            }
        }

        services.addView(itemView)
    }

    /**
     * Checks whether the app currently has the storage permission.
     *
     * @return `true` if the permission is granted, `false`
     * otherwise.
     */
    private fun hasStoragePermission(): Boolean {
        // A fragment that is not attached has no context, so it reports no permission.
        val context = context ?: return false

        return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Requests the storage permission.
     */
    private fun requestStoragePermission() {
        // The request is made through the activity, so the activity's permission callback receives
        // the result; nothing happens when the fragment is detached.
        activity?.let {
            ActivityCompat.requestPermissions(it,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissionRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result that carries data and matches the pick request code is handled.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            uri?.let {
                // The picked image is shown at once, before the upload starts.
                Glide.with(this)
                        .load(uri)
                        .into(photo_saloon)

                // Uploading needs the saloon uid for the storage path; without a cached saloon the
                // image is only shown.
                saloon?.let { s ->
                    s.uid?.let { uid ->
                        uploadPhotoToStorage(uid, uri)
                        photo_saloon.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Runs put bytes, then download URL, then savePhotoUrl; each step starts only if the one
     * before succeeded, and nothing starts when there is no signed-in user.
     */
    private fun uploadPhotoToStorage(uid: String, uri: Uri) {
        context?.let { ctx ->
            val bitmap = MediaStore.Images.Media.getBitmap(ctx.contentResolver, uri)
            val byteArrayOutputStream = ByteArrayOutputStream()

            // The bitmap is encoded as JPEG at quality 100 in memory before upload.
            bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    byteArrayOutputStream
            )

            val data = byteArrayOutputStream.toByteArray()
            if (storage != null) {
                val currentUser = FirebaseAuth.getInstance().currentUser
                currentUser?.let {
                    // The millisecond timestamp in the file name gives each upload its own path,
                    // as in saloons/<uid>/<millis>.jpg.
                    val photoRef = storage.child("saloons").child(uid + "/" + Date().time + ".jpg")
                    val uploadTask = photoRef.putBytes(data)

                    uploadTask.addOnCompleteListener {task ->
                        if (task.isSuccessful) {
                            photoRef.downloadUrl.addOnCompleteListener { urlTask ->
                                if (urlTask.isSuccessful) {
                                    // The URL is saved under the signed-in user's uid, not the uid
                                    // that was used for the storage path.
                                    savePhotoUrl(currentUser.uid, urlTask.result)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the URL as a string under saloons/<uid>/photo and ignores the write result; a null
     * URL writes nothing.
     */
    private fun savePhotoUrl(uid: String, uri: Uri?) {
        if (database != null && uri != null) {
            database.child("saloons")
                    .child(uid)
                    .child("photo")
                    .setValue(uri.toString())
                    .addOnCompleteListener(EmptyCompleteListener)
        }
    }
}
