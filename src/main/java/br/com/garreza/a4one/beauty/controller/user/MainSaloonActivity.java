/*
 * Hosts the main screen for one saloon. onCreate reads the signed-in user once from "users" and
 * listens to the saloon under "saloons", keyed by the "saloon_uid" extra. When the saloon first
 * arrives, it starts a watch on "saloons-off", installs the bottom-navigation listener and selects
 * the saloon tab, which puts SaloonFragment in the frame. The navigation listener swaps among four
 * fragments, choosing slide animations from the tab recorded in selectedTab. onResume repeats the
 * watch. An entry under "saloons-off" opens FinishPlanActivity and finishes the task's activities.
 */
package br.com.garreza.a4one.beauty.controller.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.User;

import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;
import unnamed.UserProfileFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.auth.FirebaseUser;
import unnamed.SaloonFragment;
import unnamed.ScheduleFragment;
import unnamed.ScheduleRequestListFragment;
import android.support.v4.app.FragmentTransaction;
import com.google.firebase.database.ValueEventListener;

public final class MainSaloonActivity extends AppCompatActivity {

    /**
     * Written by both the saloon listener and the "saloons-off" listener. It is null until the
     * first snapshot, and loadSaloon uses that null to detect the first arrival.
     */
    private Saloon saloon;
    /**
     * Filled once by loadUser. It stays null when nobody is signed in or the "users" record has no
     * value.
     */
    private User user;
    /**
     * The menu id of the tab whose fragment is in the frame, or null before any selection. The
     * comparisons with R.id constants unbox it, so they compare values.
     */
    private Integer selectedTab;

