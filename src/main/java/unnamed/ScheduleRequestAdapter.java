/*
 * Shows each pending schedule request as a row with time, date, service, duration, client name and
 * photo, plus accept and refuse buttons that write a new status to the Firebase Realtime Database.
 * The adapter holds the caller's list by reference. onCreateViewHolder inflates a row through
 * createHolder, and onBindViewHolder casts the holder and hands it to bindSchedule, which reads
 * schedules.get(position). A click captures the schedule bound to that row and updates
 * schedules/<uid>/status. On success it removes that schedule from the shared list and redraws the
 * whole adapter, so the list's owner sees the same removal.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.garreza.a4one.beauty.models.Client;
import br.com.garreza.a4one.beauty.models.Schedule;
import br.com.garreza.a4one.beauty.models.Service;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Adapter for the schedules awaiting an answer. It shares the caller's list and removes items from
 * it after a successful accept or refuse.
 */
public final class ScheduleRequestAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, as the Glide load scope and to build the result toasts.
     */
    private final Context context;
    /**
     * The caller's list object itself, since the constructor only stores the reference it is
     * given. getItemCount, bindSchedule and the click callbacks all read or change this one list.
     */
    private final ArrayList<Schedule> schedules;

    /**
     * The list must be non-null, because getItemCount calls size on it with no check.
     */
    public ScheduleRequestAdapter(Context context, ArrayList<Schedule> list) {
        super();
        this.context = context;
        this.schedules = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ScheduleViewHolder
        // instances.
        bindSchedule((ScheduleViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed on but not used, so every row uses the same layout.
        return createHolder(parent, viewType);
    }

    public ScheduleViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params from the XML apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_schedule_request, parent, false);
        return new ScheduleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so after a removal and notifyDataSetChanged the row
        // count drops by one.
        return schedules.size();
    }

    /**
     * Fills the row in a fixed order: time and date, then service and duration, then client and
     * photo, then both button listeners. Each part after the time runs only when its own object is
     * non-null.
     */
    public void bindSchedule(final ScheduleViewHolder holder, final int position) {
        // With a null time, no view is filled and no button listener is set for this row.
        final Schedule schedule = schedules.get(position);
        Long time = schedule.getTime();
        if (time != null) {
            long timeMillis = time.longValue();
            Date date = new Date(timeMillis);
            // Shown in Brazil/East whatever the device zone, as the agenda shows the same slot.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Brazil/East"));
            calendar.setTime(date);
            // HH is the 24-hour clock, so an afternoon slot reads like "14:05". The date line
            // below shows day then month, with no year.
            holder.getHourView().setText(DateFormat.format("HH:mm", calendar));
            holder.getDateView().setText(DateFormat.format("dd/MM", calendar));
            Service service = schedule.getService();
            if (service != null) {
                holder.getServiceView().setText(service.getName());
                // Treated as milliseconds, since every conversion below uses
                // TimeUnit.MILLISECONDS.
                Long duration = service.getDuration();
                if (duration != null) {
                    final long durationMillis = duration.longValue();
                    // Durations of an hour or more show hours, plus the leftover minutes when
                    // there are any. For example, 5400000 ms shows "Duração: 01 hora e 30 minutos"
                    // and 7200000 ms shows "02 horas".
                    if (TimeUnit.MILLISECONDS.toHours(durationMillis) > 0L) {
                        // Leftover minutes are the total minutes minus the whole hours in minutes.
                        // For example, 9000000 ms is 150 minutes and 2 hours, so 150 - 120 = 30,
                        // which gives "02 horas e 30 minutos".
                        if (TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMillis)) > 0L) {
                            // Exactly one hour takes the singular "hora". Any other hour count
                            // takes "horas".
                            if (((int)TimeUnit.MILLISECONDS.toHours(durationMillis)) == 1) {
                                // %02d pads to two digits, so one hour and five minutes reads "01
                                // hora e 05 minutos".
                                holder.getDurationView().setText("Duração: " + String.format("%02d hora e %02d minutos", TimeUnit.MILLISECONDS.toHours(durationMillis), TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMillis))));
                            } else {
                                holder.getDurationView().setText("Duração: " + String.format("%02d horas e %02d minutos", TimeUnit.MILLISECONDS.toHours(durationMillis), TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMillis))));
                            }
                        } else {
                            // Reached when the leftover minutes are zero. Seconds are dropped
                            // because toMinutes truncates, so 3630000 ms (60.5 minutes) still
                            // shows "01 hora".
                            if (((int)TimeUnit.MILLISECONDS.toHours(durationMillis)) == 1) {
                                holder.getDurationView().setText("Duração: " + String.format("%02d hora", TimeUnit.MILLISECONDS.toHours(durationMillis)));
                            } else {
                                holder.getDurationView().setText("Duração: " + String.format("%02d horas", TimeUnit.MILLISECONDS.toHours(durationMillis)));
                            }
                        }
                    } else {
                        // Under one hour the hour count is 0, so the remainder is the total
                        // minutes. For example, 2700000 ms shows "45 minutos", and anything under
                        // a minute shows "00 minutos".
                        holder.getDurationView().setText("Duração: " + String.format("%02d minutos", TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMillis))));
                    }
                }
            }
            // The client's name and photo are filled only when a client is present.
            Client client = schedule.getClient();
            if (client != null) {
                holder.getClientView().setText(client.getName());
                // The photo string is passed to Glide as the load source. Empty and null values
                // both get the default_user drawable instead.
                String photo = client.getPhoto();
                if (photo != null) {
                    Object result;
                    // The placeholder path sets a non-null result, so the fallback below does not
                    // run twice.
                    if (photo.length() != 0) {
                        // Glide loads asynchronously into the row's CircleImageView, and result
                        // holds whatever into returns.
                        result = Glide.with(context).load(photo).into(holder.getPhotoEmployeeView());
                    } else {
                        holder.getPhotoEmployeeView().setImageResource(R.drawable.default_user);
                        result = Unit.INSTANCE;
                    }
                    // Falls back to the placeholder image when nothing was loaded.
                    if (result == null) {
                        holder.getPhotoEmployeeView().setImageResource(R.drawable.default_user);
                    }
                } else {
                    // A null photo gets the same placeholder as an empty one.
                    holder.getPhotoEmployeeView().setImageResource(R.drawable.default_user);
                }
            }
            // Setting a listener replaces the one left by the schedule this recycled row showed
            // before, so a click always acts on the schedule bound last.
            holder.getAcceptButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String uid = schedule.getUid();
                    // Without a uid there is no record to update, so the click does nothing.
                    if (uid != null) {
                        // Only the status key is sent, so the record's other fields are not
                        // included in the update.
                        Map<String, Object> childUpdates = new HashMap<>();
                        // The status value is taken from ScheduleStatus, the same source the list
                        // fragment compares against when it keeps pending schedules.
                        childUpdates.put("status", ScheduleStatus.INSTANCE.getAccepted());
                        // Writes under schedules/<uid>. The callback runs once, on the main
                        // thread, when the write either completes or fails.
                        FirebaseDatabase.getInstance().getReference().child("schedules").child(uid).updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(Task<Void> task) {
                                // The toast and the removal happen only after the database
                                // confirms the write, so the row stays visible until then.
                                if (task.isSuccessful()) {
                                    Toast toast = Toast.makeText(context, "Aceito com sucesso", Toast.LENGTH_SHORT);
                                    toast.show();
                                    // Removal is by object equality from the shared list, then the
                                    // whole list is redrawn. On failure the list is left as it
                                    // was.
                                    schedules.remove(schedule);
                                    notifyDataSetChanged();
                                } else {
                                    Toast toast = Toast.makeText(context, "Ocorreu um erro inesperado, tente novamente", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        });
                    }
                }
            });
            // Mirrors the accept listener. The same captured schedule and uid rules apply.
            holder.getRefuseButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String uid = schedule.getUid();
                    // Same steps as accept, except the status written is the refused value.
                    if (uid != null) {
                        Map<String, Object> childUpdates = new HashMap<>();
                        // Once the status is no longer pending, the list fragment's listener also
                        // skips this schedule on its next data change.
                        childUpdates.put("status", ScheduleStatus.INSTANCE.getRefused());
                        FirebaseDatabase.getInstance().getReference().child("schedules").child(uid).updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Toast toast;
                                if (task.isSuccessful()) {
                                    toast = Toast.makeText(context, "Recusado com sucesso", Toast.LENGTH_SHORT);
                                    toast.show();
                                    // Rows after the removed one shift up a position.
                                    // notifyDataSetChanged rebinds them all, so each button is
                                    // wired to its new schedule again.
                                    schedules.remove(schedule);
                                    notifyDataSetChanged();
                                } else {
                                    toast = Toast.makeText(context, "Ocorreu um erro inesperado, tente novamente", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Holds the row views, looked up once when the holder is created.
     */
    public static final class ScheduleViewHolder extends RecyclerView.ViewHolder {

        /**
         * All eight views are set once in the constructor and never reassigned.
         */
        private final AppCompatButton acceptButton;
        private final AppCompatTextView clientView;
        private final AppCompatButton refuseButton;
        private final AppCompatTextView serviceView;
        private final CircleImageView photoEmployeeView;
        private final AppCompatTextView durationView;
        private final AppCompatTextView hourView;
        private final AppCompatTextView dateView;

        /**
         * Each lookup is cast to the widget type the adapter expects. The item_schedule_request
         * layout must hold these ids with matching types, or the cast throws a ClassCastException.
         */
        public ScheduleViewHolder(View itemView) {
            super(itemView);
            this.dateView = ((AppCompatTextView)itemView.findViewById(R.id.date_schedule));
            this.hourView = ((AppCompatTextView)itemView.findViewById(R.id.hour));
            this.serviceView = ((AppCompatTextView)itemView.findViewById(R.id.service));
            this.clientView = ((AppCompatTextView)itemView.findViewById(R.id.client));
            this.durationView = ((AppCompatTextView)itemView.findViewById(R.id.duration));
            // bindSchedule fills this view with the client's photo.
            this.photoEmployeeView = ((CircleImageView)itemView.findViewById(R.id.photo_employee));
            this.acceptButton = ((AppCompatButton)itemView.findViewById(R.id.accept));
            this.refuseButton = ((AppCompatButton)itemView.findViewById(R.id.refuse));
        }

        public final AppCompatButton getAcceptButton() {
            return this.acceptButton;
        }

        public final AppCompatTextView getClientView() {
            return this.clientView;
        }

        public final AppCompatTextView getDateView() {
            return this.dateView;
        }

        public final AppCompatTextView getDurationView() {
            return this.durationView;
        }

        public final AppCompatTextView getHourView() {
            return this.hourView;
        }

        public final CircleImageView getPhotoEmployeeView() {
            return this.photoEmployeeView;
        }

        public final AppCompatButton getRefuseButton() {
            return this.refuseButton;
        }

        public final AppCompatTextView getServiceView() {
            return this.serviceView;
        }

    }
}
