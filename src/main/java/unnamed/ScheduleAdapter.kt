/*
 * Supplies a list or grid widget with one row per Schedule, showing its time as a 24-hour "HH:mm"
 * label. Each getView call inflates holder_schedule_time and formats that entry's time.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import br.com.garreza.a4one.beauty.models.Schedule
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class ScheduleAdapter(private val context: Context, private val scheduleList: ArrayList<Schedule>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val schedule = scheduleList[position]
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.holder_schedule_time, parent, false)

        val timeView = view.findViewById<AppCompatTextView>(R.id.time)

        // time is read as milliseconds since the epoch; a null time throws here.
        val date: Date = Date(schedule.time!!)
        val format = SimpleDateFormat("HH:mm")

        // Fixing the zone means a slot shows the same wall-clock time whatever the device's own
        // time zone is.
        format.timeZone = TimeZone.getTimeZone("Brazil/East")

        timeView.text = format.format(date)

        return view
    }

    override fun getItem(position: Int): Any = scheduleList[position]

    override fun getItemId(position: Int): Long = 0

    override fun getCount(): Int = scheduleList.size
}