    private HashMap viewCache;
    /**
     * The database root reference, taken when the activity object is built. Every read here starts
     * from it.
     */
    private final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    // Swaps the tab fragment, sliding in the direction of the newly selected tab
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public final boolean onNavigationItemSelected(MenuItem item) {
            // Each branch returns true only after it replaces the fragment. Reselecting the
            // current tab, or an unknown id, falls through to return false.
            switch (item.getItemId()) {
                case R.id.navigation_new_schedule: {
                    // navigation_new_schedule shows ScheduleFragment.
                    Integer currentTab = getSelectedTab();
                    // Coming from the navigation_schedule tab uses the other animation pair. Any
                    // other previous tab, or none, uses the first pair.
                    if (currentTab == null || currentTab != R.id.navigation_new_schedule) {
                        if (currentTab == null || currentTab != R.id.navigation_schedule) {
                            setSelectedTab(R.id.navigation_new_schedule);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_out_right);
                            transaction.replace(findCachedViewById(R.id.frame).getId(), new ScheduleFragment());
                            transaction.commit();
                            return true;
                        }
                        setSelectedTab(R.id.navigation_new_schedule);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_out_left);
                        transaction.replace(findCachedViewById(R.id.frame).getId(), new ScheduleFragment());
                        transaction.commit();
                        return true;
                    }
                    break;
                }
                // navigation_profile shows ScheduleRequestListFragment. It always slides
                // right-in/left-out, whichever tab came before.
                case R.id.navigation_profile: {
                    Integer currentTab = getSelectedTab();
                    if (currentTab == null || currentTab != R.id.navigation_profile) {
                        setSelectedTab(R.id.navigation_profile);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_out_left);
                        transaction.replace(findCachedViewById(R.id.frame).getId(), new ScheduleRequestListFragment());
                        transaction.commit();
                        return true;
                    }
                    break;
                }
                // With no previous tab there is no animation, which is the case for the initial
                // selection in loadSaloon. Coming from navigation_profile uses one pair, and coming
                // from navigation_new_schedule or navigation_schedule uses the other.
                case R.id.navigation_saloon: {
                    Integer currentTab = getSelectedTab();
                    if (currentTab == null || currentTab != R.id.navigation_saloon) {
                        if (currentTab == null || currentTab != R.id.navigation_schedule) {
                            if (currentTab == null || currentTab != R.id.navigation_new_schedule) {
                                if (currentTab == null || currentTab != R.id.navigation_profile) {
                                    setSelectedTab(R.id.navigation_saloon);
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.replace(findCachedViewById(R.id.frame).getId(), new SaloonFragment());
                                    // The saloon may arrive after the state was saved, and the
                                    // first tab must still be put in place then.
                                    transaction.commitAllowingStateLoss();
                                    return true;
                                }
                                // Reached only when the previous tab was navigation_profile.
                                setSelectedTab(R.id.navigation_saloon);
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_out_right);
                                transaction.replace(findCachedViewById(R.id.frame).getId(), new SaloonFragment());
                                transaction.commit();
                                return true;
                            }
                        }
                        // Reached when the previous tab was navigation_schedule or
                        // navigation_new_schedule.
                        setSelectedTab(R.id.navigation_saloon);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_out_left);
                        transaction.replace(findCachedViewById(R.id.frame).getId(), new SaloonFragment());
                        transaction.commit();
                        return true;
                    }
                    break;
                }
                // navigation_schedule shows UserProfileFragment. It always slides
                // left-in/right-out.
                case R.id.navigation_schedule: {
                    Integer currentTab = getSelectedTab();
                    if (currentTab == null || currentTab != R.id.navigation_schedule) {
                        setSelectedTab(R.id.navigation_schedule);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_out_right);
                        transaction.replace(findCachedViewById(R.id.frame).getId(), new UserProfileFragment());
                        transaction.commit();
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * The saloon listener in loadSaloon uses this to install the navigation listener.
     */
    public static final BottomNavigationView.OnNavigationItemSelectedListener getNavigationListener(MainSaloonActivity mainSaloonActivity) {
        return mainSaloonActivity.navigationListener;
    }

    public final void setSaloon(Saloon saloon) {
        this.saloon = saloon;
    }

    public final Saloon getSaloon() {
        return this.saloon;
    }

    public final void setUser(User user) {
        this.user = user;
    }

    /**
     * Returns null until the single "users" read has delivered a value.
     */
    public final User getLoggedUser() {
        return this.user;
    }

    public final void setSelectedTab(Integer selectedTab) {
        this.selectedTab = selectedTab;
    }

    public final Integer getSelectedTab() {
        return this.selectedTab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The user and saloon reads both run asynchronously, so their order of arrival is not
        // fixed.
        loadUser();
        // getString yields null when the extra is missing. In that case no saloon is loaded, and
        // the navigation listener is never installed here.
        String saloonUid = getIntent().getExtras().getString("saloon_uid");
        if (saloonUid != null) {
            loadSaloon(saloonUid);
        }
    }

    private final void loadSaloon(String saloonUid) {
        if (this.database != null) {
            // The listener stays, so the saloon held here, which the tabs and edit screens use,
            // follows later changes. Only the first arrival starts the watch and the tabs.
            this.database.child("saloons").child(saloonUid).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing node deserializes to null and is ignored. The key is copied into
                    // uid because it is not part of the stored value.
                    Saloon saloon = dataSnapshot.getValue(Saloon.class);
                    if (saloon != null) {
                        saloon.setUid(dataSnapshot.getKey());
                        // This must be read before setSaloon replaces the field. Otherwise every
                        // update would look like a later one.
                        boolean firstArrival = getSaloon() == null;
                        setSaloon(saloon);
                        if (!firstArrival) {
                            return;
                        }
                        watchPlanEnd();
                        // An IllegalStateException while installing the listener or selecting the
                        // first tab is caught and dropped. The saloon stays stored either way.
                        try {
                            ((BottomNavigationView) findCachedViewById(R.id.navigation)).setOnNavigationItemSelectedListener(MainSaloonActivity.getNavigationListener(MainSaloonActivity.this));
                            ((BottomNavigationView) findCachedViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_saloon);
                        } catch (IllegalStateException ignored) {
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
                }
            });
        }
    }

    /**
     * Reads the user record once, with no lasting listener. If no one is signed in, nothing is
     * requested.
     */
    private final void loadUser() {
        if (this.database != null) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            final ValueEventListener userListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);
                    if (user != null) {
                        user.setUid(dataSnapshot.getKey());
                        setUser(user);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
                }
            };
            FirebaseUser currentUser = auth.getCurrentUser();
            if (currentUser != null) {
                this.database.child("users").child(currentUser.getUid()).addListenerForSingleValueEvent(userListener);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume calls the watch again. It does nothing while the saloon or its uid is still
        // null.
        watchPlanEnd();
    }

    // On the first resume the saloon is usually still loading and is null, so loadSaloon also
    // starts the "saloons-off" watch once the saloon has arrived.
    private void watchPlanEnd() {
        // The watch needs a loaded saloon with a uid to build the "saloons-off" path.
        Saloon saloon = this.saloon;
        if (saloon != null) {
            String uid = saloon.getUid();
            if (uid != null) {
                DatabaseReference databaseReference = this.database;
                if (databaseReference != null) {
                    // A saloon listed under "saloons-off" has an ended plan
                    databaseReference.child("saloons-off").child(uid).addValueEventListener((ValueEventListener) new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Only a value present under the node triggers the exit. An absent
                            // node gives null and leaves the screen as it is.
                            Saloon saloon = dataSnapshot.getValue(Saloon.class);
                            if (saloon != null) {
                                saloon.setUid(dataSnapshot.getKey());
                                setSaloon(saloon);
                                // The saloon field takes the "saloons-off" copy, with its key as
                                // uid, before the plan-end screen opens.
                                startActivity(new Intent(MainSaloonActivity.this, FinishPlanActivity.class));
                                // finishAffinity finishes this activity and those below it in the
                                // task with the same affinity, so back cannot return to them.
                                finishAffinity();
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
                        }
                    });
                }
            }
        }
    }

    // Looks up a view by id once and caches it
    public View findCachedViewById(int id) {
        // Ids are boxed to Integer keys. A null result from findViewById is stored, and the lookup
        // is repeated on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

}
