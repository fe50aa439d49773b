/*
 * Drives the saloon home screen end to end under Robolectric. setUp signs in an admin and writes
 * that admin's user record and a level-1 saloon s1 through TestSupport. open() starts
 * MainSaloonActivity with the saloon_uid extra, then idles so the loaded data is on screen before
 * any assertion. The single test walks the four bottom-navigation items in a fixed order, checking
 * each title and the fragment placed in the frame. It then writes the saloon under saloons-off and
 * follows the home to FinishPlanActivity and from there to login.
 */
package br.com.garreza.a4one.beauty.controller.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.LoginActivity;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.User;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.UserProfileFragment;
import unnamed.SaloonFragment;
import unnamed.ScheduleFragment;
import unnamed.ScheduleRequestListFragment;

@RunWith(RobolectricTestRunner.class)
public class MainSaloonActivityTest {

    private String admin;
    private Saloon saloon;

    @Before
    public void setUp() {
        TestSupport.phone();
        // signUp's returned uid is reused as the user key, the saloon admin and its only employee,
        // so the home is opened by the saloon's own admin.
        admin = TestSupport.signUp("ana@salao.com", "segredo1");
        User user = new User();
        user.setFirst_name("Ana");
        // This saloon uid must equal the s1 key written below and the extra passed in open(),
        // linking the user, the stored saloon and the screen.
        user.setSaloon_uid("s1");
        TestSupport.put("users/" + admin, user);
        saloon = new Saloon();
        saloon.setName("Salão Bela");
        saloon.setAdmin(admin);
        saloon.setLevel(1);
        saloon.setEmployees(new ArrayList<>(Arrays.asList(admin)));
        TestSupport.put("saloons/s1", saloon);
    }

    private MainSaloonActivity open() {
        Intent intent = new Intent().putExtra("saloon_uid", "s1");
        MainSaloonActivity home = Robolectric.buildActivity(MainSaloonActivity.class, intent).setup().get();
        // Idling after setup lets queued data callbacks run, so the name and tabs asserted next
        // already reflect the loaded saloon and user.
        TestSupport.idle();
        return home;
    }

    /** Job: the saloon home loads the saloon and the user, opens each tab, and ends with the plan. */
    @Test
    public void homeShowsTheSaloonTabsAndEndsWithThePlan() throws Exception {
        MainSaloonActivity home = open();
        assertEquals("Salão Bela", ((TextView) home.findViewById(R.id.name)).getText().toString());

        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        // The three arrays are read by the same index: items[i] is clicked, titles[i] is its
        // expected menu title and screens[i] the fragment class expected in R.id.frame. Reordering
        // one means reordering all three.
        int[] items = {R.id.navigation_new_schedule, R.id.navigation_profile, R.id.navigation_schedule, R.id.navigation_saloon};
        String[] titles = {"Agenda", "Solicitações", "Perfil", "Salão"};
        Class<?>[] screens = {ScheduleFragment.class, ScheduleRequestListFragment.class, UserProfileFragment.class, SaloonFragment.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(titles[i], navigation.getMenu().findItem(items[i]).getTitle().toString());
            home.findViewById(items[i]).performClick();
            TestSupport.idle();
            assertEquals(screens[i], home.getSupportFragmentManager().findFragmentById(R.id.frame).getClass());
            // Index 2 is the profile item in these arrays, so the name check runs only while
            // UserProfileFragment fills the frame.
            if (i == 2) {
                // The profile tab shows the user the home loaded.
                assertEquals("Ana", ((TextView) home.findViewById(R.id.frame).findViewById(R.id.name)).getText().toString());
            }
        }

        // Only after this write does the test expect the home to have started FinishPlanActivity
        // and to be finishing; no click precedes it.
        TestSupport.put("saloons-off/s1", saloon);
        Intent finish = TestSupport.next(home);
        assertEquals(FinishPlanActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(home.isFinishing());
        FinishPlanActivity plan = (FinishPlanActivity) TestSupport.open(finish);
        // Closing the plan screen is expected to start LoginActivity, which the next assertion
        // reads from the plan's started Intent.
        plan.findViewById(R.id.button_close).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.next(plan).getComponent().getClassName());
    }
}
