/*
 * Checks the client home activity. It loads the signed-in client's record and the saloon list,
 * swaps fragments from the bottom navigation, and handles the back button in two stages. Both
 * tests store clients/<uid> and saloons/ before building the activity. The second test then
 * pauses, stops, restarts and finally destroys it, writing to the database between these steps to
 * see which changes the activity still picks up. The helpers tap navigation items by position,
 * fetch the fragment shown in R.id.frame, and build saloons with or without one service.
 */
package br.com.garreza.a4one.beauty.controller.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.models.Client;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.Service;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import unnamed.ClientProfileFragment;
import unnamed.SaloonListFragment;
import unnamed.ScheduleListFragment;

@RunWith(RobolectricTestRunner.class)
public class MainClientActivityTest {

    @Test
    public void homeListsSaloonsWithServicesSwapsTabsAndBackFirstClearsTheSearch() {
        TestSupport.phone();
        String uid = TestSupport.signUp("ana@mail.com", "segredo1");
        Client ana = new Client();
        ana.setName("Ana");
        ana.setDate(System.currentTimeMillis());
        TestSupport.put("clients/" + uid, ana);
        TestSupport.put("saloons/s1", saloon("Studio", true));
        // The second saloon has no services, and the grid counts only one item, so saloons without
        // services are left out of the list.
        TestSupport.put("saloons/s2", saloon("Sem serviços", false));

        MainClientActivity home = Robolectric.buildActivity(MainClientActivity.class).setup().get();
        TestSupport.idle();

        // getClient carries the signed-in account's uid, although the stored Client was written
        // without one.
        assertEquals(uid, home.getClient().getUid());
        assertTrue(shown(home) instanceof SaloonListFragment);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.grid_Layout)).getAdapter().getItemCount());

        // Positions 0, 1 and 2 show the saloon list, the schedule list and the profile fragment.
        tab(home, 1);
        assertTrue(shown(home) instanceof ScheduleListFragment);
        tab(home, 2);
        assertTrue(shown(home) instanceof ClientProfileFragment);
        tab(home, 0);
        assertTrue(shown(home) instanceof SaloonListFragment);

        EditText search = home.findViewById(R.id.search_text);
        search.setText("studio");
        // The first back press with search text only clears the search; the second, with the
        // search empty, finishes the activity.
        home.onBackPressed();
        assertEquals("", search.getText().toString());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** A saloon change while away leaves the tabs working; a closed home stops listening. */
    @Test
    public void saloonChangeWhileAwayKeepsTheTabsAndAClosedHomeStopsListening() {
        TestSupport.phone();
        String uid = TestSupport.signUp("ana@mail.com", "segredo1");
        Client ana = new Client();
        ana.setName("Ana");
        TestSupport.put("clients/" + uid, ana);
        TestSupport.put("saloons/s1", saloon("Studio", true));
        ActivityController<MainClientActivity> controller = Robolectric.buildActivity(MainClientActivity.class).setup();
        MainClientActivity home = controller.get();
        TestSupport.idle();
        tab(home, 1);

        // Saving instance state while stopped and then adding a saloon must not break the tab swap
        // after the resume.
        controller.pause().saveInstanceState(new Bundle()).stop();
        TestSupport.put("saloons/s2", saloon("Novo", true));
        controller.restart().resume();
        tab(home, 0);
        assertTrue(shown(home) instanceof SaloonListFragment);

        // After destroy, a new client name and a third saloon are written, yet the activity still
        // holds the old name and two saloons, so nothing reaches it any more.
        controller.pause().stop().destroy();
        ana.setName("Ana Souza");
        TestSupport.put("clients/" + uid, ana);
        TestSupport.put("saloons/s3", saloon("Outro", true));
        assertEquals("Ana", home.getClient().getName());
        assertEquals(2, home.getSaloons().size());
    }

    /** Taps the bottom navigation's item at that position. */
    private static void tab(MainClientActivity home, int position) {
        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        ((ViewGroup) navigation.getChildAt(0)).getChildAt(position).performClick();
        TestSupport.idle();
    }

    private static Fragment shown(MainClientActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * With no service the services map is left unset rather than empty.
     */
    private static Saloon saloon(String name, boolean withService) {
        Saloon saloon = new Saloon();
        saloon.setName(name);
        if (withService) {
            Service service = new Service();
            service.setName("Corte");
            saloon.setServices(new HashMap<>());
            saloon.getServices().put("sv1", service);
        }
        return saloon;
    }
}
