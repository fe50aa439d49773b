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
import unnamed.R;
import unnamed.SaloonListFragment;
import unnamed.ScheduleListFragment;
import unnamed.bsc;
import unnamed.bwr;
import unnamed.bws;
import unnamed.bwu;
import unnamed.bww;
import unnamed.bxd;
import unnamed.ckt;
import unnamed.er;
import unnamed.fb;
import unnamed.kf;

/**
 * Home main menu of customer application
 */
public final class MainClientActivity extends kf {
    /**
     * Stays null until the first clients snapshot maps to a Client. A snapshot that does not map
     * keeps the last value.
     */
    private Client client;
    // Store the saloon list
    private ArrayList<Saloon> saloons = new ArrayList<>();
    /**
     * Id of the tab now shown, or null before the first selection. It is used to ignore
     * reselection and to pick the slide direction.
     */
    private Integer selectedMenuId;
    // Current fragment
    private er currentFragment;
    // Database remote reference
    private final bwu database = bww.a().b();

    /**
     * Returns the live list, not a copy. Every saloons snapshot replaces it, so a reference held
     * elsewhere stops updating.
     */
    public final ArrayList<Saloon> getSaloons() {
        return this.saloons;
    }

    public final void setSaloons(ArrayList<Saloon> saloons) {
        ckt.b(saloons, "<set-?>");
        this.saloons = saloons;
    }

    // =============================================== Overridden Methods ===============================================
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ================================================ View ===========================================
        setContentView(R.layout.activity_main_client);
        // Load the saloons
        loadSaloons();
        // Load the client
        loadClient();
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

    public final er getCurrentFragment() {
        return this.currentFragment;
    }

    public final void setCurrentFragment(er fragment) {
        this.currentFragment = fragment;
    }

    private void loadClient() {
        if (this.database != null) {
            final bsc firebaseUser = FirebaseAuth.getInstance().a();
            bxd clientListener = new bxd() {
                public void a(bwr dataSnapshot) {
                    ckt.b(dataSnapshot, "dataSnapshot");
                    Client client = (Client) dataSnapshot.a(Client.class);
                    if (client != null) {
                        client.setUid(dataSnapshot.b());
                        MainClientActivity.this.client = client;
                    }

                }

                public void a(bws databaseError) {
                    ckt.b(databaseError, "databaseError");
                    Log.w("ContentValues", "loadPost:onCancelled", (Throwable) databaseError.b());
                }
            };

            // Without a user, the listener is never attached and client stays null.
            if (firebaseUser != null) {
                this.database.a("clients").a(firebaseUser.a()).a((bxd) clientListener);
            }
        }
    }

