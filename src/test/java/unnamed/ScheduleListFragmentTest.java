/*
 * Tests the client's "calendar" tab on MainClientActivity and supplies helpers (booking, text,
 * laidOut) reused by ScheduleFragmentTest. setUp signs in a client and seeds saloon sal1 with the
 * client's name. Each test writes bookings through TestSupport, opens the tab with
 * openCalendarTab, and lays out the list before counting rows. The second test also writes after
 * the tab is showing and after a stop/restart, checking the list follows live changes with one row
 * per booking.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.client.MainClientActivity;
import br.com.garreza.a4one.beauty.controller.user.ScheduleDetailsActivity;
import br.com.garreza.a4one.beauty.models.Client;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.Schedule;
import br.com.garreza.a4one.beauty.models.Service;
import br.com.garreza.a4one.beauty.models.User;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The client's future bookings on the client's "calendar" tab, sorted, each opening its details. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListFragmentTest {

    /**
     * 86,400,000 ms, used to place bookings whole days before or after now.
     */
    public static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The signed-in client's uid, set in setUp; bookings for the list use it as client uid.
     */
    private String uid;

    @Before
    public void setUp() {
        TestSupport.phone();
        uid = TestSupport.signUp("ana@mail.com", "segredo1");
        Saloon saloon = new Saloon();
        saloon.setName("Bella");
        Service service = new Service();
        service.setName("Corte");
        saloon.setServices(new HashMap<>());
        saloon.getServices().put("s1", service);
        TestSupport.put("saloons/sal1", saloon);
        // Only the name field is written under the client's path.
        TestSupport.put("clients/" + uid + "/name", "Ana");
    }

    /** A booking of this saloon with employee Rita, written as the booking screen writes it. */
    public static Schedule booking(String clientUid, long time, int status, String serviceName) {
        Schedule schedule = new Schedule();
        schedule.setTime(time);
        // Creation time is put one day before the booked time.
        schedule.setCreate_time(time - DAY);
        schedule.setStatus(status);
        Client client = new Client();
        client.setUid(clientUid);
        client.setName("Ana");
        schedule.setClient(client);
        User employee = new User();
        employee.setUid("emp1");
        employee.setFirst_name("Rita");
        schedule.setEmployee(employee);
        Saloon saloon = new Saloon();
        saloon.setUid("sal1");
        schedule.setSaloon(saloon);
        Service service = new Service();
        service.setName(serviceName);
        // 1,800,000 ms, a 30-minute service.
        service.setDuration(1800000L);
        service.setPrice(40.0);
        schedule.setService(service);
        return schedule;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static RecyclerView laidOut(RecyclerView list) {
        // A fixed 1080×1920 frame is tall enough for every test row, so each booking gets a child
        // view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private ActivityController<MainClientActivity> openCalendarTab() {
        ActivityController<MainClientActivity> home = Robolectric.buildActivity(MainClientActivity.class).setup();
        TestSupport.idle();
        home.get().findViewById(R.id.navigation_calendar).performClick();
        TestSupport.idle();
        return home;
    }

    @Test
    public void showsFutureBookingsSortedAndOpensOne() {
        long now = System.currentTimeMillis();
        long soon = now + DAY;
        // b1 is two days ahead and b2 tomorrow. b3 is past and b4 belongs to another client, so
        // both must be left out.
        TestSupport.put("schedules/b1", booking(uid, now + 2 * DAY, ScheduleStatus.CONFIRMED, "Escova"));
        TestSupport.put("schedules/b2", booking(uid, soon, ScheduleStatus.WAITING, "Corte"));
        TestSupport.put("schedules/b3", booking(uid, now - DAY, ScheduleStatus.CONFIRMED, "Passado"));
        TestSupport.put("schedules/b4", booking("outro", soon, ScheduleStatus.CONFIRMED, "Alheio"));
        MainClientActivity home = openCalendarTab().get();

        RecyclerView list = laidOut((RecyclerView) home.findViewById(R.id.list_schedule));
        // Two rows remain, sorted by time ascending, so the waiting b2 comes before b1.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        ZoneId brazil = ZoneId.of("America/Sao_Paulo");
        // Date and hour are expected in São Paulo time, as dd/MM and HH:mm.
        assertEquals(DateTimeFormatter.ofPattern("dd/MM").withZone(brazil).format(Instant.ofEpochMilli(soon)), text(first, R.id.date_schedule));
        assertEquals(DateTimeFormatter.ofPattern("HH:mm").withZone(brazil).format(Instant.ofEpochMilli(soon)), text(first, R.id.hour));
        assertEquals("Corte", text(first, R.id.service));
        assertEquals("Aguardando confirmação", text(first, R.id.status));
        // Waiting shows yellow and confirmed shows green on the status text.
        assertEquals(home.getResources().getColor(R.color.status_yellow), ((TextView) first.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals("Rita", text(first, R.id.employee));
        // The booking carries only the saloon uid, so the name "Bella" comes from saloons/sal1
        // seeded in setUp.
        assertEquals("Bella", text(first, R.id.saloon));
        View second = list.getChildAt(1);
        assertEquals("Escova", text(second, R.id.service));
        assertEquals("Horário confirmado", text(second, R.id.status));
        assertEquals(home.getResources().getColor(R.color.status_green), ((TextView) second.findViewById(R.id.status)).getCurrentTextColor());

        first.performClick();
        TestSupport.idle();
        Intent details = TestSupport.next(home);
        assertEquals(ScheduleDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The "uid" extra is the booking's key under schedules, here b2.
        assertEquals("b2", details.getStringExtra("uid"));
        assertEquals(soon, details.getLongExtra("time", 0));
        assertEquals(uid, ((Client) details.getParcelableExtra("client")).getUid());
        // Type 1 marks details opened from the client's list; the staff agenda sends 0.
        assertEquals(1, details.getIntExtra("type", -1));
    }

    @Test
    public void emptyShowsItsMessageAndLaterWritesKeepOneRowPerBooking() {
        ActivityController<MainClientActivity> home = openCalendarTab();
        MainClientActivity activity = home.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nothing_user).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // No idling follows this write, so the row appears directly in response to the write.
        TestSupport.put("schedules/b1", booking(uid, System.currentTimeMillis() + DAY, ScheduleStatus.WAITING, "Corte"));
        assertEquals(View.GONE, activity.findViewById(R.id.nothing_user).getVisibility());
        assertEquals(1, laidOut((RecyclerView) activity.findViewById(R.id.list_schedule)).getChildCount());

        // The client leaves for another screen and comes back (the tab starts again), then the booking changes.
        home.pause().stop();
        home.restart().resume();
        TestSupport.idle();
        TestSupport.put("schedules/b1/status", ScheduleStatus.CONFIRMED);
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.list_schedule));
        // One row after the status change shows the booking was updated in place, not added again.
        assertEquals(1, list.getChildCount());
        assertEquals("Horário confirmado", text(list.getChildAt(0), R.id.status));
    }
}
