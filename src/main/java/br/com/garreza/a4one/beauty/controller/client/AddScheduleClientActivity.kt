/*
 * Walks a client through booking an appointment at one saloon and saves it to Firebase Realtime
 * Database. The client, saloon and employee pool arrive as intent extras. Picking a service lists
 * the employees tied to it, and picking an employee unlocks a date step. That step loads the
 * employee's existing bookings and asks ScheduleHelper for free slots, and picking a slot reveals
 * the add button. Every handler writes into the one shared schedule object, and the service and
 * employee change buttons click the next step's change button, so undoing an earlier choice also
 * clears the later ones.
 */
package br.com.garreza.a4one.beauty.controller.client

import android.app.Notification
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import br.com.garreza.a4one.beauty.models.Client
import br.com.garreza.a4one.beauty.models.Saloon
import br.com.garreza.a4one.beauty.models.Schedule
import br.com.garreza.a4one.beauty.models.Service
import br.com.garreza.a4one.beauty.models.User
import br.com.garreza.a4one.beauty.models.Workload

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_add_schedule_client.*

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.tasks.Task
import unnamed.ScheduleAdapter
import unnamed.DatabaseKeys
import unnamed.NotificationScheduler
import unnamed.ScheduleHelper
import unnamed.ScheduleStatus
import com.bumptech.glide.Glide
import android.support.v7.app.AppCompatActivity
import br.com.garreza.a4one.beauty.R
import com.google.android.gms.tasks.OnCompleteListener

