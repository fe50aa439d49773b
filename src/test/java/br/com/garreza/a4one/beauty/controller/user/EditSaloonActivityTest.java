/*
 * Tests the saloon form and the screens it opens for a result: HourActivity for a day's hours,
 * SelectMapsActivity for the address, and an image chooser for the photo. Addresses replaces the
 * geocoder's lookup with a list the tests control, and Refused, used by one test only, makes every
 * database write fail. A test opens a child screen from the form's intent, works it, and then
 * hands its result back through answer. After that it saves and reads the saloon, and the link on
 * the user record, back from the database. Both statics in Addresses are reset in setUp, because a
 * static shadow field lives on from one test to the next.
 */
package br.com.garreza.a4one.beauty.controller.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.User;
import br.com.garreza.a4one.beauty.models.Workload;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditSaloonActivityTest.Addresses.class)
public class EditSaloonActivityTest {

    /** The geocoder's answer: every Geocoder the app makes finds these addresses. */
    @Implements(Geocoder.class)
    public static class Addresses {
        /**
         * A static list, so the test and the shadow share it. A test may change its first address,
         * and setUp replaces the whole list again.
         */
        static List<Address> found = new ArrayList<>();
        static boolean offline;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            // Throwing IOException here stands for a lookup that fails for lack of a network.
            if (offline) throw new IOException("offline");
            return found;
        }
    }

    /** The database refuses every write, as it does offline or without the rights. */
    @Implements(DatabaseReference.class)
    public static class Refused {
        @Implementation
        protected Task<Void> setValue(Object value) {
            // The failed task carries a DatabaseException, so the form goes down its error path
            // rather than its success path.
            return Tasks.forException(new DatabaseException("Permission denied"));
        }
    }

    private String admin;

    @Before
    public void setUp() {
        TestSupport.phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        admin = TestSupport.signUp("ana@salao.com", "segredo1");
        User user = new User();
        user.setFirst_name("Ana");
        // The expected saloon level of 2 in the first test matches the salon_level set on this
        // user.
        user.setSalon_level(2);
        TestSupport.put("users/" + admin, user);
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare("Rua A");
        address.setSubLocality("Centro");
        address.setSubAdminArea("São Paulo");
        address.setAdminArea("SP");
        address.setCountryName("Brasil");
        // A single address whose five parts, joined with ", ", make the message the map's
        // confirmation shows.
        Addresses.found = new ArrayList<>(Arrays.asList(address));
        Addresses.offline = false;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void pick(HourActivity hour, int button, int hours, int minutes) {
        // The time field is tapped first, so the pickers that follow apply to that field when OK
        // is pressed.
        hour.findViewById(button).performClick();
        ((NumberPicker) hour.findViewById(R.id.hours)).setValue(hours);
        ((NumberPicker) hour.findViewById(R.id.minutes)).setValue(minutes);
        hour.findViewById(R.id.ok).performClick();
    }

    /** No "Buscando" spinner is left in the window manager, not even hidden. */
    private static void noSpinner() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A spinner still attached to a window parent means it is left on screen, even if it
            // is hidden. Dialogs that are not spinners, and spinners that have been detached,
            // pass.
            assertFalse(dialog instanceof ProgressDialog && dialog.getWindow().getDecorView().getParent() != null);
        }
    }

    /** Passes the screen opened for a result back to the form, as Android would. */
    private static void answer(Activity form, Intent request, Activity opened) {
        // The result code and intent come from the child screen's finish, as the form would
        // receive them on return.
        shadowOf(form).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Job: a new saloon with its hours and address is saved, linked to the admin, and opened. */
    @Test
    public void newSaloonIsSavedLinkedAndOpened() throws Exception {
        EditSaloonActivity form = Robolectric.buildActivity(EditSaloonActivity.class,
                new Intent().putExtra("user_uid", admin)).setup().get();
        TestSupport.idle();
        ((EditText) form.findViewById(R.id.name)).setText("Salão Bela");
        ((EditText) form.findViewById(R.id.phone)).setText("1155551234");
        // The assertion below expects this toggle to be saved as only_employees 1.
        form.findViewById(R.id.only_employees).performClick();

        form.findViewById(R.id.monday).performClick();
        Intent day = TestSupport.next(form);
        HourActivity hour = (HourActivity) TestSupport.open(day);
        assertEquals("Segunda-Feira", text(hour, R.id.day_name));
        pick(hour, R.id.morning_start, 9, 0);
        pick(hour, R.id.morning_end, 12, 0);
        pick(hour, R.id.afternoon_start, 13, 0);
        pick(hour, R.id.afternoon_end, 18, 30);
        // The picked end time is shown with spaces around the colon, "18 : 30".
        assertEquals("18 : 30", text(hour, R.id.afternoon_end));
        hour.findViewById(R.id.add).performClick();
        answer(form, day, hour);

        form.findViewById(R.id.location_button).performClick();
        Intent where = TestSupport.next(form);
        SelectMapsActivity maps = (SelectMapsActivity) TestSupport.open(where);
        maps.findViewById(R.id.map).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rua A, Centro, São Paulo, SP, Brasil", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The lookup must have closed its spinner before the map screen hands back its result.
        noSpinner();
        answer(form, where, maps);
        assertEquals("Rua A", text(form, R.id.address));
        ((EditText) form.findViewById(R.id.number)).setText("100");

        form.findViewById(R.id.add).performClick();
        TestSupport.idle();
        // The new saloon's key is not known in advance. It is read from the saloon_uid written on
        // the admin's user record.
        String key = (String) TestSupport.read("users/" + admin + "/saloon_uid").getValue();
        Saloon saved = TestSupport.read("saloons/" + key).getValue(Saloon.class);
        // The phone digits 1155551234 are stored formatted as "(11) 5555-1234". The admin is the
        // only employee.
        assertEquals("Salão Bela (11) 5555-1234 1 2 [" + admin + "]", saved.getName() + " " + saved.getPhone() + " "
                + saved.getOnly_employees() + " " + saved.getLevel() + " " + saved.getEmployees());
        Workload monday = saved.getOpen().get("monday");
        // Hours are stored as milliseconds from midnight: 9:00 is 32400000, and 18:30 is 18 ×
        // 3600000 + 30 × 60000 = 66600000.
        assertEquals(Long.valueOf(9 * 3600000L), monday.getMorningStart());
        assertEquals(Long.valueOf(18 * 3600000L + 30 * 60000L), monday.getAfternoonEnd());
        assertEquals("Rua A 100", saved.getLocation().getAddress() + " " + saved.getLocation().getNumber());
        // After saving, the form opens the new saloon's home, passing the key it created.
        Intent home = TestSupport.next(form);
        assertEquals(MainSaloonActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(key, home.getStringExtra("saloon_uid"));
    }

    /** Editing: a blank name is refused, removing a day asks first, a new photo is uploaded. */
    @Test
    public void editRefusesBlankNameAsksBeforeRemovingADayAndSavesThePhoto() throws Exception {
        Saloon saloon = new Saloon();
        saloon.setName("Salão Bela");
        saloon.setAdmin(admin);
        saloon.setEmployees(new ArrayList<>(Arrays.asList(admin)));
        saloon.setOpen(new HashMap<>());
        // Monday is already open, so tapping it asks about removal instead of opening the hour
        // screen.
        saloon.getOpen().put("monday", new Workload());
        TestSupport.put("saloons/s1", saloon);
        // The uid is set only after the put, and the saloon is then passed to the form in its
        // intent.
        saloon.setUid("s1");
        EditSaloonActivity form = Robolectric.buildActivity(EditSaloonActivity.class,
                new Intent().putExtra("saloon", saloon)).setup().get();
        TestSupport.idle();
        assertEquals("Salão Bela", text(form, R.id.name));

        ((EditText) form.findViewById(R.id.name)).setText(" ");
        form.findViewById(R.id.add).performClick();
        TestSupport.idle();
        assertEquals("Digite um nome para o salão", TestSupport.snackbar(form));
        assertEquals("Salão Bela", TestSupport.read("saloons/s1/name").getValue());

        form.findViewById(R.id.monday).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Realmente deseja remover este dia?", shadowOf(ask).getMessage().toString());
        // Answering no keeps Monday. Answering yes on the second tap removes it and opens no
        // screen, so next is null.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        form.findViewById(R.id.monday).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(TestSupport.next(form));
        // With Monday removed, a tap on it now opens the hour screen to add it again.
        form.findViewById(R.id.monday).performClick();
        assertEquals(HourActivity.class.getName(), TestSupport.next(form).getComponent().getClassName());

        File file = new File(form.getCacheDir(), "salao.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 JPEG in the cache stands in for the photo the chooser returns.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        form.findViewById(R.id.image_container).performClick();
        Intent chooser = TestSupport.next(form);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ((EditText) form.findViewById(R.id.name)).setText("Salão Bela Nova");
        // A failed upload says so and keeps the form; the next save uploads the photo.
        File blocker = new File(form.getFilesDir(), "saloons/s1");
        // Both calls must succeed: mkdirs needs the directory not to exist yet, and createNewFile
        // needs no file at that path. This plain file takes the saloons/s1 path, so the first
        // save's upload cannot write there.
        assertTrue(blocker.getParentFile().mkdirs() && blocker.createNewFile());
        form.findViewById(R.id.add).performClick();
        TestSupport.idle();
        assertEquals("Ocorreu um problema, tente novamente", TestSupport.snackbar(form));
        assertEquals(View.GONE, form.findViewById(R.id.loading).getVisibility());
        assertFalse(form.isFinishing());
        // With the file gone, the second save uploads the photo and writes the saloon.
        blocker.delete();
        form.findViewById(R.id.add).performClick();
        TestSupport.idle();
        Saloon saved = TestSupport.read("saloons/s1").getValue(Saloon.class);
        assertEquals("Salão Bela Nova", saved.getName());
        // Removing Monday leaves no open days. The database may hold this as no open map at all,
        // which is why null is accepted too.
        assertTrue(saved.getOpen() == null || saved.getOpen().isEmpty());
        // The saved photo points to a local file.
        assertTrue(saved.getPhoto().startsWith("file:"));
        assertTrue(form.isFinishing());
    }

    /** The map refuses an address the geocoder finds incomplete. */
    @Test
    public void mapRefusesAnIncompleteAddress() throws Exception {
        SelectMapsActivity maps = Robolectric.buildActivity(SelectMapsActivity.class,
                new Intent().putExtra("saloon", new Saloon())).setup().get();
        TestSupport.idle();
        // A blank sub-locality makes the found address incomplete, so no confirmation is offered.
        Addresses.found.get(0).setSubLocality(" ");
        maps.findViewById(R.id.map).performClick();
        AlertDialog incomplete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Não conseguimos encontrar, tente novamente.", shadowOf(incomplete).getMessage().toString());
        // Offline the lookup fails, and the same alert shows.
        Addresses.offline = true;
        maps.findViewById(R.id.map).performClick();
        // A second alert is shown for the failed lookup, and the earlier one is not reused.
        assertNotSame(incomplete, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Não conseguimos encontrar, tente novamente.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        noSpinner();
        assertFalse(maps.isFinishing());
    }

    /** Without a location permission the map asks for one, and my-location starts once it is granted. */
    @Test
    public void mapAsksForLocationBeforeMyLocation() {
        SelectMapsActivity maps = Robolectric.buildActivity(SelectMapsActivity.class,
                new Intent().putExtra("saloon", new Saloon())).setup().get();
        TestSupport.idle();
        // The map is read from the screen's private field, so that my-location can be checked on
        // the map itself.
        GoogleMap map = ReflectionHelpers.getField(maps, "map");
        assertFalse(map.isMyLocationEnabled());
        String[] asked = shadowOf(maps).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[0]);
        // Request code 1 is passed with two granted results, after the fine-location permission
        // has been granted to the application.
        maps.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
    }

    /** The hour picker stops at 59 minutes, and a morning with only its start cannot be added. */
    @Test
    public void hourPickerStopsAt59MinutesAndWantsAWholeMorning() {
        HourActivity hour = Robolectric.buildActivity(HourActivity.class,
                new Intent().putExtra("day", 1).putExtra("dayName", "Segunda-Feira")).setup().get();
        // This first tap opens the minute picker, so its maximum can be read and used as the value
        // to pick.
        hour.findViewById(R.id.morning_start).performClick();
        // The largest minute the picker allows shows as "09 : 59".
        pick(hour, R.id.morning_start, 9, ((NumberPicker) hour.findViewById(R.id.minutes)).getMaxValue());
        assertEquals("09 : 59", text(hour, R.id.morning_start));
        pick(hour, R.id.afternoon_start, 13, 0);
        pick(hour, R.id.afternoon_end, 18, 0);
        // Add stays hidden while the morning has a start but no end, even though the afternoon is
        // complete.
        assertEquals(View.GONE, hour.findViewById(R.id.add).getVisibility());
        pick(hour, R.id.morning_end, 12, 0);
        assertEquals(View.VISIBLE, hour.findViewById(R.id.add).getVisibility());
    }

    /** A refused save of a saloon being edited says so, and the form stays for another try. */
    @Test
    @Config(shadows = Refused.class, instrumentedPackages = "com.google.firebase.database")
    public void refusedSaveOfAnEditedSaloonSaysSo() {
        Saloon saloon = new Saloon();
        saloon.setName("Salão Bela");
        saloon.setUid("s1");
        // No saloon is stored, and every setValue fails under Refused, so the save goes down the
        // error path.
        EditSaloonActivity form = Robolectric.buildActivity(EditSaloonActivity.class,
                new Intent().putExtra("saloon", saloon)).setup().get();
        form.findViewById(R.id.add).performClick();
        TestSupport.idle();
        assertEquals("Ocorreu um problema, tente novamente", TestSupport.snackbar(form));
        // The loading view is hidden again after the failure, and the form does not finish.
        assertEquals(View.GONE, form.findViewById(R.id.loading).getVisibility());
        assertFalse(form.isFinishing());
    }
}
