/*
 * Turns a client's schedules into list rows. onCreateViewHolder inflates item_schedule, and
 * ScheduleViewHolder looks up its views once. onBindViewHolder then fills them from list[position]
 * and sets a click that opens ScheduleDetailsActivity with that schedule's fields as extras. The
 * adapter holds only the context and the list reference it was given, without copying the list.
 * getItemCount and every bind therefore see whatever that list holds at the moment they run.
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
import org.jetbrains.anko.textColorResource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * context is used three ways: to inflate rows, as Glide's context, and to start
 * ScheduleDetailsActivity.
 */
class ClientScheduleAdapter(private val context: Context, private val list:ArrayList<Schedule>):
        RecyclerView.Adapter<ClientScheduleAdapter.ScheduleViewHolder>(){

    /**
     * Looks up each view once per inflated row; the item_schedule layout must give these ids these
     * exact view types, or the casts throw.
     */
    class ScheduleViewHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        val dateView = itemView.findViewById(R.id.date_schedule) as AppCompatTextView
        val hourView = itemView.findViewById(R.id.hour) as AppCompatTextView
        val serviceView = itemView.findViewById(R.id.service) as AppCompatTextView
        val employeeView = itemView.findViewById(R.id.employee) as AppCompatTextView
        val saloonView = itemView.findViewById(R.id.saloon) as AppCompatTextView
        val photoEmployeeView = itemView.findViewById(R.id.photo_employee) as CircleImageView
        val statusView = itemView.findViewById(R.id.status) as AppCompatTextView
    }

    /**
     * The count comes straight from the shared list, so RecyclerView learns of a new size only
     * when it asks again, as after one of the adapter's notify calls.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, but parent still
        // supplies the layout params.
        val view:View = LayoutInflater.from(context).inflate(R.layout.item_schedule,parent,false)
        return ScheduleViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int){

        val schedule = list[position]
        // time is epoch milliseconds, and rows with a null time bind nothing. Both formats use
        // Brazil/East whatever the device zone, so 0 shows as 31/12 and 21:00 (UTC−3).
        schedule.time?.let {
            val date = Date(it)
            // Both formats are built on every bind. dd/MM has no year, so the same day a year
            // apart prints alike, and HH is the 24-hour clock, so a 1 p.m. booking prints 13:00.
            val dateFormat = SimpleDateFormat("dd/MM")
            val hourFormat = SimpleDateFormat("HH:mm")
            dateFormat.timeZone = TimeZone.getTimeZone("Brazil/East")
            hourFormat.timeZone = TimeZone.getTimeZone("Brazil/East")
            holder.hourView.text = hourFormat.format(date)
            holder.dateView.text = dateFormat.format(date)

            // Inside this let, it is the service and shadows the time; each nested let below
            // rebinds it the same way to its own value.
            schedule.service?.let {
                holder.serviceView.text = it.name
            }
            // Each known status sets a colour and a label together, so the two stay matched.
            schedule.status.let {
                // Kotlin's == calls equals, so a status matches when it equals one of these values
                // even if it is a different instance.
                if (it==ScheduleStatus.WAITING){
                    holder.statusView.textColorResource = R.color.status_yellow
                    holder.statusView.text = "Aguardando confirmação"
                }
                else if (it==ScheduleStatus.CONFIRMED){
                    holder.statusView.textColorResource = R.color.status_green
                    holder.statusView.text = "Horário confirmado"
                }
                else if (it==ScheduleStatus.REFUSED){
                    holder.statusView.textColorResource = R.color.status_red
                    holder.statusView.text = "Horário recusado"
                }
                else if (it==ScheduleStatus.cancelledByClient() || it==ScheduleStatus.cancelledByEmployee()){
                    holder.statusView.textColorResource = R.color.status_red
                    holder.statusView.text = "Horário desmarcado"
                }
                else holder.statusView.text = ""
            }
            schedule.employee?.let {
                holder.employeeView.text = it.first_name
                // A photo that is null or empty falls back to default_user; only a non-empty URL
                // goes to Glide.
                it.photo?.let {
                    // The if/else is this let's result and is never null, because Glide's into
                    // returns a target and the else block yields Unit. The ?: run branch therefore
                    // runs only when photo itself is null.
                    if(it.isNotEmpty())Glide.with(context).load(it).into(holder.photoEmployeeView)
                    else { holder.photoEmployeeView.imageResource = R.drawable.default_user }
                }?: run { holder.photoEmployeeView.imageResource = R.drawable.default_user }

            }
            // A null saloon or a null name leaves saloonView untouched by this bind.
            schedule.saloon?.let {
                it.name?.let {
                    holder.saloonView.text = it
                }
            }

            // The extra keys and the type flag are what the details screen gets. time and
            // create_time are only added when non-null, and create_time travels under the key
            // "date".
            holder.itemView.bindClickHandler{
                val intent = Intent(context,ScheduleDetailsActivity::class.java)
                // uid goes in even when null, and the details screen then reads null for it.
                intent.putExtra("uid",schedule.uid)
                // Inside this let, it is a non-null Long, so the long overload of putExtra is the
                // one used.
                schedule.time?.let {
                    intent.putExtra("time",it)
                }
                schedule.create_time?.let {
                    intent.putExtra("date",it)
                }
                intent.putExtra("service",schedule.service)
                intent.putExtra("employee",schedule.employee)
                intent.putExtra("client",schedule.client)
                // 1 marks the opening from this list; AgendaAdapter sends 0.
                intent.putExtra("type",1)
                context.startActivity(intent)
            }
        }


    }
}
