/*
 * Lists the signed-in client's upcoming schedules. Each onResume runs loadSchedules, which reads
 * the schedules whose client/uid equals the current user's uid. It keeps those with a time after
 * the moment of the callback and hands them to populateList. populateList sorts them by time with
 * ScheduleTimeComparator, builds a fresh ClientScheduleAdapter over the shared schedules list, and
 * switches between the list and the empty view.
 */
package br.com.garreza.a4one.beauty.controller.client;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import br.com.garreza.a4one.beauty.models.Schedule;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.auth.FirebaseUser;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ClientScheduleAdapter;
import br.com.garreza.a4one.beauty.R;
import com.google.firebase.database.ValueEventListener;

public final class SchedulesClientActivity extends AppCompatActivity {

    /**
     * Map from view id to View, filled lazily by findCachedViewById.
     */
    private HashMap viewCache;

    private final DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();

    /**
     * Shared by loadSchedules and the adapter; it is cleared and refilled on every load.
     */
    private final ArrayList<Schedule> schedules = new ArrayList<>();

    /**
     * Replaced with a new adapter each time populateList runs.
     */
    private ClientScheduleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_schedules_client);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the user returns from another screen.
        loadSchedules();
    }

    private void loadSchedules() {
        schedules.clear();
        if (databaseRef == null) {
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user no query is made and the views are left as they are.
        if (user == null) {
            return;
        }
        // Loads the current client's schedules that are still in the future
        databaseRef
                .child("schedules")
                .orderByChild("client/uid")
                .equalTo(user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                        // Cleared again here, as two resumes may both be answered after the clear above.
                        schedules.clear();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Schedule schedule = child.getValue(Schedule.class);
                            if (schedule == null) continue;
                            schedule.setUid(child.getKey());
                            Long time = schedule.getTime();

                            // Only strictly future times pass; a schedule whose time is missing,
                            // equals now or lies in the past is dropped.
                            if (time != null && time > new Date().getTime()) {
                                schedules.add(schedule);
                            }
                        }
                        populateList();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                        Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
                        findCachedViewById(R.id.loading).setVisibility(View.GONE);
                        Toast.makeText(SchedulesClientActivity.this, "Ocorreu um erro inesperado, tente novamente", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void populateList() {
        // Sorted ascending by time before the adapter is built. Every schedule kept by
        // loadSchedules has a non-null time, so the comparator's null check does not fire.
        Collections.sort(schedules, new ScheduleTimeComparator());
        try {
            this.adapter = new ClientScheduleAdapter(this, schedules);
            ((RecyclerView) findCachedViewById(R.id.list_schedule)).setAdapter(this.adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            ((RecyclerView) findCachedViewById(R.id.list_schedule)).setLayoutManager(linearLayoutManager);
            // An empty result shows the nothing_user view instead of the list; both branches hide
            // the loading view.
            if (schedules.size() == 0) {
                findCachedViewById(R.id.list_schedule).setVisibility(View.GONE);
                findCachedViewById(R.id.nothing_user).setVisibility(View.VISIBLE);
                findCachedViewById(R.id.loading).setVisibility(View.GONE);
            } else {
                findCachedViewById(R.id.list_schedule).setVisibility(View.VISIBLE);
                findCachedViewById(R.id.nothing_user).setVisibility(View.GONE);
                findCachedViewById(R.id.loading).setVisibility(View.GONE);
            }
        } catch (NullPointerException ignored) {
            // views may be gone when the data arrives late
        }
        // Runs outside the try, so it also runs after a caught exception whenever an adapter from
        // this or an earlier call exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
    }

    /**
     * Caches each lookup by id; a null result is looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }


}
