/*
 * Shows the signed-in employee's schedules for one calendar day, starting with today. onCreate
 * wires the calendar and back buttons, then loadSchedules reads once every schedule whose
 * employee/uid equals the current user's uid and keeps those with the visible status. It then
 * filters them for the current date. Picking a day in CalendarActivity returns a timestamp and a
 * weekday name: the name goes into the header, and the stored schedules are filtered again for
 * that day with no new read. selectedDate sends the last chosen day back to CalendarActivity the
 * next time it opens.
 */
package br.com.garreza.a4one.beauty.controller.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import br.com.garreza.a4one.beauty.models.Schedule;
import br.com.garreza.a4one.beauty.models.User;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import unnamed.AgendaAdapter;
import br.com.garreza.a4one.beauty.R;
import unnamed.ScheduleStatus;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import kotlin.text.StringsKt;
import android.support.v7.app.AppCompatActivity;

public final class SchedulesUserActivity extends AppCompatActivity {

    /**
     * Tags the CalendarActivity request; onActivityResult accepts only replies with this code.
     */
    private final int requestCode = 1;

    /**
     * Null until the first load finishes. While it is null, the calendar opens without a "date"
     * extra.
     */
    private Date selectedDate;

    /**
     * Root reference of the database; the schedules query starts from its "schedules" child.
     */
    private final DatabaseReference database = FirebaseDatabase.getInstance().getReference();

    /**
     * Holds every visible schedule of this employee. Filtering builds new lists from it and never
     * changes it.
     */
    private final ArrayList<Schedule> schedules = new ArrayList<>();

