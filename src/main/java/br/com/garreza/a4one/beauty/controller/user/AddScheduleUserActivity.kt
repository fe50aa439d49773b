/*
 * Lets the signed-in user book an appointment for a client with the employee and saloon passed in
 * the intent extras "user" and "saloon". One mutable Schedule is filled in steps. A service is
 * picked from the saloon's services. A day and free slot come from the employee's existing
 * schedules, or a time is entered through the time picker. The client's name and phone are added
 * last, and the whole schedule is pushed under "schedules". The order matters: data_select only
 * appears once a service gives a duration, and loadSchedules must fill the schedules list before
 * showAvailableTimes can leave out taken slots, with a live listener keeping that list current
 * until the activity is destroyed.
 */
package br.com.garreza.a4one.beauty.controller.user

import android.app.TimePickerDialog
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.CalendarView

import br.com.garreza.a4one.beauty.R
import br.com.garreza.a4one.beauty.models.Client
import br.com.garreza.a4one.beauty.models.Saloon
import br.com.garreza.a4one.beauty.models.Schedule
import br.com.garreza.a4one.beauty.models.Service
import br.com.garreza.a4one.beauty.models.User

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import android.support.v7.app.AppCompatActivity
import unnamed.ScheduleAdapter
import unnamed.ScheduleHelper

class AddScheduleUserActivity : AppCompatActivity() {

