/*
 * Drives the staff member's profile tab in MainSaloonActivity under Robolectric. It covers the
 * details and services shown, the auto-confirm switch, working days added through HourActivity or
 * removed after a confirmation dialog, and the photo picker gated by storage permission. It also
 * covers the edit screen, exit, and a client booking that auto-confirm sends straight into the
 * agenda. Outcomes are checked in the database under users/<uid> through TestSupport.read, in
 * started intents and on screen. Activities started for a result are opened with TestSupport.open,
 * and their result is handed back with receiveResult, since nothing delivers it on its own here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScheduleFragmentTest.BRAZIL;
import static unnamed.ScheduleFragmentTest.list;
import static unnamed.ScheduleFragmentTest.next;
import static unnamed.ScheduleFragmentTest.openTab;
import static unnamed.ScheduleFragmentTest.pickDayOnCalendar;
import static unnamed.ScheduleFragmentTest.staff;
import static unnamed.ScheduleListFragmentTest.text;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.LoginActivity;
import br.com.garreza.a4one.beauty.controller.client.AddScheduleClientActivity;
import br.com.garreza.a4one.beauty.controller.client.EditClientActivity;
import br.com.garreza.a4one.beauty.controller.client.SaloonActivity;
import br.com.garreza.a4one.beauty.controller.user.HourActivity;
import br.com.garreza.a4one.beauty.controller.user.MainSaloonActivity;
import br.com.garreza.a4one.beauty.models.Client;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.User;
import com.google.firebase.auth.FirebaseAuth;
import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The staff member's profile: details, auto-confirm, working days, photo, edit and exit. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    /**
     * Finds the view anywhere in the activity's window, including any fragment shown in it, and
     * returns its text.
     */
    private static String shown(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Returns the raw value stored at users/<uid>/<path>, or null where nothing is stored; whole
     * numbers come back as Long, hence the 1L and 9 * 3600000L in the checks.
     */
    private static Object saved(String uid, String path) {
        return TestSupport.read("users/" + uid + "/" + path).getValue();
    }

    /** Sets one time in HourActivity: its button, the pickers, OK. */
    private static void setTime(HourActivity hours, int button, int hour) {
        hours.findViewById(button).performClick();
        ((NumberPicker) hours.findViewById(R.id.hours)).setValue(hour);
        // Only the hour picker is changed, and the stored times checked below are whole hours in
        // milliseconds: 9 gives 9 * 3600000 = 32400000.
        hours.findViewById(R.id.ok).performClick();
    }

    @Test
    public void staffKeepsHerProfileAndLeaves() throws Exception {
        String me = staff();
        // User type 1 is stored before opening, so that exit can be seen to reset it to -1.
        PreferencesHelper.putInt(RuntimeEnvironment.getApplication(), PreferencesHelper.getUserTypeKey(), 1);
        MainSaloonActivity home = openTab(R.id.navigation_schedule).get();
        assertEquals("Rita", shown(home, R.id.name));
        assertEquals("(11) 98888-7777", shown(home, R.id.phone));
        assertEquals("rita@salao.com", shown(home, R.id.email));
        assertEquals("Membro desde Março de 2020", shown(home, R.id.member_since));
        ViewGroup services = home.findViewById(R.id.services);
        assertEquals(1, services.getChildCount());
        assertEquals("Corte", text(services.getChildAt(0), R.id.service_name));

        // Each click flips the switch and writes confirm_automatic: 1 after the first click and 0
        // after the second.
        home.findViewById(R.id.automatic).performClick();
        TestSupport.idle();
        assertEquals(1L, saved(me, "confirm_automatic"));
        home.findViewById(R.id.automatic).performClick();
        TestSupport.idle();
        assertEquals(0L, saved(me, "confirm_automatic"));

        // A new working day through the hour picker.
        home.findViewById(R.id.tuesday).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("Terça-Feira", started.intent.getStringExtra("dayName"));
        HourActivity hours = (HourActivity) TestSupport.open(started.intent);
        setTime(hours, R.id.morning_start, 9);
        setTime(hours, R.id.morning_end, 12);
        hours.findViewById(R.id.add).performClick();
        // Hands HourActivity's result code and intent back to the profile, which then saves the
        // new day.
        shadowOf(home).receiveResult(started.intent, shadowOf(hours).getResultCode(), shadowOf(hours).getResultIntent());
        TestSupport.idle();
        assertEquals(9 * 3600000L, saved(me, "workload/tuesday/morningStart"));
        assertEquals(12 * 3600000L, saved(me, "workload/tuesday/morningEnd"));

        // A working day removed after asking.
        home.findViewById(R.id.monday).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Realmente deseja remover este dia?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Only Monday is removed, and Tuesday, added above, keeps its morning start.
        assertNull(saved(me, "workload/monday"));
        assertEquals(9 * 3600000L, saved(me, "workload/tuesday/morningStart"));

        // Exit empties the fcm field, resets the stored user type, signs out of FirebaseAuth,
        // starts LoginActivity and finishes the home screen.
        home.findViewById(R.id.exit).performClick();
        TestSupport.idle();
        assertEquals("", saved(me, "fcm"));
        assertEquals(-1, PreferencesHelper.getInt(home, PreferencesHelper.getUserTypeKey()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), TestSupport.next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void photoOnceStorageMayBeReadKeepingADayAndEdit() throws Exception {
        String me = staff();
        MainSaloonActivity home = openTab(R.id.navigation_schedule).get();
        // Storage is asked for when the tab opens; until it may be read, the photo opens no picker.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Drops the intents started while the tab opened, so the next check sees only what the
        // photo click starts.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.photo).performClick();
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.photo).performClick();
        // With the permission granted, the click starts a chooser; after
        // TestSupport.answerImagePick the photo URL is saved, and its path names a non-empty local
        // file.
        assertEquals(Intent.ACTION_CHOOSER, TestSupport.answerImagePick(home).getAction());
        String url = (String) saved(me, "photo");
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.photo).getVisibility());

        // Answering no keeps the day.
        home.findViewById(R.id.monday).performClick();
        // The negative button leaves Monday's seeded 8:00 morning start in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(8 * 3600000L, saved(me, "workload/monday/morningStart"));

        home.findViewById(R.id.edit).performClick();
        Intent edit = TestSupport.next(home);
        assertEquals(EditClientActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Rita", edit.getStringExtra("name"));
        assertEquals("(11) 98888-7777", edit.getStringExtra("phone"));
        assertEquals("rita@salao.com", edit.getStringExtra("email"));
        // getIntExtra returns the default -1 only when the extra is missing.
        assertEquals(1, edit.getIntExtra("type_user", -1));
    }

    @Test
    public void aClientBookingConfirmedAutomaticallyReachesTheAgenda() throws Exception {
        staff();
        TestSupport.put("saloons/s1/only_employees", 0);
        // One click turns auto-confirm on for Rita, as in the first test, where the first click
        // stores 1.
        openTab(R.id.navigation_schedule).get().findViewById(R.id.automatic).performClick();
        TestSupport.idle();

        // Ana books Corte with Rita on the next Monday, through the saloon's page.
        FirebaseAuth.getInstance().signOut();
        Client ana = new Client();
        ana.setUid(TestSupport.signUp("ana@mail.com", "segredo1"));
        ana.setName("Ana");
        Saloon saloon = TestSupport.read("saloons/s1").getValue(Saloon.class);
        // The uid s1 is set by hand on the saloon read from the database before the saloon goes
        // into the intent.
        saloon.setUid("s1");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), SaloonActivity.class).putExtra("saloon", saloon).putExtra("client", ana);
        Activity saloonPage = TestSupport.open(page);
        saloonPage.findViewById(R.id.schedules).performClick();
        AddScheduleClientActivity booking = (AddScheduleClientActivity) TestSupport.open(TestSupport.next(saloonPage));
        ViewGroup services = booking.findViewById(R.id.services);
        // Selects the service row named Corte, wherever it sits in the list.
        for (int i = 0; i < services.getChildCount(); i++) {
            if ("Corte".equals(text(services.getChildAt(i), R.id.name))) {
                services.getChildAt(i).performClick();
            }
        }
        ((ViewGroup) booking.findViewById(R.id.employees)).getChildAt(0).performClick();
        booking.findViewById(R.id.data_select).performClick();
        TestSupport.idle();
        LocalDate monday = next(DayOfWeek.MONDAY);
        TestSupport.pickDay(booking.findViewById(R.id.calendar), monday);
        ((ListView) booking.findViewById(R.id.list)).performItemClick(null, 0, 0);
        booking.findViewById(R.id.add).performClick();
        TestSupport.idle();
        // Because auto-confirm is on, the booking goes out with status CONFIRMED rather than
        // waiting.
        assertEquals(ScheduleStatus.CONFIRMED, TestSupport.next(booking).getIntExtra("status", -1));

        // Rita signs back in so that the home screen opens as her agenda; idle() lets the sign-in
        // finish first.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("rita@salao.com", "segredo1");
        TestSupport.idle();
        MainSaloonActivity home = openTab(R.id.navigation_new_schedule).get();
        pickDayOnCalendar(home, monday);
        assertEquals("Ana", text(list(home).getChildAt(0), R.id.client));
        assertEquals("08:00", text(list(home).getChildAt(0), R.id.hour));
    }

    @Test
    public void anUpdatedUserOnReturnListsEachServiceOnce() {
        String me = staff();
        ActivityController<MainSaloonActivity> home = openTab(R.id.navigation_schedule);
        // Reads Rita's stored record and changes only the first name before handing it to the
        // screen.
        User updated = TestSupport.read("users/" + me).getValue(User.class);
        updated.setUid(me);
        updated.setFirst_name("Rita Souza");
        home.get().setUser(updated);
        // Pausing and resuming redraws the profile from the new user, and the service count must
        // stay at 1 rather than listing Corte again.
        home.pause().resume();
        assertEquals("Rita Souza", shown(home.get(), R.id.name));
        assertEquals(1, ((ViewGroup) home.get().findViewById(R.id.services)).getChildCount());
    }
}