    /**
     * Replaced by a new adapter on every filter instead of being updated.
     */
    private AgendaAdapter scheduleAdapter;

    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_schedules_user);
        setupListeners();
        // Listeners are set first, so the buttons work while the read is still pending.
        loadSchedules();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadSchedules() {
        // Cleared before the read, so the list holds the results of only one load.
        this.schedules.clear();
        if (database != null) {
            ValueEventListener scheduleListener = new ValueEventListener(){

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for(DataSnapshot postSnapshot: dataSnapshot.getChildren()){
                        Schedule schedule = postSnapshot.getValue(Schedule.class);
                        // Only schedules whose status matches ScheduleStatus's visible status are
                        // kept. The snapshot key is copied into each kept schedule's uid.
                        if(schedule != null && schedule.getStatus() == ScheduleStatus.Companion.getVisibleStatus()){
                            schedule.setUid(postSnapshot.getKey());
                            SchedulesUserActivity.getSchedules(SchedulesUserActivity.this).add(schedule);
                        }
                    }
                    // After the load, today's schedules are shown first, and then today is
                    // recorded as the selected date for the calendar button.
                    SchedulesUserActivity.loadSchedulesForDate(SchedulesUserActivity.this, new Date());
                    SchedulesUserActivity.setSelectedDate(SchedulesUserActivity.this, new Date());
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
                    // Hides the loading view so it does not stay up after a failed read; the toast
                    // tells the user to try again.
                    findCachedViewById(R.id.loading).setVisibility(View.GONE);
                    Toast.makeText(SchedulesUserActivity.this, "Ocorreu um erro inesperado, tente novamente", Toast.LENGTH_SHORT).show();
                }
            };

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // With no signed-in user no query starts, so the schedules list is never filled.
            if(user != null) {
                // orderByChild with equalTo fetches only the schedules whose nested employee/uid
                // equals this user's uid, in a single read.
                database.child("schedules").orderByChild("employee/uid").equalTo(user.getUid()).addListenerForSingleValueEvent(scheduleListener);
            }
        }
    }

    private void setupListeners() {
        this.findCachedViewById(R.id.calendar).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent(SchedulesUserActivity.this, CalendarActivity.class);
                Date date = SchedulesUserActivity.getSelectedDate(SchedulesUserActivity.this);
                if(date != null) {
                    // Sends the current day as epoch milliseconds so the calendar can open on it.
                    intent.putExtra("date", date.getTime());
                }

                startActivityForResult(intent, SchedulesUserActivity.getRequestCode(SchedulesUserActivity.this));
                // Swaps the default transition for a fade.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out_without_move);
            }
        });
        this.findCachedViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == this.requestCode) {
            if(data != null) {
                // A missing "date" extra gives 0, the epoch start, and the filter then looks for
                // schedules on that day.
                long timestamp = data.getLongExtra("date", 0L);
                Date date = new Date(timestamp);
                String weekDayName = data.getStringExtra("name");
                ((AppCompatTextView)this.findCachedViewById(R.id.day_of_weak)).setText(weekDayName);
                // The list is filtered before selectedDate changes; both use the same date.
                this.filterSchedulesByDate(date);
                this.selectedDate = date;
            }
        }

    }

    /**
     * Rebuilds the adapter from the schedules that fall on date's calendar day in the default time
     * zone. A schedule is kept only when StringsKt.equals accepts its employee uid against the signed-in
     * user's id. The kept schedules are sorted by ScheduleComparator.
     */
    private void filterSchedulesByDate(Date date) {
        // Calendar.getInstance uses the default time zone and locale, so "same day" means the same
        // local day.
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(date);
        // MONTH is zero-based, so March is 2.
        int year = calendarDate.get(Calendar.YEAR);
        int month = calendarDate.get(Calendar.MONTH);
        int day = calendarDate.get(Calendar.DAY_OF_MONTH);
        ArrayList<Schedule> selectedSchedules = new ArrayList<>();

        for (Schedule schedule : schedules) {
            // Each schedule needs a non-null time, since the Date constructor unboxes it.
            Long time = schedule.getTime();

            Date scheduleDate = new Date(time);
            Calendar calendarSchedule = Calendar.getInstance();
            calendarSchedule.setTime(scheduleDate);
            int scheduleYear = calendarSchedule.get(Calendar.YEAR);
            int scheduleMonth = calendarSchedule.get(Calendar.MONTH);
            int scheduleDay = calendarSchedule.get(Calendar.DAY_OF_MONTH);

            // Year, month and day are compared separately, so times of 08:00 and 23:59 on the same
            // local day both match, while 00:00 belongs to the next day.
            if(scheduleDay == day && scheduleMonth == month && scheduleYear == year){
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if(user != null) {
                    User employee = schedule.getEmployee();
                    // The false argument makes the uid comparison case-sensitive.
                    if (employee != null && StringsKt.equals(employee.getUid(), user.getUid(), false)) {
                        selectedSchedules.add(schedule);
                    }
                }
            }

        }

            // Sorts the day's schedules by ascending time before display.
            Collections.sort(selectedSchedules, new ScheduleComparator());
            Context context = this;
            // A fresh adapter receives only the filtered list, so the full schedules list stays
            // untouched.
            this.scheduleAdapter = new AgendaAdapter(context, selectedSchedules);
            ((RecyclerView)this.findCachedViewById(R.id.list_schedule)).setAdapter(this.scheduleAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            ((RecyclerView)this.findCachedViewById(R.id.list_schedule)).setLayoutManager(layoutManager);
            // The loading view is hidden either way, and
            // the empty message replaces the list when no schedule matches.
            if(selectedSchedules.size() == 0) {
                // No match: the list is hidden and the empty message shown.
                findCachedViewById(R.id.list_schedule).setVisibility(View.GONE);
                findCachedViewById(R.id.nothing_saloon).setVisibility(View.VISIBLE);
                findCachedViewById(R.id.loading).setVisibility(View.GONE);
            } else {
                // Matches found: the list is shown and the empty message hidden.
                findCachedViewById(R.id.list_schedule).setVisibility(View.VISIBLE);
                findCachedViewById(R.id.nothing_saloon).setVisibility(View.GONE);
                findCachedViewById(R.id.loading).setVisibility(View.GONE);
            }


    }


    /**
     * Same lazy id-to-view cache as the other screens. A cached null reads as a miss, so a missing
     * view is looked up again on each call.
     */
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        Object cachedView = this.viewCache.get(id);
        View view;
        if(cachedView == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        } else {
            view = (View)cachedView;
        }

        return view;
    }

    /**
     * These static accessors give the anonymous listeners access to private members.
     */
    public static final ArrayList<Schedule> getSchedules(SchedulesUserActivity activity) {
        return activity.schedules;
    }

    /**
     * Used by the load callback to show a given day, for example today.
     */
    public static final void loadSchedulesForDate(SchedulesUserActivity activity, Date date) {
        activity.filterSchedulesByDate(date);
    }

    public static final Date getSelectedDate(SchedulesUserActivity activity) {
        return activity.selectedDate;
    }

    public static final void setSelectedDate(SchedulesUserActivity activity, Date selectedDate) {
        activity.selectedDate = selectedDate;
    }

    public static final int getRequestCode(SchedulesUserActivity activity) {
        return activity.requestCode;
    }
}
