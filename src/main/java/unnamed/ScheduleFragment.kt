package unnamed

import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import br.com.garreza.a4one.beauty.controller.user.AddScheduleUserActivity
import br.com.garreza.a4one.beauty.controller.user.CalendarActivity
import br.com.garreza.a4one.beauty.controller.user.MainSaloonActivity
import br.com.garreza.a4one.beauty.models.Schedule

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.util.Calendar
import java.util.Collections
import java.util.Date

class ScheduleFragment : Fragment() {

    /**
     * Matched in onActivityResult so only the CalendarActivity result is read.
     */
    private val requestCode = 1
    private val database = FirebaseDatabase.getInstance().getReference()
    /**
     * All active schedules of the saloon from the latest snapshot, unfiltered; filterSchedules
     * reads this list and never changes it.
     */
    private val schedules = ArrayList<Schedule>()

    private var saloonUid: String? = null
    private var adapter: AgendaAdapter? = null
    /**
     * Null until a date comes back from the calendar; readers then fall back to the current date.
     */
    private var selectedDate: Date? = null
    /**
     * Starts true to match the first tab, "Meus", which TabLayout selects when it is added.
     */
    private var onlyMine = true

    /**
     * view!! throws a NullPointerException whenever the fragment has no view.
     */
    private fun requireView(): View = view!! // support-fragment 28.0.0 has no Fragment.requireView()

