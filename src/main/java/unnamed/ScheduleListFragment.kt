/*
 * Shows the signed-in client's upcoming schedules from the Firebase Realtime Database, sorted by
 * time. The listener is added in onStart and removed in onStop, and every data change rebuilds the
 * whole list. Saloon names are copied from the list that MainClientActivity already holds.
 */
package unnamed

import android.content.ContentValues.TAG
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.garreza.a4one.beauty.controller.client.MainClientActivity
import br.com.garreza.a4one.beauty.models.Schedule

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlinx.android.synthetic.main.fragment_schedule_list.*

import java.util.Collections
import java.util.Date

class ScheduleListFragment : Fragment() {

  private val database = FirebaseDatabase.getInstance().getReference()
  private var adapter: ClientScheduleAdapter? = null
  private val schedules = arrayListOf<Schedule>()
  // The listener the current start added, removed again in onStop.
  private var scheduleListener: ValueEventListener? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_schedule_list, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initPlaceholder()
  }

  override fun onStart() {
    super.onStart()
    loadSchedules()
  }

  override fun onStop() {
    super.onStop()
    // onStart adds a new listener, so this one stops here.
    scheduleListener?.let { database.child("schedules").removeEventListener(it) }
  }

  private fun loadSchedules() {
    // Empties the list at once, so stale entries are not shown while the new listener waits for
    // data.
    schedules.clear()
    if (database != null) {
      val scheduleListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
          // Each value event delivers the whole matching set, so the list is rebuilt rather than
          // appended to.
          schedules.clear()
          for (postSnapshot in dataSnapshot.getChildren()) {
            val schedule = postSnapshot.getValue(Schedule::class.java)

            if (schedule != null) {
              schedule.uid = postSnapshot.getKey()
              // While the fragment is detached (no context), schedules from this event are
              // dropped.
              context?.let {
                // Take the saloon names from the list already loaded by the activity
                for (saloon in (it as MainClientActivity).saloons) {
                  // Linear scan over every saloon for each schedule; the last saloon whose uid
                  // matches sets the name.
                  schedule.saloon?.let { scheduleSaloon ->
                    if (scheduleSaloon.uid.equals(saloon.uid))
                      scheduleSaloon.name = saloon.name
                  }
                }
                val time = schedule.time
                // Keeps only times later than now in epoch milliseconds and drops schedules with
                // no time, which the comparator's non-null assertions depend on.
                if (time != null && time > Date().time)
                  schedules.add(schedule)
              }
            }
          }
          populateList()
        }

        override fun onCancelled(databaseError: DatabaseError) {
          Log.w(TAG, "loadPost:onCancelled", databaseError.toException())
        }
      }

      // With no signed-in user, no listener is added and the loading view stays as it is.
      FirebaseAuth.getInstance().currentUser?.let {
        database.child("schedules").orderByChild("client/uid").equalTo(it.uid).addValueEventListener(scheduleListener)
        // Stored so onStop can remove the listener.
        this.scheduleListener = scheduleListener
      }
    }
  }

  private fun populateList() {
    // Ascending by time, so the soonest schedule comes first.
    Collections.sort(schedules, ScheduleTimeComparator())
    context?.let {
      try {
        adapter = ClientScheduleAdapter(it, schedules)
        list_schedule.adapter = adapter
        val layoutManager = LinearLayoutManager(it)
        list_schedule.layoutManager = layoutManager

        if (schedules.size == 0) {
          list_schedule.visibility = View.GONE
          nothing_user.visibility = View.VISIBLE
          loading.visibility = View.GONE
        } else {
          list_schedule.visibility = View.VISIBLE
          nothing_user.visibility = View.GONE
          loading.visibility = View.GONE
        }
      } catch (e: java.lang.NullPointerException) {
        //do nothing
      }
    }

    adapter?.notifyDataSetChanged()
  }

  /**
   * Orders by time alone. Schedules with equal times compare as 0, so their relative order is
   * whatever the sort leaves.
   */
  class ScheduleTimeComparator : Comparator<Schedule> {
    override fun compare(schedule1: Schedule, schedule2: Schedule): Int {
      return schedule1.time!!.compareTo(schedule2.time!!)
    }
  }

  private fun initPlaceholder() {
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
