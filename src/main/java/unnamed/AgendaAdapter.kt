/*
 * Shows a list of Schedule entries in a RecyclerView, one item_adm_agenda row per entry, and opens
 * ScheduleDetailsActivity when a row is tapped. onCreateViewHolder inflates a row and wraps it in
 * AgendaViewHolder, which looks up its six views once. onBindViewHolder then fills those views
 * from the list entry at the given position. The list passed in by the caller is read directly, so
 * its current size and contents decide what is shown.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.garreza.a4one.beauty.controller.user.ScheduleDetailsActivity
import br.com.garreza.a4one.beauty.models.Schedule
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.imageResource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class AgendaAdapter(private val context: Context, private val list:ArrayList<Schedule>):RecyclerView.Adapter<AgendaAdapter.AgendaViewHolder>(){

    /**
     * Each findViewById lookup runs once per holder and the result is cast; a row layout whose ids
     * point at other view types would throw here.
     */
    class AgendaViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val hourView = itemView.findViewById(R.id.hour) as AppCompatTextView
        val serviceView = itemView.findViewById(R.id.service) as AppCompatTextView
        val employeeView = itemView.findViewById(R.id.employee) as AppCompatTextView
        val clientView = itemView.findViewById(R.id.client) as AppCompatTextView
        val photoEmployeeView = itemView.findViewById(R.id.photo_employee) as CircleImageView
        val photoClientView = itemView.findViewById(R.id.photo_client) as CircleImageView

    }


    override fun getItemCount(): Int {
        return list.size

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgendaViewHolder {
        val view:View = LayoutInflater.from(context).inflate(R.layout.item_adm_agenda,parent,false)
        return AgendaViewHolder(view)
    }

    override fun onBindViewHolder(holder: AgendaViewHolder, position: Int){

        val schedule = list[position]
        schedule.time.let {
            // A schedule time is required: a null time fails at the !!, so nothing below in this
            // row gets bound.
            val date = Date(it!!)
            // The pattern gives a 24-hour clock, so a 2:05 pm time shows as 14:05, and the fixed
            // zone keeps that hour the same on every device.
            val dateFormat = SimpleDateFormat("HH:mm")
            dateFormat.timeZone = TimeZone.getTimeZone("Brazil/East")
            holder.hourView.text = dateFormat.format(date)
            schedule.service?.let {
                holder.serviceView.text = it.name
            }
            schedule.employee?.let {
                holder.employeeView.text = it.first_name
                it.photo?.let {
                    // A non-empty photo string is loaded by Glide; an empty or null photo shows
                    // the default_user drawable instead.
                    if (it.isNotEmpty())Glide.with(context).load(it).into(holder.photoEmployeeView)
                    else { holder.photoEmployeeView.imageResource = R.drawable.default_user }
                }?: run { holder.photoEmployeeView.imageResource = R.drawable.default_user }
            }
            schedule.client?.let {
                holder.clientView.text = it.name
                it.photo?.let {
                    // The client photo follows the same fallback rule as the employee photo.
                    if (it.isNotEmpty())Glide.with(context).load(it).into(holder.photoClientView)
                    else { holder.photoClientView.imageResource = R.drawable.default_user }
                }?: run { holder.photoClientView.imageResource = R.drawable.default_user }
            }

            // These extras match ClientScheduleAdapter's click, except type is 0 here so the details
            // screen can tell the callers apart.
            holder.itemView.bindClickHandler{
                val intent = Intent(context,ScheduleDetailsActivity::class.java)
                intent.putExtra("uid",schedule.uid)
                schedule.time?.let {
                    intent.putExtra("time",it)
                }
                // create_time is sent under the "date" key, and like time it is only added when
                // present.
                schedule.create_time?.let {
                    intent.putExtra("date",it)
                }
                intent.putExtra("service",schedule.service)
                intent.putExtra("employee",schedule.employee)
                intent.putExtra("client",schedule.client)
                intent.putExtra("type",0)
                context.startActivity(intent)
            }
        }

    }
}