    /**
     * Kept as one instance so onDestroyView can remove the same object it registered.
     */
    private val valueListener = object : ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Cleared first so each snapshot fully replaces the list, and entries no longer ACTIVE
            // or deleted drop out.
            schedules.clear()
            dataSnapshot.children
                .forEach {
                    val schedule = it.getValue(Schedule::class.java)
                    if (schedule != null) {
                        if (schedule.status == ScheduleStatus.ACTIVE) {
                            // The snapshot key is stored as the schedule's uid.
                            schedule.uid = it.key
                            schedules.add(schedule)
                        }
                    }
                }
            // Reapplies the current date and tab to the new data.
            filterSchedules(selectedDate ?: Date())
        }

        override fun onCancelled(databaseError: DatabaseError) {
            // Failures are only logged; the list and the loading view stay as they were.
            Log.w(TAG, "loadPost:onCancelled", databaseError.toException())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context as MainSaloonActivity).saloon?.uid?.let { saloonUid = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_schedule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadSchedules()
        // The tabs are added before setupListeners, so selecting the first tab does not fire
        // onTabSelected.
        requireView().findViewById<TabLayout>(R.id.tab).addTab(requireView().findViewById<TabLayout>(R.id.tab).newTab().setText("Meus"))
        requireView().findViewById<TabLayout>(R.id.tab).addTab(requireView().findViewById<TabLayout>(R.id.tab).newTab().setText("Todos"))
        setupListeners()
    }

    /**
     * This listener stays registered, so every later change to this saloon's schedules refilters
     * the list.
     * onDestroyView removes it with the view, and onViewCreated adds it again.
     */
    private fun loadSchedules() {
        // The match on the nested saloon/uid child is done by the query itself, not by
        // onDataChange.
        database?.child("schedules")
            ?.orderByChild("saloon/uid")
            ?.equalTo(saloonUid)
            ?.addValueEventListener(valueListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode && data != null) {
            // Without a "date" extra the default 0 gives the epoch.
            val date = Date(data.getLongExtra("date", 0))
            val name = data.getStringExtra("name")
            requireView().findViewById<AppCompatTextView>(R.id.day_of_weak).setText(name)
            filterSchedules(date)
            // Stored so later data changes and tab switches filter by this date too.
            selectedDate = date
        }
    }

    private fun setupListeners() {
        requireView().findViewById<FloatingActionButton>(R.id.calendar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A date is passed only once one has been picked; otherwise the intent has no
                // "date" extra.
                val intent = Intent(context, CalendarActivity::class.java)
                selectedDate?.let {
                    intent.putExtra("date", it.time)
                }
                // The fragment's own startActivityForResult routes the result back to this
                // fragment's onActivityResult.
                startActivityForResult(intent, requestCode)
                (context as MainSaloonActivity).overridePendingTransition(R.anim.fade_in, R.anim.fade_out_without_move)
            }
        })
        // Acts only when the host has a logged user; the saloon extra is added only if it exists.
        // No result is read back, so the list changes only through valueListener.
        requireView().findViewById<FloatingActionButton>(R.id.add_schedule).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (context as MainSaloonActivity).loggedUser?.let { user ->
                    val intent = Intent(context, AddScheduleUserActivity::class.java)
                    intent.putExtra("user", user)
                    (context as MainSaloonActivity).saloon?.let { saloon ->
                        intent.putExtra("saloon", saloon)
                    }
                    startActivity(intent)
                }
            }
        })

        requireView().findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab is told apart by its text, so changing the "Meus" label changes which
                // branch runs.
                if (tab.text.toString() == "Meus") {
                    onlyMine = true
                    // Without a picked date, today is filtered again.
                    (selectedDate ?: Date()).let {
                        filterSchedules(it)
                    }
                } else {
                    onlyMine = false
                    (selectedDate ?: Date()).let {
                        filterSchedules(it)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Rebuilds the visible list from schedules for the calendar day of date. For example, a date
     * at 14:00 matches a schedule at 09:30 on the same day.
     */
    private fun filterSchedules(date: Date) {

        // Calendar.getInstance uses the default time zone, so "same day" is judged in the device's
        // local zone.
        val calendar = Calendar.getInstance()
        calendar.time = date
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val filtered = ArrayList<Schedule>()
        for (schedule in schedules) {
            // Throws if a schedule has no time.
            val scheduleDate = Date(schedule.time!!)
            val scheduleCalendar = Calendar.getInstance()
            scheduleCalendar.time = scheduleDate
            val scheduleYear = scheduleCalendar.get(Calendar.YEAR)
            val scheduleMonth = scheduleCalendar.get(Calendar.MONTH)
            val scheduleDay = scheduleCalendar.get(Calendar.DAY_OF_MONTH)

            if (scheduleDay == day && scheduleMonth == month && scheduleYear == year) {
                if (onlyMine) {
                    // Only the schedules assigned to the signed-in employee
                    FirebaseAuth.getInstance().currentUser?.let { currentUser ->
                        schedule.employee?.let { employee ->
                            if (employee.uid.equals(currentUser.uid)) {
                                filtered.add(schedule)
                            }
                        }
                    }
                } else {
                    filtered.add(schedule)
                }
            }
        }
        // Ascending by time.
        Collections.sort(filtered, ScheduleTimeComparator())
        // Once the fragment is detached, context or activity is null and nothing on screen is
        // touched.
        context?.let { ctx ->
            activity?.let { activity ->
                adapter = AgendaAdapter(activity, filtered)
                requireView().findViewById<RecyclerView>(R.id.list_schedule).adapter = adapter
                val layoutManager = LinearLayoutManager(ctx)
                requireView().findViewById<RecyclerView>(R.id.list_schedule).layoutManager = layoutManager

                // The loading view is hidden in both branches, so the first filter ends the
                // loading state; an empty result shows nothing_saloon instead of the list.
                if (filtered.size == 0) {
                    requireView().findViewById<RecyclerView>(R.id.list_schedule).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.nothing_saloon).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.list_schedule).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.nothing_saloon).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without a view a change could not be shown; onViewCreated adds the listener again.
        database.child("schedules").removeEventListener(valueListener)
    }

    /**
     * Orders by time ascending; time!! throws if either time is null, and equal times return 0, so
     * Collections.sort, being stable, keeps their order.
     */
    class ScheduleTimeComparator : Comparator<Schedule> {
        override fun compare(scheduleLeft: Schedule, scheduleRight: Schedule): Int {
            return scheduleLeft.time!!.compareTo(scheduleRight.time!!)
        }
    }
}
