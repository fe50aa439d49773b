/*
 * Tests a saloon's page as a client opens it: its name, phone, today's hours, services and
 * employees, plus the map button and the booking button. Each test stores employee records under
 * users/ and passes a Saloon, and optionally a Client, as intent extras through open(). The saloon
 * comes from the intent, while the employee names the page shows match the stored users. The
 * booking button either starts AddScheduleClientActivity with the saloon, the employees and the
 * client, or shows an alert and starts nothing. Which one happens depends on whether the saloon
 * has services and on its only_employees value.
 */
package br.com.garreza.a4one.beauty.controller.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.models.Client;
import br.com.garreza.a4one.beauty.models.Location;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.Service;
import br.com.garreza.a4one.beauty.models.User;
import br.com.garreza.a4one.beauty.models.Workload;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.ScheduleHelper;

@RunWith(RobolectricTestRunner.class)
public class SaloonActivityTest {

    @Test
    public void pageShowsTheSaloonItsMapAndBookOpensTheBookingScreen() throws Exception {
        TestSupport.phone();
        User bia = new User();
        // The stored first_name has two words, but the page shows only the first.
        bia.setFirst_name("Bia Souza");
        TestSupport.put("users/e1", bia);
        Saloon saloon = saloon(true, 0);
        saloon.setPhone("(11) 4444-5555");
        saloon.setLocation(new Location());
        saloon.getLocation().setLat(-23.5);
        saloon.getLocation().setLng(-46.6);
        Workload hours = new Workload();
        // Workload times are milliseconds from midnight: 9 * 3600000 is 09:00 and 18 * 3600000 is
        // 18:00, shown as "09:00 às 18:00".
        hours.setMorningStart(9 * 3600000L);
        hours.setAfternoonEnd(18 * 3600000L);
        saloon.setOpen(new HashMap<>());
        // The hours are keyed by the name ScheduleHelper gives today's date, so the page finds an
        // entry whatever weekday the test runs on.
        saloon.getOpen().put(ScheduleHelper.INSTANCE.getDayName(Calendar.getInstance()), hours);
        Client ana = new Client();
        ana.setUid("c1");

        Activity page = open(saloon, ana);
        assertEquals("Studio", text(page, R.id.name));
        assertEquals("(11) 4444-5555", text(page, R.id.phone));
        assertEquals("09:00 às 18:00", text(page, R.id.schedule));
        ViewGroup services = page.findViewById(R.id.services);
        assertEquals("Corte", ((TextView) services.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The price 40.0 is shown with two decimals after the currency sign.
        assertEquals("R$ 40.00", ((TextView) services.getChildAt(0).findViewById(R.id.price)).getText().toString());
        ViewGroup employees = page.findViewById(R.id.employees);
        assertEquals("Bia", ((TextView) employees.getChildAt(0).findViewById(R.id.name)).getText().toString());

        page.findViewById(R.id.show_on_map).performClick();
        Intent map = TestSupport.next(page);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent is a geo URI holding the coordinates both as the centre and as the query,
        // labelled with the saloon name in parentheses.
        assertEquals("geo:-23.5,-46.6?q=-23.5,-46.6(Studio)", map.getData().toString());

        page.findViewById(R.id.schedules).performClick();
        Intent book = TestSupport.next(page);
        assertEquals(AddScheduleClientActivity.class.getName(), book.getComponent().getClassName());
        // The booking screen receives the saloon, the employees as User objects carrying their
        // uids, and the client that was passed in.
        assertEquals("s1", ((Saloon) book.getParcelableExtra("saloon")).getUid());
        ArrayList<User> sent = book.getParcelableArrayListExtra("employees");
        assertEquals("e1", sent.get(0).getUid());
        assertEquals("c1", ((Client) book.getParcelableExtra("client")).getUid());
    }

    @Test
    public void bookShowsItsAlertWithoutServicesOrWhenOnlyEmployeesBookAndAClosedDaySaysSo() throws Exception {
        TestSupport.phone();
        TestSupport.put("users/e1", new User());
        // A saloon with an empty services map: the click shows an alert and starts no activity.
        Activity empty = open(saloon(false, 0), null);
        empty.findViewById(R.id.schedules).performClick();
        assertEquals("Este salão ainda não possui serviços, aguarde.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, TestSupport.next(empty));

        Saloon onlyEmployees = saloon(true, 1);
        // An empty open map means there are no hours for today, which the page shows as the closed
        // label.
        onlyEmployees.setOpen(new HashMap<>());
        Activity page = open(onlyEmployees, null);
        assertEquals("FECHADO", text(page, R.id.schedule));
        // With a service present but only_employees set to 1, booking is refused with the contact
        // alert instead.
        page.findViewById(R.id.schedules).performClick();
        assertEquals("Entre em contato para agendar um horário", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, TestSupport.next(page));
    }

    private static Activity open(Saloon saloon, Client client) throws Exception {
        // The client extra is added only when one is given, so the second test opens the page with
        // no client in its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaloonActivity.class).putExtra("saloon", saloon);
        if (client != null) {
            intent.putExtra("client", client);
        }
        return TestSupport.open(intent);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A saloon as EditSaloonActivity saves it, with one service that employee e1 offers. */
    private static Saloon saloon(boolean withService, int onlyEmployees) {
        Saloon saloon = new Saloon();
        saloon.setUid("s1");
        saloon.setName("Studio");
        // only_employees is an int: the first test uses 0, which lets the booking screen open, and
        // the second uses 1, which refuses it.
        saloon.setOnly_employees(onlyEmployees);
        saloon.setEmployees(new ArrayList<>(Arrays.asList("e1")));
        // The services map is always set, and stays empty when withService is false.
        saloon.setServices(new HashMap<>());
        if (withService) {
            Service corte = new Service();
            corte.setName("Corte");
            corte.setPrice(40.0);
            // The service lists e1 as the employee who offers it, matching the saloon's employee
            // list.
            corte.setEmployee(new ArrayList<>(Arrays.asList("e1")));
            saloon.getServices().put("sv1", corte);
        }
        return saloon;
    }
}
