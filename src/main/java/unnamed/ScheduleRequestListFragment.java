/*
 * Lists the schedules in the Realtime Database whose employee/uid equals the signed-in user's uid,
 * keeps the future pending ones, sorts them by create_time and hands them to a
 * ScheduleRequestAdapter. onResume clears the list and registers the listener, and each data
 * change refills the list and calls setupList. setupList builds a fresh adapter and switches
 * between the list, the empty-state view and the loading view. onPause removes the listener. The
 * adapter shares this fragment's list, so rows it removes after accept or refuse disappear here
 * too, until the next data change refills it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.garreza.a4one.beauty.models.Schedule;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Lists the signed-in user's future pending schedules and shows an empty-state view when there are
 * none.
 */
public final class ScheduleRequestListFragment extends Fragment {
    /**
     * A root reference taken when the fragment is constructed and used to build the query and to
     * remove the listener.
     */
    private final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    private ScheduleRequestAdapter adapter;
    /**
     * One list for the fragment's whole life. Every adapter built in setupList receives this same
     * object.
     */
    private final ArrayList<Schedule> schedules = new ArrayList<>();
    /**
     * A single listener instance, so the object passed to addValueEventListener is the same one
     * later passed to removeEventListener.
     */
    private final ScheduleValueListener valueListener = new ScheduleValueListener();

    /**
     * Created lazily on the first findCachedViewById call.
     */
    private HashMap<Integer, View> viewCache;

    // Keeps only future schedules that are still pending.
    private class ScheduleValueListener implements ValueEventListener {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Each call brings the whole result again, so the list is refilled from empty.
            schedules.clear();
            // One child for each schedule matching the employee query.
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                // A child that cannot be turned into a Schedule yields null here and is skipped.
                Schedule schedule = child.getValue(Schedule.class);
                if (schedule != null) {
                    // The snapshot key becomes the uid that the adapter's accept and refuse use to
                    // address the record.
                    schedule.setUid(child.getKey());
                    Long time = schedule.getTime();
                    // Only schedules with a time after now and a pending status are added. The
                    // rest are skipped.
                    if (time != null && time > new Date().getTime() && schedule.getStatus() == ScheduleStatus.INSTANCE.getPending()) {
                        schedules.add(schedule);
                    }
                }
            }
            // Called even when nothing matched, so the empty-state view is shown for an empty
            // result.
            setupList();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Only logs the error. The list and the views are not changed.
            Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide list_schedule, no_waiting and loading, which setupList looks up.
        return inflater.inflate(R.layout.fragment_schedule_list2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        // Clears the list before registering the listener, which adds its matches to this same
        // list.
        this.schedules.clear();
        if (this.database != null) {
            // With no signed-in user or no uid, no listener is added and setupList never runs.
            FirebaseUser authUser = FirebaseAuth.getInstance().getCurrentUser();
            if (authUser != null) {
                String uid = authUser.getUid();
                if (uid != null) {
                    // Orders the schedules by the nested employee/uid field and keeps those equal
                    // to this user's uid. The listener fires once with the current data and again
                    // on every change.
                    this.database.child("schedules").orderByChild("employee/uid").equalTo(uid).addValueEventListener(this.valueListener);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume adds the listener again, so it is removed here to keep a single registration.
        this.database.child("schedules").removeEventListener(this.valueListener);
    }

    private final void setupList() {
        // Sorted by create_time ascending. Every schedule must have a non-null create_time, or the
        // comparator throws.
        Collections.sort(this.schedules, new ScheduleCreateTimeComparator());
        // getContext is null when the fragment is detached. In that case no adapter is built, and
        // only a previous adapter, if any, is notified below.
        Context context = getContext();
        if (context != null) {
            try {
                // A new adapter is created on each call, sharing this fragment's list.
                this.adapter = new ScheduleRequestAdapter(context, this.schedules);
                ((RecyclerView) findCachedViewById(R.id.list_schedule)).setAdapter(this.adapter);
                // A new layout manager is also set on each call, together with the new adapter.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                ((RecyclerView) findCachedViewById(R.id.list_schedule)).setLayoutManager(linearLayoutManager);
                // The loading view is hidden in both cases.
                if (this.schedules.size() == 0) {
                    findCachedViewById(R.id.list_schedule).setVisibility(View.GONE);
                    findCachedViewById(R.id.no_waiting).setVisibility(View.VISIBLE);
                    findCachedViewById(R.id.loading).setVisibility(View.GONE);
                } else {
                    findCachedViewById(R.id.list_schedule).setVisibility(View.VISIBLE);
                    findCachedViewById(R.id.no_waiting).setVisibility(View.GONE);
                    findCachedViewById(R.id.loading).setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
            }
        }
        // Notifies the adapter just built or, if no context was available, the one from an earlier
        // call.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private final void initViews() {
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Caches lookups by id. A null result is stored, but because get returns null it is looked up
     * again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A cached view is returned without checking getView again. onDestroyView clears the cache
        // so stale views are not reused.
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // Stored even when null, as the doc comment above notes.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared so views from a destroyed hierarchy are not returned later.
        clearViewCache();
    }

    /**
     * Orders schedules by create_time ascending. For example, create_time values of 1000 and 2000
     * compare as negative, so the 1000 schedule comes first.
     */
    public static final class ScheduleCreateTimeComparator implements Comparator<Schedule> {
        @Override
        public int compare(Schedule schedule1, Schedule schedule2) {
            // Delegates to compareByCreateTime, so both calls give the same result.
            return compareByCreateTime(schedule1, schedule2);
        }

        public int compareByCreateTime(Schedule schedule1, Schedule schedule2) {
            Long createTime1 = schedule1.getCreate_time();
            long millis1 = createTime1.longValue();
            Long createTime2 = schedule2.getCreate_time();
            // Long.compare returns the sign directly without subtracting, so large millisecond
            // values cannot overflow into the wrong order.
            return Long.compare(millis1, createTime2.longValue());
        }
    }
}
