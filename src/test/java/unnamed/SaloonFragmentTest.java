/*
 * Tests the saloon tab of MainSaloonActivity. setUp signs in an admin, writes two user records and
 * grants storage reading. home() writes a full saloon s1 at a given plan level and staff list and
 * starts the home. away() and back() stop and restart that same home around another screen, so its
 * return path runs as on a device. The tests check what the tab shows and which Intents it starts,
 * the staff limit per plan level, who may remove staff, and that services added or removed in one
 * visit survive an edit of the saloon.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.user.AddEmployeesActivity;
import br.com.garreza.a4one.beauty.controller.user.AddServiceActivity;
import br.com.garreza.a4one.beauty.controller.user.EditSaloonActivity;
import br.com.garreza.a4one.beauty.controller.user.MainSaloonActivity;
import br.com.garreza.a4one.beauty.models.Location;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.Service;
import br.com.garreza.a4one.beauty.models.User;
import br.com.garreza.a4one.beauty.models.Workload;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaloonFragmentTest {

    /**
     * Snackbar text the add-employees button is expected to show once the plan's staff count is
     * reached.
     */
    private static final String FULL = "Você já atingiu o número máximo de funcionários do seu plano";
    private String admin;
    /**
     * Controller of the home last started by home(); away() and back() act on it, so each test
     * must call home() before them.
     */
    private ActivityController<MainSaloonActivity> visit;

    @Before
    public void setUp() {
        TestSupport.phone();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        admin = TestSupport.signUp("ana@salao.com", "segredo1");
        // The admin's first name has two words, while the employee list is expected to show only
        // the first word.
        TestSupport.put("users/" + admin, user("Ana Paula"));
        TestSupport.put("users/e2", user("Bia"));
    }

    private static User user(String name) {
        User user = new User();
        user.setFirst_name(name);
        return user;
    }

    /**
     * Each call rewrites saloons/s1 in full and starts a new home, replacing visit, so a test can
     * change level or staff by calling it again.
     */
    private MainSaloonActivity home(int level, String... employees) {
        Saloon saloon = new Saloon();
        saloon.setName("Salão Bela");
        saloon.setPhone("(11) 5555-1234");
        saloon.setAdmin(admin);
        saloon.setLevel(level);
        saloon.setEmployees(new ArrayList<>(Arrays.asList(employees)));
        Workload hours = new Workload();
        // Times are milliseconds from midnight: 9 * 3600000 is 09:00 and 18 * 3600000 is 18:00,
        // which the tab is expected to show as "09:00 às 18:00".
        hours.setMorningStart(9 * 3600000L);
        hours.setAfternoonEnd(18 * 3600000L);
        saloon.setOpen(new HashMap<>());
        // Every weekday gets the same Workload, so the hours shown do not depend on the day the
        // test runs.
        for (String day : new String[] {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"}) {
            saloon.getOpen().put(day, hours);
        }
        Location location = new Location();
        location.setAddress("Rua A");
        location.setLat(-23.5);
        location.setLng(-46.6);
        saloon.setLocation(location);
        Service cut = new Service();
        cut.setName("Corte");
        cut.setPrice(30.0);
        // 1800000 ms is 30 minutes.
        cut.setDuration(1800000L);
        cut.setEmployee(new ArrayList<>(Arrays.asList(admin)));
        saloon.setServices(new HashMap<>());
        saloon.getServices().put("sv1", cut);
        TestSupport.put("saloons/s1", saloon);
        visit = Robolectric.buildActivity(MainSaloonActivity.class, new Intent().putExtra("saloon_uid", "s1")).setup();
        TestSupport.idle();
        return visit.get();
    }

    /** Opens the screen the home started, as Android does, with the home stopped behind it. */
    private Activity away(MainSaloonActivity home) throws Exception {
        Intent next = TestSupport.next(home);
        // The started Intent is taken before the home is paused and stopped; only then is the next
        // screen opened.
        visit.pause().stop();
        return TestSupport.open(next);
    }

    /** The screen on top has finished: the home comes back. */
    private void back(Activity screen) {
        assertTrue(screen.isFinishing());
        // The same controller is restarted rather than a new home built, so whatever the visit
        // holds in memory carries over, which the services test depends on.
        visit.restart().resume();
        TestSupport.idle();
    }

    private static List<String> names(ViewGroup rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(text(rows.getChildAt(i), R.id.name));
        }
        // Names are sorted so the comparison ignores the order in which rows were added.
        Collections.sort(names);
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Job: the saloon tab shows the saloon and opens its screens; the admin removes an employee. */
    @Test
    public void saloonTabShowsTheSaloonAndOpensItsScreens() {
        MainSaloonActivity home = home(2, admin, "e2");
        View tab = home.findViewById(R.id.frame);
        assertEquals("Salão Bela", text(tab, R.id.name));
        assertEquals("(11) 5555-1234", text(tab, R.id.phone));
        assertEquals("09:00 às 18:00", text(tab, R.id.schedule));
        ViewGroup services = home.findViewById(R.id.services);
        assertEquals("Corte", text(services.getChildAt(0), R.id.name));
        ViewGroup employees = home.findViewById(R.id.employees);
        // Employee rows follow the stored order: admin first, then e2.
        assertEquals("Ana", text(employees.getChildAt(0), R.id.name));
        assertEquals("Bia", text(employees.getChildAt(1), R.id.name));

        home.findViewById(R.id.show_on_map).performClick();
        Intent map = TestSupport.next(home);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI repeats the coordinates as the query, with the saloon name in parentheses.
        assertEquals("geo:-23.5,-46.6?q=-23.5,-46.6(Salão Bela)", map.getDataString());
        home.findViewById(R.id.edit).performClick();
        Intent edit = TestSupport.next(home);
        assertEquals(EditSaloonActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("s1", ((Saloon) edit.getParcelableExtra("saloon")).getUid());
        home.findViewById(R.id.add_services).performClick();
        Intent add = TestSupport.next(home);
        assertEquals(AddServiceActivity.class.getName(), add.getComponent().getClassName());
        // Two entries match the two employees passed to home().
        assertEquals(2, ((ArrayList<?>) add.getSerializableExtra("employees")).size());
        services.getChildAt(0).performClick();
        Intent open = TestSupport.next(home);
        assertEquals(AddServiceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sv1", ((Service) open.getSerializableExtra("service")).getUid());
        home.findViewById(R.id.add_employees).performClick();
        Intent staff = TestSupport.next(home);
        assertEquals(AddEmployeesActivity.class.getName(), staff.getComponent().getClassName());
        assertEquals("s1", staff.getStringExtra("uid"));
        assertEquals(Arrays.asList(admin, "e2"), staff.getStringArrayListExtra("employees"));

        // The long click on the second employee's row asks for removal. Confirming is expected to
        // leave only the admin stored and to hide the row rather than remove it, so getChildAt(1)
        // still exists afterwards.
        employees.getChildAt(1).performLongClick();
        TestSupport.idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja remover o usuário Bia ?", Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList(admin), TestSupport.read("saloons/s1/employees").getValue());
        assertEquals(View.GONE, employees.getChildAt(1).getVisibility());
    }

    /** The plan's limit by level refuses a new employee once reached. */
    @Test
    public void planLimitRefusesAnotherEmployee() {
        // limits[level] is the staff count that fills plan levels 1 to 4; index 0 is unused. For
        // level 3, nine entries are built: the admin plus e1 to e8.
        int[] limits = {0, 1, 4, 9, 18};
        for (int level = 1; level <= 4; level++) {
            String[] employees = new String[limits[level]];
            // The admin always takes slot 0, so every limit used must be at least 1.
            employees[0] = admin;
            for (int i = 1; i < employees.length; i++) {
                employees[i] = "e" + i;
            }
            MainSaloonActivity home = home(level, employees);
            home.findViewById(R.id.add_employees).performClick();
            TestSupport.idle();
            assertEquals(FULL, TestSupport.snackbar(home));
            // A null next Intent shows the click started no screen once the limit was hit.
            assertNull(TestSupport.next(home));
        }
    }

    /** Only the admin removes staff, and never himself. */
    @Test
    public void onlyTheAdminRemovesOthers() {
        MainSaloonActivity home = home(2, admin, "e2");
        ((ViewGroup) home.findViewById(R.id.employees)).getChildAt(0).performLongClick();
        TestSupport.idle();
        // The admin's own row, at index 0, is refused with a snackbar and no dialog.
        assertEquals("Você não pode remover você mesmo", TestSupport.snackbar(home));

        // Signing up a second account makes it the current user, so the next home() shows the tab
        // to someone who is not the saloon admin.
        TestSupport.signUp("bia@salao.com", "segredo2");
        home = home(2, admin, "e2");
        assertEquals(View.GONE, home.findViewById(R.id.add_employees).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.add_services).getVisibility());
        ((ViewGroup) home.findViewById(R.id.employees)).getChildAt(1).performLongClick();
        TestSupport.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    /** In one visit, a service added stays through an edit of the saloon and the delete of another service. */
    @Test
    public void addedServiceOutlivesLaterEditsInOneVisit() throws Exception {
        MainSaloonActivity home = home(2, admin, "e2");
        home.findViewById(R.id.add_services).performClick();
        Activity form = away(home);
        ((EditText) form.findViewById(R.id.name)).setText("Escova");
        ((EditText) form.findViewById(R.id.price)).setText("45");
        form.findViewById(R.id.thirty).performClick();
        form.findViewById(R.id.add_employees).performClick();
        TestSupport.idle();
        // The staff picker is a dialog; its ListView is measured and laid out by hand so that
        // child 0 exists to be clicked.
        ListView staff = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        staff.measure(0, 0);
        staff.layout(0, 0, 480, 800);
        // Selecting row 0 and then pressing the dialog's add assigns one employee to the new
        // service before the form is saved.
        staff.performItemClick(staff.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();
        form.findViewById(R.id.add).performClick();
        TestSupport.idle();
        back(form);
        ViewGroup services = home.findViewById(R.id.services);
        assertEquals(Arrays.asList("Corte", "Escova"), names(services));

        home.findViewById(R.id.edit).performClick();
        Activity edit = away(home);
        ((EditText) edit.findViewById(R.id.name)).setText("Salão Bela Nova");
        edit.findViewById(R.id.add).performClick();
        TestSupport.idle();
        back(edit);
        assertEquals("Salão Bela Nova", text(home.findViewById(R.id.frame), R.id.name));
        // Two stored services after the saloon edit show that saving the edited saloon did not
        // drop the service added earlier in the visit.
        assertEquals(2, TestSupport.read("saloons/s1/services").getChildrenCount());
        assertEquals(Arrays.asList("Corte", "Escova"), names(services));

        // Rows are searched by name because their display order is not fixed.
        for (int i = 0; i < services.getChildCount(); i++) {
            if (text(services.getChildAt(i), R.id.name).equals("Corte")) {
                services.getChildAt(i).performClick();
            }
        }
        Activity corte = away(home);
        corte.findViewById(R.id.delete).performClick();
        TestSupport.idle();
        back(corte);
        // The one child left under services must be the added service, so the delete removed the
        // right entry.
        assertEquals("Escova", TestSupport.read("saloons/s1/services").getChildren().iterator().next().child("name").getValue());
        assertEquals(1, TestSupport.read("saloons/s1/services").getChildrenCount());
        assertEquals(Arrays.asList("Escova"), names(services));
        // No change to the saloon opens the end of the plan.
        assertNull(TestSupport.next(home));
    }
}
