/*
 * Home screen of the client app. onCreate registers two live Firebase listeners, one on saloons
 * and one on clients/<uid>, and onDestroy removes them. Each saloons snapshot rebuilds the saloon
 * list from the entries that offer services, then installs the bottom-navigation listener and
 * selects home. The navigation listener swaps fragments in the frame, choosing the slide direction
 * from the tab recorded in selectedMenuId, and stores the shown fragment in currentFragment, which
 * onBackPressed checks. The client and the saloon list are exposed through getters.
 */
package br.com.garreza.a4one.beauty.controller.client;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import br.com.garreza.a4one.beauty.models.Client;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.Service;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.ClientProfileFragment;
import br.com.garreza.a4one.beauty.R;
import unnamed.SaloonListFragment;
import unnamed.ScheduleListFragment;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import kotlin.jvm.internal.Intrinsics;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * Home main menu of customer application
 */
public final class MainClientActivity extends AppCompatActivity {
    /**
     * Set by the client listener on each change. A snapshot that does not map to a Client leaves
     * the previous value in place, so the field stays null until a valid one arrives.
     */
    private Client client;
    // Store the saloon list
    private ArrayList<Saloon> saloons = new ArrayList<>();
    /**
     * Menu id of the tab currently shown, or null before the first selection. The navigation
     * listener compares against it to ignore a tap on the current tab and to choose the animation.
     */
    private Integer selectedMenuId;
    // Current fragment
    private Fragment currentFragment;
    // Database remote reference
    private final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    // The client's node and the listeners on it and on saloons, removed in onDestroy
    private DatabaseReference clientReference;
    private ValueEventListener clientListener;
    private ValueEventListener saloonsListener;

    /**
     * Returns the live list. Each saloons update replaces it with a new list, so a caller that
     * kept an earlier reference still sees the old contents.
     */
    public final ArrayList<Saloon> getSaloons() {
        return this.saloons;
    }

    public final void setSaloons(ArrayList<Saloon> saloons) {
        // Throws at once on a null list, so saloons is never null.
        Intrinsics.checkParameterIsNotNull(saloons, "<set-?>");
        this.saloons = saloons;
    }

    // =============================================== Overridden Methods ===============================================
    protected void onCreate(Bundle savedInstanceState) {
        // Both loads only register listeners. Data arrives later in callbacks, so no fragment is
        // shown and the navigation has no listener until the first saloons snapshot.
        super.onCreate(savedInstanceState);
        // ================================================ View ===========================================
        setContentView(R.layout.activity_main_client);
        // Load the saloons
        loadSaloons();
        // Load the client
        loadClient();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener field is set only after its registration. With no signed-in user,
        // clientListener stays null and clientReference is never set, so this check skips it.
        if (this.clientListener != null) {
            this.clientReference.removeEventListener(this.clientListener);
        }
        if (this.saloonsListener != null) {
            this.database.child("saloons").removeEventListener(this.saloonsListener);
        }
    }

    public final Client getClient() {
        return this.client;
    }

    public final void setClient(Client client) {
        this.client = client;
    }

    public final Integer getSelectedMenuId() {
        return this.selectedMenuId;
    }

    public final void setSelectedMenuId(Integer selectedMenuId) {
        this.selectedMenuId = selectedMenuId;
    }

    public final Fragment getCurrentFragment() {
        return this.currentFragment;
    }

    public final void setCurrentFragment(Fragment fragment) {
        this.currentFragment = fragment;
    }

