package br.com.garreza.a4one.beauty.controller.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.User;
import br.com.garreza.a4one.beauty.models.Workload;
import java.io.File;
import java.io.FileOutputStream;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditSaloonActivityTest.Addresses.class)
public class EditSaloonActivityTest {

    /** The geocoder's answer: every Geocoder the app makes finds these addresses. */
    @Implements(Geocoder.class)
    public static class Addresses {
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return found;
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
        user.setSalon_level(2);
        TestSupport.put("users/" + admin, user);
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare("Rua A");
        address.setSubLocality("Centro");
        address.setSubAdminArea("São Paulo");
        address.setAdminArea("SP");
        address.setCountryName("Brasil");
        Addresses.found = new ArrayList<>(Arrays.asList(address));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void pick(HourActivity hour, int button, int hours, int minutes) {
        hour.findViewById(button).performClick();
        ((NumberPicker) hour.findViewById(R.id.hours)).setValue(hours);
        ((NumberPicker) hour.findViewById(R.id.minutes)).setValue(minutes);
        hour.findViewById(R.id.ok).performClick();
    }

    /** Passes the screen opened for a result back to the form, as Android would. */
    private static void answer(Activity form, Intent request, Activity opened) {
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
        form.findViewById(R.id.only_employees).performClick();

        form.findViewById(R.id.monday).performClick();
        Intent day = TestSupport.next(form);
        HourActivity hour = (HourActivity) TestSupport.open(day);
        assertEquals("Segunda-Feira", text(hour, R.id.day_name));
        pick(hour, R.id.morning_start, 9, 0);
        pick(hour, R.id.morning_end, 12, 0);
        pick(hour, R.id.afternoon_start, 13, 0);
        pick(hour, R.id.afternoon_end, 18, 30);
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
        answer(form, where, maps);
        assertEquals("Rua A", text(form, R.id.address));
        ((EditText) form.findViewById(R.id.number)).setText("100");

        form.findViewById(R.id.add).performClick();
        TestSupport.idle();
        String key = (String) TestSupport.read("users/" + admin + "/saloon_uid").getValue();
        Saloon saved = TestSupport.read("saloons/" + key).getValue(Saloon.class);
        assertEquals("Salão Bela (11) 5555-1234 1 2 [" + admin + "]", saved.getName() + " " + saved.getPhone() + " "
                + saved.getOnly_employees() + " " + saved.getLevel() + " " + saved.getEmployees());
        Workload monday = saved.getOpen().get("monday");
        assertEquals(Long.valueOf(9 * 3600000L), monday.getMorningStart());
        assertEquals(Long.valueOf(18 * 3600000L + 30 * 60000L), monday.getAfternoonEnd());
        assertEquals("Rua A 100", saved.getLocation().getAddress() + " " + saved.getLocation().getNumber());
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
        saloon.getOpen().put("monday", new Workload());
        TestSupport.put("saloons/s1", saloon);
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
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        form.findViewById(R.id.monday).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(TestSupport.next(form));
        form.findViewById(R.id.monday).performClick();
        assertEquals(HourActivity.class.getName(), TestSupport.next(form).getComponent().getClassName());

        File file = new File(form.getCacheDir(), "salao.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        form.findViewById(R.id.image_container).performClick();
        Intent chooser = TestSupport.next(form);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ((EditText) form.findViewById(R.id.name)).setText("Salão Bela Nova");
        form.findViewById(R.id.add).performClick();
        TestSupport.idle();
        Saloon saved = TestSupport.read("saloons/s1").getValue(Saloon.class);
        assertEquals("Salão Bela Nova", saved.getName());
        assertTrue(saved.getOpen() == null || saved.getOpen().isEmpty());
        assertTrue(saved.getPhoto().startsWith("file:"));
        assertTrue(form.isFinishing());
    }

    /** The map refuses an address the geocoder finds incomplete. */
    @Test
    public void mapRefusesAnIncompleteAddress() throws Exception {
        SelectMapsActivity maps = Robolectric.buildActivity(SelectMapsActivity.class,
                new Intent().putExtra("saloon", new Saloon())).setup().get();
        TestSupport.idle();
        Addresses.found.get(0).setSubLocality(" ");
        maps.findViewById(R.id.map).performClick();
        assertEquals("Não conseguimos encontrar, tente novamente.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(maps.isFinishing());
    }
}