    /**
     * Returning false leaves the item unselected. Every reselection of the current tab returns
     * false. Moving toward profile slides in from the left, moving toward calendar slides in from
     * the right, and the first home selection has no animation.
     */
    private final BottomNavigationView.b navigationListener = (BottomNavigationView.b) (new BottomNavigationView.b() {
        public boolean a(MenuItem item) {
            ckt.b(item, "item");
            boolean handled;
            selection:
            {
                int i = item.getItemId();

                switch (i) {
                    case R.id.navigation_calendar: {
                        Integer selectedMenuId = MainClientActivity.this.getSelectedMenuId();
                        if (selectedMenuId != null && selectedMenuId == R.id.navigation_calendar) {
                            handled = false;
                            return handled;
                        }

                        MainClientActivity.this.setSelectedMenuId(R.id.navigation_calendar);
                        fb transaction = MainClientActivity.this.g().a();
                        transaction.a(R.anim.slide_right_in, R.anim.slide_out_left);
                        // A new fragment is built on every switch, so no state carries over from
                        // an earlier visit.
                        MainClientActivity.this.setCurrentFragment(new ScheduleListFragment());
                        transaction.a(MainClientActivity.this.findCachedView(R.id.frame).getId(), MainClientActivity.this.getCurrentFragment());
                        transaction.b();
                        handled = true;
                        return handled;
                    }
                    case R.id.navigation_home: {
                        Integer selectedMenuId1 = MainClientActivity.this.getSelectedMenuId();
                        if (selectedMenuId1 != null && selectedMenuId1 == R.id.navigation_home) {
                            handled = false;
                            return handled;
                        }

                        selectedMenuId1 = MainClientActivity.this.getSelectedMenuId();
                        if (selectedMenuId1 != null && selectedMenuId1 == R.id.navigation_calendar) {
                            MainClientActivity.this.setSelectedMenuId(R.id.navigation_home);
                            fb transaction = MainClientActivity.this.g().a();
                            transaction.a(R.anim.slide_left_in, R.anim.slide_out_right);
                            MainClientActivity.this.setCurrentFragment(new SaloonListFragment());
                            transaction.a(MainClientActivity.this.findCachedView(R.id.frame).getId(), MainClientActivity.this.getCurrentFragment());
                            transaction.b();
                            handled = true;
                            return handled;
                        }

                        selectedMenuId1 = MainClientActivity.this.getSelectedMenuId();
                        if (selectedMenuId1 != null && selectedMenuId1 == R.id.navigation_profile) {
                            MainClientActivity.this.setSelectedMenuId(R.id.navigation_home);
                            fb transaction = MainClientActivity.this.g().a();
                            transaction.a(R.anim.slide_right_in, R.anim.slide_out_left);
                            MainClientActivity.this.setCurrentFragment(new SaloonListFragment());
                            transaction.a(MainClientActivity.this.findCachedView(R.id.frame).getId(), MainClientActivity.this.getCurrentFragment());
                            transaction.b();
                            handled = true;
                            return handled;
                        }

                        // Reached when no tab was selected yet, which is the first call from
                        // loadSaloons.
                        MainClientActivity.this.setSelectedMenuId(R.id.navigation_home);
                        fb transaction = MainClientActivity.this.g().a();
                        MainClientActivity.this.setCurrentFragment(new SaloonListFragment());
                        transaction.a(MainClientActivity.this.findCachedView(R.id.frame).getId(), MainClientActivity.this.getCurrentFragment());
                        transaction.b();
                        handled = true;
                        return handled;
                    }
                    case R.id.navigation_profile: {
                        Integer selectedMenuId1 = MainClientActivity.this.getSelectedMenuId();
                        if (selectedMenuId1 == null || selectedMenuId1 != R.id.navigation_profile) {
                            MainClientActivity.this.setSelectedMenuId(R.id.navigation_profile);
                            final fb transaction = MainClientActivity.this.g().a();
                            transaction.a(R.anim.slide_left_in, R.anim.slide_out_right);
                            MainClientActivity.this.setCurrentFragment(new ClientProfileFragment());

                            transaction.a(MainClientActivity.this.findCachedView(R.id.frame).getId(), MainClientActivity.this.getCurrentFragment());
                            transaction.b();
                            handled = true;
                            // Leads to the final return with handled true.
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

            return handled;
        }
    });

    public static final BottomNavigationView.b getNavigationListener(MainClientActivity activity) {
        return activity.navigationListener;
    }

    /**
     * Does nothing until a fragment has been shown. On the saloon list, back leaves only when
     * clearSearch() returns true.
     */
    public void onBackPressed() {
        er fragment = this.currentFragment;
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
        bxd saloonsListener = new bxd() {
            public void a(bwr dataSnapshot) {
                ckt.b(dataSnapshot, "dataSnapshot");
                // The list is replaced, not appended, so repeated snapshots do not duplicate
                // saloons.
                MainClientActivity.this.setSaloons(new ArrayList());
                Iterator iterator = dataSnapshot.c().iterator();

                while (iterator.hasNext()) {
                    bwr child = (bwr) iterator.next();
                    Saloon saloon = (Saloon) child.a(Saloon.class);
                    if (saloon != null) {
                        HashMap<String, Service> services = saloon.getServices();
                        // Only saloons that offer services are listed
                        if (services != null && services.size() > 0) {
                            // The uid comes from child.b(), not from the stored fields.
                            saloon.setUid(child.b());
                            MainClientActivity.this.getSaloons().add(saloon);
                        }
                    }
                }

                // Runs on every snapshot. The listener is set before setSelectedItemId so that the
                // call goes through it and puts a fragment on screen. A later update therefore
                // moves the user back to the home tab. An IllegalStateException is swallowed and
                // leaves the tabs as they were.
                try {

                    ((BottomNavigationView) MainClientActivity.this.findCachedView(R.id.navigation)).setOnNavigationItemSelectedListener(MainClientActivity.getNavigationListener(MainClientActivity.this));
                    ((BottomNavigationView) MainClientActivity.this.findCachedView(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
                    MainClientActivity.this.setSelectedMenuId(R.id.navigation_home);
                } catch (IllegalStateException e) {

                }
            }

            public void a(bws databaseError) {
                ckt.b(databaseError, "databaseError");
                Log.w("ContentValues", "loadPost:onCancelled", (Throwable) databaseError.b());
            }
        };

        // With no database there are no saloons, no tab listener and no fragment.
        if (this.database != null) {
            this.database.a("saloons").a((bxd) saloonsListener);
        }
    }

    // Looks up a view by id once and caches it
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    private HashMap viewCache;
}
