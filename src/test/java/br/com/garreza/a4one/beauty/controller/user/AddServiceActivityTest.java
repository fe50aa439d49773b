/*
 * Tests the form that creates, edits and deletes a saloon's service, opened from the saloon home
 * either by its add button or by a service row. setUp stores an admin (Ana), a second employee e2
 * (Bia), and saloon s1 with one service, Corte, done by e2. The tests fill the form, pick
 * employees in a dialog, pick a stock photo through two nested screens, and then read
 * saloons/s1/services back to see what was saved or removed. Robolectric does not deliver activity
 * results by itself, so the photo path hands each result back by hand, innermost screen first.
 */
package br.com.garreza.a4one.beauty.controller.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.models.Category;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.Service;
import br.com.garreza.a4one.beauty.models.User;
import com.google.firebase.database.DataSnapshot;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddServiceActivityTest {

    private String admin;

    @Before
    public void setUp() {
        TestSupport.phone();
        // Reading external storage is granted up front, so the photo flow is not stopped by a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        admin = TestSupport.signUp("ana@salao.com", "segredo1");
        User ana = new User();
        ana.setFirst_name("Ana");
        TestSupport.put("users/" + admin, ana);
        User bia = new User();
        bia.setFirst_name("Bia");
        TestSupport.put("users/e2", bia);
        Service cut = new Service();
        cut.setName("Corte");
        cut.setPrice(30.0);
        // 1800000 ms is 30 minutes, which the edit form later shows as "00:30".
        cut.setDuration(1800000L);
        cut.setEmployee(new ArrayList<>(Arrays.asList("e2")));
        Saloon saloon = new Saloon();
        saloon.setName("Salão Bela");
        saloon.setAdmin(admin);
        saloon.setLevel(2);
        // Both the admin and e2 are employees of the saloon, so the employees dialog lists two
        // people.
        saloon.setEmployees(new ArrayList<>(Arrays.asList(admin, "e2")));
        saloon.setServices(new HashMap<>());
        saloon.getServices().put("sv1", cut);
        TestSupport.put("saloons/s1", saloon);
    }

    /** Opens the saloon home, taps the view the finder gives, and opens the screen it starts. */
    private AddServiceActivity fromHome(boolean row) throws Exception {
        MainSaloonActivity home = Robolectric.buildActivity(MainSaloonActivity.class,
                new Intent().putExtra("saloon_uid", "s1")).setup().get();
        TestSupport.idle();
        // When row is true, the first service row is tapped, which opens Corte for editing.
        // Otherwise the add button is tapped, which opens an empty form.
        View tap = row ? ((ViewGroup) home.findViewById(R.id.services)).getChildAt(0) : home.findViewById(R.id.add_services);
        tap.performClick();
        return (AddServiceActivity) TestSupport.open(TestSupport.next(home));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the employees dialog and gives its list, laid out. */
    private static ListView employeesDialog(AddServiceActivity form) {
        form.findViewById(R.id.add_employees).performClick();
        TestSupport.idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // A ListView creates its child views only once it has been measured and laid out. Without
        // this, getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        // A RecyclerView likewise binds view holders only on layout. The tall 2000-pixel frame
        // makes sure the wanted position has been bound.
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Job: a new service with its duration, employees and a stock photo is saved to the saloon. */
    @Test
    public void newServiceIsSaved() throws Exception {
        Category hair = new Category();
        hair.setName("Cabelo");
        hair.setUrls(new ArrayList<>(Arrays.asList("https://fotos/1.jpg", "https://fotos/2.jpg")));
        TestSupport.put("service-photos/c1", hair);
        AddServiceActivity form = fromHome(false);
        ((EditText) form.findViewById(R.id.name)).setText("Escova");
        ((EditText) form.findViewById(R.id.price)).setText("45.5");
        form.findViewById(R.id.thirty).performClick();
        // Reset clears the first thirty minutes, so the total below is 30 + 10 + 5 = 45 minutes,
        // shown as "00:45".
        form.findViewById(R.id.reset).performClick();
        form.findViewById(R.id.thirty).performClick();
        form.findViewById(R.id.ten).performClick();
        form.findViewById(R.id.five).performClick();
        assertEquals("00:45", text(form, R.id.time));

        ListView list = employeesDialog(form);
        // Position 1 is Bia. Her row must show its check mark once she has been tapped.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checked).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();
        ViewGroup rows = form.findViewById(R.id.employees);
        assertEquals("Bia", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // The rows now hold views named image and name too; the photo and the save find the form's.
        form.findViewById(R.id.image_container).performClick();
        Intent photos = TestSupport.next(form);
        PhotoServiceActivity categories = (PhotoServiceActivity) TestSupport.open(photos);
        RecyclerView categoryList = categories.findViewById(R.id.categories);
        assertEquals("Cabelo", ((TextView) row(categoryList, 0).findViewById(R.id.name)).getText().toString());
        row(categoryList, 0).performClick();
        Intent urls = TestSupport.next(categories);
        PhotoSelectActivity select = (PhotoSelectActivity) TestSupport.open(urls);
        row((RecyclerView) select.findViewById(R.id.grid_layout), 1).performClick();
        // The chosen photo goes back first to the category screen and then from it to the form, in
        // the order Android would return them.
        shadowOf(categories).receiveResult(urls, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(form).receiveResult(photos, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        assertEquals(View.VISIBLE, form.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.add_image).getVisibility());

        form.findViewById(R.id.add).performClick();
        TestSupport.idle();
        assertTrue(form.isFinishing());
        DataSnapshot services = TestSupport.read("saloons/s1/services");
        // The count is Corte plus the new service. The loop skips sv1 because the new service's
        // key is generated and cannot be known in advance.
        assertEquals(2, services.getChildrenCount());
        for (DataSnapshot saved : services.getChildren()) {
            Service service = saved.getValue(Service.class);
            if (!"sv1".equals(saved.getKey())) {
                // 45 minutes is 45 × 60000 = 2700000 ms. Picking Bia stores her uid e2, and the
                // photo is the grid's second URL.
                assertEquals("Escova 45.5 2700000 [e2] https://fotos/2.jpg", service.getName() + " " + service.getPrice()
                        + " " + service.getDuration() + " " + service.getEmployee() + " " + service.getPhoto_url());
            }
        }
    }

    /** An edited service opens filled in, with its employees checked, and can be deleted. */
    @Test
    public void editedServiceOpensFilledAndIsDeleted() throws Exception {
        // Storing a photo URL on Corte before opening it makes the form show its image.
        TestSupport.put("saloons/s1/services/sv1/photo_url", "https://fotos/1.jpg");
        AddServiceActivity form = fromHome(true);
        assertEquals(View.VISIBLE, form.findViewById(R.id.image).getVisibility());
        assertEquals("Corte", text(form, R.id.name));
        // The stored price 30.0 is shown as the text of a double, not as a whole number.
        assertEquals("30.0", text(form, R.id.price));
        assertEquals("00:30", text(form, R.id.time));
        ViewGroup rows = form.findViewById(R.id.employees);
        assertEquals("Bia", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        ListView list = employeesDialog(form);
        // Only e2 does Corte, so the admin's row 0 is unchecked and Bia's row 1 is checked.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.checked).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checked).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();

        form.findViewById(R.id.delete).performClick();
        TestSupport.idle();
        // The delete removes the whole sv1 node, not just some of its fields.
        assertFalse(TestSupport.read("saloons/s1/services/sv1").exists());
        assertTrue(form.isFinishing());
    }

    /** The four checks refuse a service in order: name, price, duration, employees. */
    @Test
    public void checksRefuseAnIncompleteService() throws Exception {
        AddServiceActivity form = fromHome(false);
        String[] messages = {"Digite um nome para o serviço", "Digite um preço para o serviço",
                "Insira o tempo do serviço", "Adicione funcinários ao serviço"};
        // Each pass taps save, expects the next message in the list, and then fills only the field
        // it named. That way the next tap moves on to the following check.
        for (int i = 0; i < messages.length; i++) {
            form.findViewById(R.id.add).performClick();
            TestSupport.idle();
            assertEquals(messages[i], TestSupport.snackbar(form));
            if (i == 0) ((EditText) form.findViewById(R.id.name)).setText("Escova");
            if (i == 1) ((EditText) form.findViewById(R.id.price)).setText("45");
            // Five minutes is enough to pass the duration check. The loop never adds an employee,
            // so the last message is the one about employees.
            if (i == 2) form.findViewById(R.id.five).performClick();
        }
        assertFalse(form.isFinishing());
        // Only Corte remains, so no refused attempt wrote a service.
        assertEquals(1, TestSupport.read("saloons/s1/services").getChildrenCount());
    }
}