class AddScheduleClientActivity : AppCompatActivity() {
    /**
     * Root reference; every read and write here goes through child paths built from DatabaseKeys.
     */
    private val database = FirebaseDatabase.getInstance().getReference()
    /**
     * Full saloon from the extras, kept for its opening hours, which are used when the chosen
     * employee has no workload entries.
     */
    private var saloon: Saloon? = null
    /**
     * Pool of employees from the extras; a service's employee uids are matched against it, and
     * uids not found here produce no row.
     */
    private var employees = ArrayList<User>()
    /**
     * The booking being built; the listeners fill and clear its fields in place, and the save
     * writes this object.
     */
    private var schedule = Schedule()
    /**
     * Existing bookings of the chosen employee, replaced on each load and passed to ScheduleHelper
     * to compute free slots.
     */
    var schedules = ArrayList<Schedule>()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_schedule_client)

        // Starts pending and with empty Saloon and Service objects, so the non-null assertions on
        // saloon and service in the handlers hold before any choice is made.
        schedule.status = ScheduleStatus.pending()
        schedule.saloon = Saloon()
        schedule.service = Service()

        // The extras bundle must exist or this throws; a missing client only leaves
        // schedule.client unset.
        val client = intent.extras!!.getParcelable<Client>("client")
        if (client != null) {
            schedule.client = client
        }

        val saloonExtra = intent.extras!!.getParcelable<Saloon>("saloon")
        if (saloonExtra != null) {
            // Only uid, name and photo go into the booking; the full saloon stays in the field for
            // services and opening hours.
            schedule.saloon!!.uid = saloonExtra.uid
            schedule.saloon!!.name = saloonExtra.name
            schedule.saloon!!.photo = saloonExtra.photo

            saloon = saloonExtra

            loadSaloonServices(saloon!!)
        }

        val employeesExtra = intent.extras!!.getParcelableArrayList<User>("employees")
        if (employeesExtra != null) {
            employees = employeesExtra

        }
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<Button>(R.id.back_date).setOnClickListener {
            // Closing the date panel also hides the loading overlay in case it is still showing.
            findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
            dates.visibility = View.GONE
        }

        change_service.setOnClickListener {
            // This clicks change_employee, which in turn clicks change_date, so the employee, date
            // and time are cleared along with the service.
            change_employee.performClick()

            change_service.visibility = View.GONE
            services_container.visibility = View.VISIBLE
            employees_container.visibility = View.GONE
            data_employee.visibility = View.GONE

            service_name.text = ""
            price_text.text = ""

            // Fields are cleared on the booking's own Service object rather than replacing it,
            // which keeps the assertion in addServiceView's click handler valid.
            schedule.service!!.uid = null
            schedule.service!!.name = null
            schedule.service!!.duration = null
            schedule.service!!.price = null
            schedule.service!!.photo = null
        }

        change_employee.setOnClickListener {
            change_date.performClick()
            change_employee.visibility = View.GONE
            employees_container.visibility = View.VISIBLE
            data_select.visibility = View.GONE

            employee_name.text = ""

            schedule.employee = null
        }

        change_date.setOnClickListener {
            change_date.visibility = View.GONE
            data_date.visibility = View.GONE
            data_select.visibility = View.VISIBLE

            date_name.text = ""
            // With the time cleared and add hidden, the booking cannot be saved until a new slot
            // is picked.
            schedule.time = null

            findViewById<Button>(R.id.add).visibility = View.GONE
        }

        findViewById<AppCompatButton>(R.id.data_select).setOnClickListener {
            if (database != null)
                // loadEmployeeSchedules asserts schedule.employee is non-null, and it is
                // addEmployeeView's click handler that shows this button.
                loadEmployeeSchedules()
        }

        findViewById<CalendarView>(R.id.calendar).setOnDateChangeListener { _, year, month, dayOfMonth ->
            val date = String.format("%d-%d-%d", year, month + 1, dayOfMonth)
            val format = SimpleDateFormat("yyyy-M-d", Locale("pt", "PT"))
            val parsedDate = format.parse(date)

            val dayNameFormat = SimpleDateFormat("EEEE", Locale("pt", "PT"))
            val dayName = dayNameFormat.format(parsedDate)

            // Capitalizes the first letter of the Portuguese weekday name, so segunda-feira is
            // shown as Segunda-feira.
            findViewById<AppCompatTextView>(R.id.day_name).text = "" + Character.toUpperCase(dayName[0]) + "" + dayName.subSequence(1, dayName.length)

            val chosenDay = Calendar.getInstance()
            chosenDay.timeZone = TimeZone.getTimeZone("Brazil/East")
            // Midnight of the chosen day in the Brazil/East zone; ScheduleHelper gets the day
            // start, and showAvailableTimes compares it with now.
            chosenDay.set(year, month, dayOfMonth, 0, 0)
            chosenDay.set(Calendar.HOUR_OF_DAY, 0)
            chosenDay.set(Calendar.MINUTE, 0)
            chosenDay.set(Calendar.SECOND, 0)
            chosenDay.set(Calendar.MILLISECOND, 0)

            showAvailableTimes(chosenDay)
        }

        back.setOnClickListener {
            finish()
        }

        add.setOnClickListener(SaveClickListener())
    }

    /**
     * Builds a notification with the saloon name and HH:mm time and hands it to
     * NotificationScheduler; a booking without a saloon name or time gets no reminder.
     */
    private fun scheduleReminder(schedule: Schedule) {
        if (schedule.saloon?.name == null || schedule.time == null)
            return

        val time = schedule.time

        val format = SimpleDateFormat("HH:mm", Locale("pt", "PT"))

        val builder = Notification.Builder(this)
        builder.setContentTitle("Lembrete Beauty!")
        builder.setContentText("Você tem um horário marcado às " + format.format(time) + " em " + schedule.saloon!!.name)
        builder.setSmallIcon(R.drawable.ic_launcher_round)
        val notification = builder.build()

        // Milliseconds from now until 30 minutes before the appointment: a booking two hours away
        // gives 7,200,000 − 1,800,000 = 5,400,000, and one under 30 minutes away gives a negative
        // number.
        val notificationTime = time!! - Date().time - 1000 * 60 * 30 // 30 minutes before appointment

        NotificationScheduler.scheduleNotification(this, notification, notificationTime)
    }

    /**
     * Uses the employee's workload when it has entries and the saloon's opening hours otherwise;
     * without a service duration the list stays empty.
     */
    private fun showAvailableTimes(calendar: Calendar) {
        var availableSchedules = ArrayList<Schedule>()

        val serviceDuration = schedule.service?.duration
        if (serviceDuration != null) {
            if (schedule.employee != null && schedule.employee!!.workload != null && !schedule.employee!!.workload!!.isEmpty())
                availableSchedules = ScheduleHelper.getAvailableSlots(calendar, schedules, schedule.employee!!.workload!!, serviceDuration)
            else if (saloon != null && saloon!!.open != null)
                availableSchedules = ScheduleHelper.getAvailableSlots(calendar, schedules, saloon!!.open!!, serviceDuration)
        }

        if (availableSchedules.size == 0) {
            // The calendar is at midnight, so today also counts as earlier than now, and an empty
            // today shows the past-date message.
            if (calendar.time.time < Date().time) {
                findViewById<LinearLayout>(R.id.nothing).visibility = View.VISIBLE
                findViewById<ListView>(R.id.list).visibility = View.GONE
                text_nothing.text = "Não é possivel agendar em datas anteriores"
            } else {
                findViewById<LinearLayout>(R.id.nothing).visibility = View.VISIBLE
                findViewById<ListView>(R.id.list).visibility = View.GONE
                text_nothing.text = "Nenhum horário disponível"
            }

        } else {
            val adapter = ScheduleAdapter(this, availableSchedules)
            findViewById<ListView>(R.id.list).adapter = adapter

            findViewById<LinearLayout>(R.id.nothing).visibility = View.GONE
            findViewById<ListView>(R.id.list).visibility = View.VISIBLE

            findViewById<ListView>(R.id.list).setOnItemClickListener { _, _, position, _ ->
                val date = availableSchedules[position].time

                // Uses the default locale with the literal às, giving text like dd/MM/yyyy às
                // HH:mm in Brazil/East time.
                val format = SimpleDateFormat("dd/MM/yyyy 'às' HH:mm")
                format.timeZone = TimeZone.getTimeZone("Brazil/East")
                val formatted = format.format(date)

                date_name.text = formatted
                // The time is parsed back from the shown text, so the stored value is cut to the
                // whole minute: a slot at 09:30:45 is saved as 09:30:00.
                schedule.time = format.parse(date_name.text.toString()).time

                data_select.visibility = View.GONE
                data_date.visibility = View.VISIBLE
                dates.visibility = View.GONE
                change_date.visibility = View.VISIBLE

                add.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reads once the bookings whose employee/uid equals the chosen employee, rebuilds schedules,
     * then resets the calendar to today and shows today's slots.
     */
    private fun loadEmployeeSchedules() {
        findViewById<RelativeLayout>(R.id.loading).visibility = View.VISIBLE

        if (database != null) {
            val listener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Cleared first so bookings of a previously chosen employee do not block this
                    // one's slots.
                    schedules.clear()
                    for (child in dataSnapshot.children) {
                        val schedule = child.getValue(Schedule::class.java)
                        // Each booking takes its node key as uid.
                        schedule?.uid = child.key

                        if (schedule != null) {
                            schedules.add(schedule)
                        }
                    }

                    val today = Calendar.getInstance()
                    today.timeZone = TimeZone.getTimeZone("Brazil/East")
                    today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0)
                    today.set(Calendar.HOUR_OF_DAY, 0)
                    today.set(Calendar.MINUTE, 0)
                    today.set(Calendar.SECOND, 0)
                    today.set(Calendar.MILLISECOND, 0)

                    val format = SimpleDateFormat("EEEE", Locale("pt", "PT"))
                    val dayName = format.format(today.time)

                    findViewById<AppCompatTextView>(R.id.day_name).text = Character.toUpperCase(dayName[0]).toString() + dayName.subSequence(1, dayName.length)

                    // Moves the calendar back to today without animation, matching the slots shown
                    // below it.
                    findViewById<CalendarView>(R.id.calendar).setDate(today.time.time, false, false)

                    showAvailableTimes(today)

                    findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
                    // The date panel only opens once the data has arrived.
                    dates.visibility = View.VISIBLE
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException())
                    // On failure the overlay is hidden and the date panel stays closed, so the
                    // user can press the button again.
                    findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
                    Snackbar.make(findViewById<AppCompatButton>(R.id.data_select), "Ocorreu um erro inesperado, tente novamente", Snackbar.LENGTH_SHORT).show()
                }
            }

            // Filters on the nested employee/uid field and reads the result once instead of
            // listening for changes.
            database.child(DatabaseKeys.getSchedulesKey()).orderByChild("employee/uid").equalTo(schedule.employee!!.uid).addListenerForSingleValueEvent(listener)
        }
    }

    private fun loadSaloonServices(saloon: Saloon) {
        // Without a services map no rows are added and the services progress bar is left as the
        // layout sets it.
        if (saloon.services != null)
            addServices(saloon.services!!)
    }

    private fun addEmployeeView(user: User) {
        val context = this

        // Inflated without a parent; it is attached to the employees container at the end of this
        // method.
        val node = LayoutInflater.from(context).inflate(R.layout.item_employee, null, false)

        val employeePhoto = node.findViewById<CircleImageView>(R.id.photo_profile)
        val employeeName = node.findViewById<AppCompatTextView>(R.id.name)

        // A null or empty photo shows the default person icon; otherwise Glide loads it cropped to
        // a circle.
        if (user.photo != null)
            if (user.photo!!.length == 0)
                employeePhoto.setImageResource(R.drawable.ic_person_black_24dp)
            else
                Glide.with(this).load(user.photo!!).apply(RequestOptions().circleCrop()).into(employeePhoto) ?: employeePhoto.setImageResource(R.drawable.ic_person_black_24dp)
        else
            employeePhoto.setImageResource(R.drawable.ic_person_black_24dp)

        if (user.first_name != null)
            // The row shows only the first word of first_name, while the summary set on click
            // shows the whole first_name.
            employeeName.text = ScheduleHelper.firstWord(user.first_name!!)

        // Clicking a row fills the employee step and opens the date step.
        node.setOnClickListener {
            schedule.employee = user

            // A value of 1 confirms the booking at once. Any other value sets it back to pending,
            // also after an employee who confirms automatically was picked before.
            if (user.confirm_automatic == 1)
                schedule.status = ScheduleStatus.confirmed()
            else
                schedule.status = ScheduleStatus.pending()

            employee_name.text = user.first_name

            change_employee.visibility = View.VISIBLE
            data_employee.visibility = View.VISIBLE
            employees_container.visibility = View.GONE
            data_select.visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.employees).addView(node)
    }

    private fun addServices(map: HashMap<String, Service>) {
        for ((key, value) in map) {
            // The map key becomes the service uid, which is what gets copied into the booking on
            // click.
            value.uid = key

            addServiceView(value)
        }

        // Hidden only after every service row has been added.
        findViewById<ProgressBar>(R.id.loading_services).visibility = View.GONE
    }

    private fun addServiceView(service: Service) {
        val context = this

        val node = LayoutInflater.from(context).inflate(R.layout.item_service, null, false)

        val serviceImage = node.findViewById<AppCompatImageView>(R.id.photo_profile)

        val serviceName = node.findViewById<AppCompatTextView>(R.id.name)
        val servicePrice = node.findViewById<AppCompatTextView>(R.id.price)

        ScheduleHelper.loadServiceImage(context, service, serviceImage)

        if (service.name != null) {
            serviceName.text = service.name
        }

        // Exactly two decimals: 35.5 shows as 35.50 and 40 as 40.00, with the decimal separator of
        // the default locale.
        val formatter = DecimalFormat("#.##")
        formatter.minimumFractionDigits = 2

        if (service.price != null)
            servicePrice.text = "R$ " + formatter.format(service.price)

        node.setOnClickListener {
            service_name.text = service.name
            // Unlike the row, this uses the price's plain string form, so 35.5 shows as R$ 35.5.
            price_text.text = "R$ " + service.price

            // Copied field by field into the booking's own Service, so a later reset leaves the
            // list item untouched.
            schedule.service!!.uid = service.uid
            schedule.service!!.name = service.name
            schedule.service!!.duration = service.duration
            schedule.service!!.price = service.price
            schedule.service!!.photo = service.photo

            services_container.visibility = View.GONE
            employees_container.visibility = View.VISIBLE
            change_service.visibility = View.VISIBLE

            // Rebuilt on each pick so that only the employees of this service are listed.
            findViewById<LinearLayout>(R.id.employees).removeAllViews()

            if (service.employee != null) {
                // Rows follow the order of the service's employee uids, matched case-sensitively;
                // a repeated uid adds the row again.
                for (employeeUid in service.employee!!) {
                    for (employee in employees) {
                        if (employee.uid.equals(employeeUid, false))
                            addEmployeeView(employee)
                    }
                }
            }
        }

        services.addView(node)
    }

    /**
     * Saves the booking under a new push key; the employee's workload is held in the field so the
     * completion handler can put it back.
     */
    private inner class SaveClickListener : View.OnClickListener {
        private var workload: HashMap<String, Workload>? = null

        override fun onClick(view: View) {
            if (database != null) {
                findViewById<RelativeLayout>(R.id.loading).visibility = View.VISIBLE

                val calendar = Calendar.getInstance(Locale("pt", "BR"))
                // create_time is the current epoch milliseconds; the locale does not change this
                // value.
                schedule.create_time = calendar.time.time


                // This is the same User object held in employees, so a failed save puts its
                // workload back for any later slot check on this screen.
                workload = schedule.employee?.workload
                // Cleared so the stored booking carries the employee without its workload map.
                if (schedule.employee != null)
                    schedule.employee!!.workload = null

                val scheduleId = database.child(DatabaseKeys.getSchedulesKey()).push().key
                // If no key is produced, nothing is written and the loading overlay stays visible.
                if (scheduleId != null) {
                    database.child(DatabaseKeys.getSchedulesKey()).child(scheduleId).setValue(schedule).addOnCompleteListener(SaveCompleteListener(database))
                }
            }
        }

        /**
         * Success sets the reminder and opens SuccessActivity; failure restores the workload,
         * hides the overlay and lets the user retry.
         */
        private inner class SaveCompleteListener(private val database: DatabaseReference?) : OnCompleteListener<Void> {

            override fun onComplete(task: Task<Void>) {
                if (task.isSuccessful) {
                    scheduleReminder(schedule)

                    val intent = Intent(this@AddScheduleClientActivity, SuccessActivity::class.java)
                    // Passes pending or confirmed, as set by the chosen employee's
                    // confirm_automatic.
                    intent.putExtra(DatabaseKeys.getStatusKey(), schedule.status)
                    startActivity(intent)

                    // Finishing removes this form, so going back from the success screen does not
                    // return to it.
                    finish()
                } else {
                    schedule.employee?.workload = workload
                    findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE

                    Snackbar.make(findViewById<Button>(R.id.add), "Ocorreu um erro inesperado, tente novamente", Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }
}
