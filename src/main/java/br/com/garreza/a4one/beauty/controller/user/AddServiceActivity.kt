/*
 * Lets a user create or edit a service of a saloon and store it in Firebase Realtime Database.
 * onCreate reads the saloon, an optional existing service and the saloon's employees from the
 * intent extras. It fills the form in edit mode and then wires the listeners through
 * setupListeners. The duration is kept as "HH:MM" text in the time view and changed only by the
 * step and reset buttons; on save it becomes milliseconds and the selected employees' uids go into
 * the service, which is written under the saloon's services node.
 */
package br.com.garreza.a4one.beauty.controller.user

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import br.com.garreza.a4one.beauty.models.Saloon
import br.com.garreza.a4one.beauty.models.Service
import br.com.garreza.a4one.beauty.models.User
import de.hdodenhof.circleimageview.CircleImageView
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import br.com.garreza.a4one.beauty.R
import unnamed.ScheduleHelper
import unnamed.UserAdapter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.database.FirebaseDatabase
import org.jetbrains.anko.imageResource
import android.support.v7.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class AddServiceActivity : AppCompatActivity() {
    /**
     * Saloon the service belongs to; when it or its uid is null, save and delete do nothing.
     */
    private var saloon: Saloon? = null
    /**
     * Root reference of the default Firebase database; every write builds its path from it.
     */
    private val database = FirebaseDatabase.getInstance().reference
    /**
     * All employees passed in by the caller; the picker dialog indexes this list by row position.
     */
    private var employees: ArrayList<User> = arrayListOf()
    /**
     * Employees attached to the service; the same list object is handed to UserAdapter and changed
     * by the dialog, so its edits show up here directly.
     */
    private val selectedEmployees: ArrayList<User> = arrayListOf()
    /**
     * Blank for a new service and replaced by the passed-in service in edit mode, so save either
     * creates or overwrites.
     */
    private var service: Service = Service()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_service)

        // Keeps the keyboard closed when the screen opens, even though the form starts with text
        // fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        intent.extras.getParcelable<Saloon>("saloon")?.let {
            saloon = it
        }

        // A "service" extra turns on edit mode: the delete button appears and the form is filled
        // from the stored values.
        intent.extras.getSerializable("service")?.let {
            findViewById<AppCompatImageButton>(R.id.delete).visibility = View.VISIBLE
            service = it as Service

            service.photo?.let {
                // Drop the file extension to get the drawable resource name
                val drawableName = it.substring(0, it.length - 4).toLowerCase()
                val id = resources.getIdentifier(drawableName, "drawable", packageName)

                Glide.with(this).load(id).into(findViewById<AppCompatImageView>(R.id.image))
                findViewById<AppCompatImageView>(R.id.image).visibility = View.VISIBLE
            }
            // A photo picked in this screen is kept in photo_url, and it wins over the stock photo.
            service.photo_url?.let {
                Glide.with(this).load(it).into(findViewById<AppCompatImageView>(R.id.image))
                findViewById<AppCompatImageView>(R.id.image).visibility = View.VISIBLE
            }
            service.name?.let {
                findViewById<AppCompatEditText>(R.id.name).setText(it)
            }
            service.price?.let {
                findViewById<AppCompatEditText>(R.id.price).setText(it.toDouble().toString())
            }
            service.duration?.let {
                // Splits milliseconds into hours and leftover minutes. For example, 5,400,000 ms
                // gives 1 hour and 90 − 60 = 30 minutes, shown as "01:30", the same format the
                // save handler parses.
                val durationText = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(it),
                    TimeUnit.MILLISECONDS.toMinutes(it) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(it)))
                findViewById<AppCompatTextView>(R.id.time).text = durationText
            }
        }

        intent.extras.getParcelableArrayList<User>("employees")?.let {
            employees = it

            for (employee in employees) {
                // Preselects employees whose uid is listed on the service; for a new service
                // employee is null, the comparison with true fails and nobody is preselected.
                if (service.employee?.contains(employee.uid) == true) {
                    selectedEmployees.add(employee)

                    addEmployeeView(employee)
                }
            }
        }

        setupListeners()
    }

    /**
     * Clears the container and re-adds a row for each given employee so that rows removed in the
     * dialog disappear; called when the picker dialog is confirmed.
     */
    private fun renderEmployees(employees: ArrayList<User>) {
        findViewById<LinearLayout>(R.id.employees).removeAllViews()

        for (employee in employees) {
            addEmployeeView(employee)
        }
    }

    /**
     * Inflates one employee row and appends it to the employees container; a null or empty photo
     * falls back to the no_image drawable, otherwise Glide loads the photo circle-cropped.
     */
    private fun addEmployeeView(employee: User) {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.list_employee_item, null, false)

        val image: CircleImageView = view.findViewById(R.id.image)
        val name: AppCompatTextView = view.findViewById(R.id.name)

        employee.photo?.let {
            if (it.length == 0) {
                image.imageResource = R.drawable.no_image
            } else {
                Glide.with(this).load(employee.photo).apply(RequestOptions().circleCrop()).into(image)
            }
        } ?: run { image.imageResource = R.drawable.no_image }

        employee.first_name?.let { name.text = employee.first_name }

        findViewById<LinearLayout>(R.id.employees).addView(view)
    }

    private fun setupListeners() {
        // Removes the entry keyed by this service's uid from the saloon's in-memory services and
        // writes the whole services collection back over the stored one, instead of deleting a
        // single child node.
        findViewById<AppCompatImageButton>(R.id.delete).setOnClickListener {
            database?.let { reference ->
                saloon?.let { saloon ->
                    saloon.services?.let { services ->
                        services.remove(service.uid)

                        saloon.uid?.let {
                            reference.child("saloons").child(it).child("services").setValue(services).addOnCompleteListener(OnCompleteListener<Void> { task ->
                                if (task.isSuccessful) {
                                    // On success the screen is left through onBackPressed; on
                                    // failure the user stays and sees an error snackbar.
                                    onBackPressed()
                                } else {
                                    Snackbar.make(findViewById(R.id.delete), "Ocorreu um erro, tente novamente",
                                        Snackbar.LENGTH_SHORT).show()
                                }
                            })
                        }
                    }
                }
            }
        }

        findViewById<AppCompatImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        findViewById<RelativeLayout>(R.id.image_container).setOnClickListener {
            // Request code 1 is the one onActivityResult checks for the picked photo.
            startActivityForResult(Intent(this, PhotoServiceActivity::class.java), 1)
        }

        // Each step button adds its minutes to the shown time: "00:00" counts as 0, any other text
        // goes through ScheduleHelper.timeToMinutes, and minutesToTime turns the sum back into
        // text.
        findViewById<AppCompatButton>(R.id.five).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.time).text = ScheduleHelper.minutesToTime(
                (
                    if (findViewById<AppCompatTextView>(R.id.time).text == "00:00") 0
                    else ScheduleHelper.timeToMinutes(findViewById<AppCompatTextView>(R.id.time).text.toString())
                ) + 5)
        }

        findViewById<AppCompatButton>(R.id.ten).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.time).text = ScheduleHelper.minutesToTime(
                (
                    if (findViewById<AppCompatTextView>(R.id.time).text == "00:00") 0
                    else ScheduleHelper.timeToMinutes(findViewById<AppCompatTextView>(R.id.time).text.toString())
                ) + 10)
        }

        findViewById<AppCompatButton>(R.id.thirty).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.time).text = ScheduleHelper.minutesToTime(
                (
                    if (findViewById<AppCompatTextView>(R.id.time).text == "00:00") 0
                    else ScheduleHelper.timeToMinutes(findViewById<AppCompatTextView>(R.id.time).text.toString())
                ) + 30)
        }

        // Resetting to "00:00" also makes the save handler refuse the service until a time is
        // added again.
        findViewById<AppCompatButton>(R.id.reset).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.time).text = "00:00"
        }

        // Save checks name, price, time and employees in that order and stops at the first missing
        // one with a snackbar, before any field of service is changed.
        findViewById<AppCompatImageButton>(R.id.add).setOnClickListener {
            val name = findViewById<AppCompatEditText>(R.id.name).text.toString()
            val price = findViewById<AppCompatEditText>(R.id.price).text.toString()
            val time = findViewById<AppCompatTextView>(R.id.time).text.toString()

            if (name.isBlank()) {
                Snackbar.make(findViewById(R.id.name), "Digite um nome para o serviço", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (price.isBlank()) {
                Snackbar.make(findViewById(R.id.name), "Digite um preço para o serviço", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (time == "00:00") {
                Snackbar.make(findViewById(R.id.name), "Insira o tempo do serviço", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (selectedEmployees.size == 0) {
                Snackbar.make(findViewById(R.id.name), "Adicione funcinários ao serviço", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            service.name = name
            service.price = price.toDouble()
            // The whole text must be digits, a colon and digits. "01:30" gives hour 1 and minutes
            // 30, so the duration becomes 1 × 3,600,000 + 30 × 60,000 = 5,400,000 ms. The 60L
            // makes the hour part use Long arithmetic.
            val match = Pattern.compile("(\\d+):(\\d+)").matcher(time)
            if (!match.matches()) throw Exception("Bad time format")
            val hour = match.group(1).toInt()
            val minutes = match.group(2).toInt()
            // Duration is stored in milliseconds
            service.duration = hour * 60L * 60L * 1000 + minutes * 60 * 1000

            // Only non-null uids are kept, so the stored employee list may be shorter than
            // selectedEmployees.
            val employeeUids: ArrayList<String> = arrayListOf()
            for (employee in selectedEmployees) {
                employee.uid?.let {
                    employeeUids.add(it)
                }
            }

            service.employee = employeeUids
            // The loading overlay covers the form during the write and is hidden again only on
            // failure, since success closes the screen.
            findViewById<RelativeLayout>(R.id.loading).visibility = View.VISIBLE

            // An existing service keeps its uid, so the write overwrites its node. A new one gets
            // a fresh key from push(); if no key comes back, the id is empty and nothing is
            // written.
            saloon?.uid?.let {
                database?.let { reference ->
                    val serviceId: String = service.uid ?: reference.child("saloons").child(it).child("services").push().key ?: ""

                    if (serviceId.isNotEmpty()) {
                        reference.child("saloons").child(it).child("services").child(serviceId).setValue(service)
                            .addOnCompleteListener(OnCompleteListener<Void> { task ->
                                if (task.isSuccessful) {
                                    // finish() closes the screen only after the database confirms
                                    // the write.
                                    finish()
                                } else {
                                    findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
                                    Snackbar.make(findViewById<RelativeLayout>(R.id.loading).rootView, "Ocorreu um problema, tente novamente", Snackbar.LENGTH_SHORT).show()
                                }
                            })
                    }
                }
            }

        }

        // The picker dialog cannot be cancelled, so its add button is the only way out. Taps
        // change selectedEmployees at once, and the button only redraws the rows.
        findViewById<Button>(R.id.add_employees).setOnClickListener {
            val dialog = Dialog(this)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_add_employees)
            dialog.setTitle("Escolha os funcionários")

            val add = dialog.findViewById<AppCompatButton>(R.id.add)
            val list = dialog.findViewById<ListView>(R.id.list)
            list.adapter = UserAdapter(this, employees, selectedEmployees)
            list.setOnItemClickListener { _, view, position, _ ->
                val checkmark = view.findViewById<AppCompatImageView>(R.id.checked)

                // Flips the row's checkmark and the employee's membership together, so each tap
                // toggles both; position indexes employees, the same list the adapter receives.
                checkmark.visibility = if (checkmark.visibility == View.GONE) View.VISIBLE else View.GONE

                if (selectedEmployees.contains(employees[position]))
                    selectedEmployees.remove(employees[position])
                else
                    selectedEmployees.add(employees[position])
            }

            add.setOnClickListener {
                renderEmployees(selectedEmployees)

                dialog.dismiss()
            }

            dialog.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a result from the photo picker (request code 1) that has RESULT_OK and data is
        // handled; any other result is ignored.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == 1) {
            super.onActivityResult(requestCode, resultCode, data)

            // Hides the add-photo icon and text once a photo is shown in their place.
            findViewById<AppCompatImageView>(R.id.add_image).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.add_text).visibility = View.GONE

            val photo = data.getStringExtra("photo")
            Glide.with(this).load(photo).into(findViewById<AppCompatImageView>(R.id.image))
            // The picked photo is stored in photo_url, which edit mode shows ahead of photo.
            service.photo_url = photo
            findViewById<AppCompatImageView>(R.id.image).visibility = View.VISIBLE
        }
    }
}