    /**
     * Root of the Realtime Database; every read and write here goes through its "schedules" child.
     */
    private val database = FirebaseDatabase.getInstance().reference
    /**
     * The appointment under construction; its saloon and service objects are created in onCreate
     * so later code can set their fields with !!, and the add button writes it as it stands.
     */
    private var schedule = Schedule()
    /**
     * The saloon from the intent, kept for its opening hours when the employee has none.
     */
    private var saloon: Saloon? = null
    // The day shown on the calendar, at Brazil/East midnight: today until another day is picked.
    private var day = Calendar.getInstance()
    /**
     * The employee's existing schedules, refilled by each listener delivery and handed to
     * ScheduleHelper.getAvailableSlots to exclude booked times.
     */
    val schedules = ArrayList<Schedule>()
    // The listener on this employee's schedules: a new load replaces it, and it goes with the screen.
    private var schedulesListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_schedule_user)
    
        // Keeps the keyboard closed on open even though the client name and phone fields are on
        // this layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must come before the intent extras are read, since the saloon copy below and the service
        // handlers dereference these with !!.
        schedule.saloon = Saloon()
        schedule.service = Service()

        // The !! makes a launch without extras throw here.
        intent.extras!!.getParcelable<User>("user")?.apply {
            schedule.employee = this
            // The employee written with the schedule carries no workload.
            schedule.employee?.workload = null
        }

        // Only uid, name and photo are copied into the schedule; the full saloon, with its
        // services and opening hours, is kept in the field.
        intent.extras!!.getParcelable<Saloon>("saloon")?.apply {
            schedule.saloon!!.uid = uid
            schedule.saloon!!.name = name
            schedule.saloon!!.photo = photo

            saloon = this

            loadServices(this)
        }
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<FloatingActionButton>(R.id.new_time).setOnClickListener {
            // The picker opens at the current hour and minute, in 24-hour mode.
            val calendar = Calendar.getInstance()
            val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            val currentMinute = calendar.get(Calendar.MINUTE)

            val timePickerDialog =
                TimePickerDialog(this, { _, hour: Int, minute: Int ->
                    // Chosen time of day as an offset in milliseconds
                    val offset = Date(0)
                    // Example: 14:30 gives 14 × 3,600,000 + 30 × 60,000 = 52,200,000 ms;
                    // converting to Long first keeps the products exact.
                    offset.time = ((hour.toLong() * 60) * 60000) + (minute.toLong() * 60000)
                    val time = schedule.time
                    if (time != null) {
                        schedule.time = time + offset.time
                    } else {
                        // With no time held yet, the base is the local midnight of the day picked
                        // on the calendar, from ScheduleHelper.buildDate.
                        val pickedDay = day
                        schedule.time = ScheduleHelper.buildDate(
                            pickedDay.get(Calendar.YEAR),
                            pickedDay.get(Calendar.MONTH),
                            pickedDay.get(Calendar.DAY_OF_MONTH)
                        ).time + offset.time
                    }
                    // These formatters use the device's default time zone, while the slot list
                    // formats in Brazil/East.
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "PT"))
                    val timeFormat = SimpleDateFormat("HH:mm", Locale("pt", "PT"))
                    val dateString = dateFormat.format(schedule.time) + " às " + timeFormat.format(schedule.time)
                    findViewById<AppCompatTextView>(R.id.date_name).text = dateString
                    // Same view state as picking a slot from the list: the chosen date shown, the
                    // date panel closed and the add button revealed.
                    findViewById<AppCompatButton>(R.id.data_select).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.data_date).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.dates).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.change_date).visibility = View.VISIBLE
                    findViewById<Button>(R.id.add).visibility = View.VISIBLE
                }, currentHour, currentMinute, true)
            timePickerDialog.setTitle("Selecione o horário")
            timePickerDialog.show()

        }

        // Closes the date panel without touching the chosen service or the live schedules
        // listener.
        findViewById<Button>(R.id.back_date).setOnClickListener {
            findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.dates).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.change_service).setOnClickListener {
            // Clearing the date first is needed because any chosen time was based on the old
            // service's duration.
            findViewById<LinearLayout>(R.id.change_date).performClick()
            findViewById<LinearLayout>(R.id.change_service).visibility = View.GONE
            findViewById<LinearLayout>(R.id.services_container).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.service_name).text = ""
            findViewById<AppCompatTextView>(R.id.price_text).text = ""
            // With no duration, showAvailableTimes finds no slots until another service is chosen.
            schedule.service!!.name = null
            schedule.service!!.duration = null
            schedule.service!!.price = null
        }
        findViewById<LinearLayout>(R.id.change_date).setOnClickListener {
            findViewById<LinearLayout>(R.id.change_date).visibility = View.GONE
            findViewById<LinearLayout>(R.id.data_date).visibility = View.GONE
            findViewById<AppCompatButton>(R.id.data_select).visibility = View.VISIBLE

            findViewById<AppCompatTextView>(R.id.date_name).text = ""
            // Clearing the time also makes the time picker start again from the calendar day's
            // midnight.
            schedule.time = null
            findViewById<Button>(R.id.add).visibility = View.GONE

        }

        // Each press reattaches the schedules listener, which reopens the date panel on today.
        findViewById<AppCompatButton>(R.id.data_select).setOnClickListener {
            if (database != null) {
                loadSchedules()
            }
        }
        findViewById<CalendarView>(R.id.calendar).setOnDateChangeListener { _, year, month, dayOfMonth ->
            val dayString = String.format("%d-%d-%d", year, month + 1, dayOfMonth);
            val formatter =  SimpleDateFormat("yyyy-M-d", Locale("pt", "PT"));
            val date = formatter.parse(dayString)

            // The same formatter is reused to turn the parsed date into the full weekday name in
            // Portuguese.
            formatter.applyPattern("EEEE");

            val weekday = formatter.format(date);

            // Capitalizes only the first letter of the weekday name.
            val initial = weekday[0].uppercaseChar()
            val weekdayName = initial.toString() + weekday.subSequence(1,weekday.length)

            findViewById<AppCompatTextView>(R.id.day_of_weak).text = weekdayName

            val calendar = Calendar.getInstance()
            calendar.timeZone = TimeZone.getTimeZone("Brazil/East")
            // Midnight of the picked day in Brazil/East, the same base the list path uses for
            // today.
            calendar.set(year, month, dayOfMonth, 0,0)
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0

            // This also stores the calendar in day, so the time picker builds on the picked day.
            showAvailableTimes(calendar)
        }
        findViewById<AppCompatImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.add).setOnClickListener {
            if (database != null) {
                val clientName = findViewById<AppCompatEditText>(R.id.name).text.toString();
                val clientPhone = findViewById<AppCompatEditText>(R.id.phone).text.toString();

                // Both fields are required; a blank one shows a hint next to it and stops the
                // save.
                if (clientName.isBlank()) {
                    Snackbar.make(findViewById(R.id.name), "Insira um nome para o cliente", Snackbar.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                if (clientPhone.isBlank()) {
                    Snackbar.make(findViewById(R.id.phone), "Insira um telefone para o cliente", Snackbar.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                val client = Client()
                client.name = clientName
                client.phone = clientPhone

                schedule.client = client

                // The overlay stays up until the write completes.
                findViewById<RelativeLayout>(R.id.loading).visibility = View.VISIBLE
                // Epoch milliseconds at the moment of saving.
                schedule.create_time = Date().time

                // push() generates a new unique key locally, and the schedule is then written
                // under that key, so separate saves land in separate children.
                database.child("schedules")?.push()?.key?.let {
                    database.child("schedules").child(it).setValue(schedule)
                        .addOnCompleteListener(object : OnCompleteListener<Void?> {
                            override fun onComplete(task: Task<Void?>) {
                                if (task.isSuccessful) {
                                    Snackbar.make(findViewById(R.id.add), "Horário agendado com sucesso", Snackbar.LENGTH_SHORT).show()
                                    // Success closes the screen.
                                    finish()
                                } else {
                                    // On failure the overlay is hidden and the filled-in schedule
                                    // is kept, so pressing add again retries with the same data.
                                    findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
                                    Snackbar.make(findViewById(R.id.add), "Ocorreu um erro inesperado, tente novamente", Snackbar.LENGTH_SHORT).show()
                                }
                            }

                        })
                }
            }

        }
    }

    private fun showAvailableTimes(calendar: Calendar) {
        // Stays empty when no service duration or no opening hours are known, which leads to the
        // no-slots message.
        var slots = ArrayList<Schedule>()
        val saloon = saloon
        // Recorded before any slot is computed, so the time picker uses this day even when none is
        // free.
        day = calendar

        // The employee's workload takes precedence; the saloon's opening hours are the fallback
        schedule.service?.duration?.let { duration ->
            (schedule.employee?.workload?.takeIf { it.isNotEmpty() } ?: saloon?.open)?.let { openTime ->
                slots = ScheduleHelper.getAvailableSlots(calendar, schedules, openTime, duration)
            }
        }

        if (slots.size == 0) {
            // A day is past once its end has gone by, so today with no free slot never
            // shows the past-dates message.
            if (calendar.time.time + 24 * 60 * 60 * 1000 <= Date().time) {
                findViewById<LinearLayout>(R.id.nothing).visibility = View.VISIBLE
                findViewById<ListView>(R.id.list).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.text_nothing).text = "Não é possivel agendar em datas anteriores"
            } else {
                findViewById<LinearLayout>(R.id.nothing).visibility = View.VISIBLE
                findViewById<ListView>(R.id.list).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.text_nothing).text = "Nenhum horário disponível"
            }
        } else {
            // A new adapter per call; the item listener below reads the slots list captured from
            // this call.
            findViewById<ListView>(R.id.list).adapter = ScheduleAdapter(this, slots)
            findViewById<LinearLayout>(R.id.nothing).visibility = View.GONE
            findViewById<ListView>(R.id.list).visibility = View.VISIBLE

            findViewById<ListView>(R.id.list).setOnItemClickListener { _, _, position, _ ->
                val time = slots[position].time
                // No Locale is given, so the default locale applies; 'às' is quoted as literal
                // text.
                val formatter = SimpleDateFormat("dd/MM/yyyy 'às' HH:mm")
                formatter.timeZone = TimeZone.getTimeZone("Brazil/East");
                val dateString = formatter.format(time)

                findViewById<AppCompatTextView>(R.id.date_name).text = dateString
                // Parsing the shown text back in the same Brazil/East zone stores the slot time
                // cut to the whole minute.
                schedule.time = formatter.parse(findViewById<AppCompatTextView>(R.id.date_name).text.toString() ).time
                findViewById<AppCompatButton>(R.id.data_select).visibility = View.GONE
                findViewById<LinearLayout>(R.id.data_date).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.dates).visibility = View.GONE
                findViewById<LinearLayout>(R.id.change_date).visibility = View.VISIBLE
                findViewById<Button>(R.id.add).visibility = View.VISIBLE
            }
        }
    }

    private fun loadSchedules() {
        // Stays visible until the first delivery arrives in onDataChange.
        findViewById<RelativeLayout>(R.id.loading).visibility = View.VISIBLE
        if (database != null) {
            // Without this, each press of data_select would add another listener, and every
            // delivery would rerun the day setup once per listener.
            schedulesListener?.let { database.child("schedules").removeEventListener(it) }
            // Only schedules whose employee/uid equals this employee's uid are delivered; employee
            // must have come from the intent, or !! throws.
            database.child("schedules").orderByChild("employee/uid").equalTo(schedule.employee!!.uid)
                .addValueEventListener(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        // A cancelled query is only logged.
                        Log.w("ContentValues", "loadPost:onCancelled")
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Each delivery holds all of them, so the list starts again from it.
                        schedules.clear()
                        for (snapshot in dataSnapshot.children) {
                            val loaded = snapshot.getValue(Schedule::class.java)
                            loaded?.let {
                                schedules.add(it)
                            }
                        }


                        // Each delivery, including later live changes, resets the view to today at
                        // Brazil/East midnight.
                        val calendar = Calendar.getInstance()
                        calendar.timeZone = TimeZone.getTimeZone("Brazil/East")
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0,0)
                        calendar[Calendar.HOUR_OF_DAY] = 0
                        calendar[Calendar.MINUTE] = 0
                        calendar[Calendar.SECOND] = 0
                        calendar[Calendar.MILLISECOND] = 0

                        val weekdayFormat = SimpleDateFormat("EEEE", Locale("pt", "PT"))
                        val weekday = weekdayFormat.format(calendar.time);

                        val initial = weekday[0].uppercaseChar()
                        val weekdayName = initial.toString() + weekday.subSequence(1,weekday.length)

                        findViewById<AppCompatTextView>(R.id.day_of_weak).text = weekdayName

                        // Moves the calendar widget to today without animating or centering.
                        findViewById<CalendarView>(R.id.calendar).setDate(calendar.time.time, false, false)

                        showAvailableTimes(calendar)

                        findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.dates).visibility = View.VISIBLE
                    }
                })
                .let { schedulesListener = it }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops deliveries from reaching views of a destroyed activity.
        schedulesListener?.let { database.child("schedules").removeEventListener(it) }
    }

    private fun loadServices(saloon: Saloon) {
        // Nothing is listed when the saloon carries no services map.
        saloon.services?.let { showServices(it) }
    }

    private fun showServices(services: HashMap<String, Service>) {
        for ((uid, service) in services) {
            // With no signed-in user no service is listed, though the spinner is still hidden
            // below.
            FirebaseAuth.getInstance().currentUser?.let {
                // The map key becomes the service's uid.
                service.uid = uid
                // Lists only services whose employee field contains the signed-in user's uid; a
                // null field counts as no match.
                if (service.employee?.contains(it.uid) == true) {
                    addServiceView(service)
                }
            }
        }

        findViewById<ProgressBar>(R.id.loading_services).visibility = View.GONE
    }

    private fun addServiceView(service: Service) {
        val row = LayoutInflater.from(this)
            .inflate(R.layout.user_view_saloon_service_item, null, false)
        val photo = row.findViewById<AppCompatImageView>(R.id.photo);
        val name = row.findViewById<AppCompatTextView>(R.id.name);
        val price = row.findViewById<AppCompatTextView>(R.id.price)

        ScheduleHelper.loadServiceImage(this, service, photo)

        service.name?.let { name.text = it }
        // Fields left null are not set, so the row keeps the layout's own text.
        service.price?.let { price.text = "R$ " + it }

        row.setOnClickListener {
            findViewById<AppCompatTextView>(R.id.service_name).text = service.name
            findViewById<AppCompatTextView>(R.id.price_text).text = "R$ " + service.price
            // Copies name, duration and price into the schedule's own Service instead of keeping
            // the row's object.
            schedule.service!!.name = service.name
            schedule.service!!.duration = service.duration
            schedule.service!!.price = service.price
            findViewById<LinearLayout>(R.id.services_container).visibility = View.GONE
            findViewById<LinearLayout>(R.id.change_service).visibility = View.VISIBLE
            // A service with a duration is now chosen, so picking a date is allowed.
            findViewById<AppCompatButton>(R.id.data_select).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.services).addView(row);
    }
}