    /**
     * Without a signed-in user the listener is built but never registered, so client stays null.
     */
    private void loadClient() {
        if (this.database != null) {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            ValueEventListener clientListener = new ValueEventListener() {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                    Client client = dataSnapshot.getValue(Client.class);
                    if (client != null) {
                        // The uid comes from the snapshot key, the client's auth uid, not from the
                        // stored fields.
                        client.setUid(dataSnapshot.getKey());
                        MainClientActivity.this.client = client;
                    }

                }

                public void onCancelled(DatabaseError databaseError) {
                    Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                    Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
                }
            };

            if (firebaseUser != null) {
                this.database.child("clients").child(firebaseUser.getUid()).addValueEventListener(clientListener);
                this.clientReference = this.database.child("clients").child(firebaseUser.getUid());
                this.clientListener = clientListener;
            }
        }
    }

    /**
     * Tapping the current tab returns false and changes nothing. Home's animation depends on the
     * previous tab: from calendar it uses slide_left_in/slide_out_right, from profile
     * slide_right_in/slide_out_left, and on the first selection (selectedMenuId null) none.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        public boolean onNavigationItemSelected(MenuItem item) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            boolean handled;
            selection:
            {
                int itemId = item.getItemId();

                switch (itemId) {
                    case R.id.navigation_calendar: {
                        Integer selectedMenuId = getSelectedMenuId();
                        if (selectedMenuId != null && selectedMenuId == R.id.navigation_calendar) {
                            handled = false;
                            return handled;
                        }

                        // selectedMenuId changes before commit. When this path is reached from
                        // loadSaloons and commit throws, the catch there puts the previous value
                        // back.
                        setSelectedMenuId(R.id.navigation_calendar);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_out_left);
                        setCurrentFragment(new ScheduleListFragment());
                        transaction.replace(findCachedViewById(R.id.frame).getId(), getCurrentFragment());
                        transaction.commit();
                        handled = true;
                        return handled;
                    }
                    case R.id.navigation_home: {
                        Integer selectedMenuId = getSelectedMenuId();
                        if (selectedMenuId != null && selectedMenuId == R.id.navigation_home) {
                            handled = false;
                            return handled;
                        }

                        if (selectedMenuId != null && selectedMenuId == R.id.navigation_calendar) {
                            setSelectedMenuId(R.id.navigation_home);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_out_right);
                            setCurrentFragment(new SaloonListFragment());
                            transaction.replace(findCachedViewById(R.id.frame).getId(), getCurrentFragment());
                            transaction.commit();
                            handled = true;
                            return handled;
                        }

                        if (selectedMenuId != null && selectedMenuId == R.id.navigation_profile) {
                            setSelectedMenuId(R.id.navigation_home);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_out_left);
                            setCurrentFragment(new SaloonListFragment());
                            transaction.replace(findCachedViewById(R.id.frame).getId(), getCurrentFragment());
                            transaction.commit();
                            handled = true;
                            return handled;
                        }

                        setSelectedMenuId(R.id.navigation_home);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        setCurrentFragment(new SaloonListFragment());
                        transaction.replace(findCachedViewById(R.id.frame).getId(), getCurrentFragment());
                        transaction.commit();
                        handled = true;
                        return handled;
                    }
                    case R.id.navigation_profile: {
                        Integer selectedMenuId = getSelectedMenuId();
                        // Profile always enters with slide_left_in/slide_out_right, whichever tab
                        // was shown before.
                        if (selectedMenuId == null || selectedMenuId != R.id.navigation_profile) {
                            setSelectedMenuId(R.id.navigation_profile);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_out_right);
                            setCurrentFragment(new ClientProfileFragment());

                            transaction.replace(findCachedViewById(R.id.frame).getId(), getCurrentFragment());
                            transaction.commit();
                            handled = true;
                            break selection;
                        }

                        handled = false;
                        return handled;
                    }

                    default: {
                        handled = false;
                        return handled;
                    }
                }
            }

            // Reached only through the profile branch's break. Every other branch returns
            // directly.
            return handled;
        }
    };

    /**
     * Static accessor through which the saloons listener passes this activity's navigation
     * listener to the BottomNavigationView.
     */
    public static final BottomNavigationView.OnNavigationItemSelectedListener getNavigationListener(MainClientActivity activity) {
        return activity.navigationListener;
    }

    /**
     * With no fragment yet, before the first saloons snapshot, back does nothing. On
     * SaloonListFragment the activity handles back only when clearSearch() returns true; otherwise
     * the press is consumed.
     */
    public void onBackPressed() {
        Fragment fragment = this.currentFragment;
        if (fragment != null) {
            if (fragment instanceof SaloonListFragment) {
                if (((SaloonListFragment) fragment).clearSearch()) {
                    super.onBackPressed();
                }

            } else {
                super.onBackPressed();
            }
        }
    }

    private void loadSaloons() {
        ValueEventListener saloonsListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                // A fresh list for each snapshot, so removed saloons drop out and no entry is
                // added twice across updates.
                setSaloons(new ArrayList<>());
                Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();

                while (iterator.hasNext()) {
                    DataSnapshot child = iterator.next();
                    Saloon saloon = child.getValue(Saloon.class);
                    if (saloon != null) {
                        HashMap<String, Service> services = saloon.getServices();
                        // Only saloons that offer services are listed
                        if (services != null && services.size() > 0) {
                            // The uid comes from child.getKey(), not from the stored fields.
                            saloon.setUid(child.getKey());
                            // For example, a child with two services is added with its key as uid;
                            // a child whose services map is null or empty is skipped.
                            getSaloons().add(saloon);
                        }
                    }
                }

                // This runs on every saloons update, so each change selects home again.
                // shownMenuId keeps the tab recorded before, so the catch can restore it.
                Integer shownMenuId = getSelectedMenuId();
                // A fragment commit after the activity's state was saved throws
                // IllegalStateException. Setting the selected item here can trigger such a commit
                // through the navigation listener.
                try {

                    ((BottomNavigationView) findCachedViewById(R.id.navigation)).setOnNavigationItemSelectedListener(MainClientActivity.getNavigationListener(MainClientActivity.this));
                    ((BottomNavigationView) findCachedViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
                    setSelectedMenuId(R.id.navigation_home);
                } catch (IllegalStateException e) {
                    // The fragment was not replaced, so the tab shown before stays the selected one.
                    setSelectedMenuId(shownMenuId);
                }
            }

            public void onCancelled(DatabaseError databaseError) {
                Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
            }
        };

        if (this.database != null) {
            // saloonsListener is kept only when registered, so onDestroy removes exactly what was
            // added.
            this.database.child("saloons").addValueEventListener(saloonsListener);
            this.saloonsListener = saloonsListener;
        }
    }

    // Looks up a view by id once and caches it
    public View findCachedViewById(int viewId) {
        // The cache is created lazily on the first lookup and lives as long as the activity.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            // A null result is stored too, but it reads as a miss, so findViewById runs again next
            // time.
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Raw map keyed by boxed view id, used only by findCachedViewById.
     */
    private HashMap viewCache;
}
