/*
 * Seeds schedules for the signed-in staff member through TestSupport, opens the profile tab of
 * MainSaloonActivity and drives its request list. Rows are read from the RecyclerView and accepted
 * or refused with their buttons, and each outcome is checked in a toast, in view visibility and in
 * the stored status. Only the staff member's own waiting requests that are still ahead appear,
 * with the oldest request first. The seeding and screen helpers come from ScheduleFragmentTest and
 * ScheduleListFragmentTest, and TestSupport.idle() runs between each click and the checks that
 * depend on it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.ScheduleFragmentTest.BRAZIL;
import static unnamed.ScheduleFragmentTest.MINUTE;
import static unnamed.ScheduleFragmentTest.at;
import static unnamed.ScheduleFragmentTest.booking;
import static unnamed.ScheduleFragmentTest.list;
import static unnamed.ScheduleFragmentTest.openTab;
import static unnamed.ScheduleFragmentTest.pickDayOnCalendar;
import static unnamed.ScheduleFragmentTest.staff;
import static unnamed.ScheduleListFragmentTest.text;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.user.MainSaloonActivity;
import br.com.garreza.a4one.beauty.models.Schedule;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The staff member's pending requests, accepted into the agenda or refused. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRequestListFragmentTest {

    /**
     * Reads the stored status of schedules/<key>, where key is the suffix given to put, such as
     * "r2", for comparison with the ScheduleStatus constants.
     */
    private static int status(String key) {
        return TestSupport.read("schedules/" + key + "/status").getValue(Integer.class);
    }

    @Test
    public void staffAcceptsOneRequestIntoTheAgendaAndRefusesAnother() throws Exception {
        String me = staff();
        LocalDate tomorrow = LocalDate.now(BRAZIL).plusDays(1);
        long now = System.currentTimeMillis();
        // Ana's booking is at 10:00 but she asked 60 minutes ago, and Bruna's is at 15:00 but she
        // asked 120 minutes ago, so Bruna's is the older request and must come first even though
        // her hour is later.
        Schedule ana = booking(me, "Rita", at(tomorrow, 10, 0), ScheduleStatus.WAITING, "Ana");
        ana.setCreate_time(now - 60 * MINUTE);
        Schedule bruna = booking(me, "Rita", at(tomorrow, 15, 0), ScheduleStatus.WAITING, "Bruna");
        bruna.setCreate_time(now - 120 * MINUTE);
        TestSupport.put("schedules/r1", ana);
        TestSupport.put("schedules/r2", bruna);
        // None of the next three may appear: r3 belongs to another staff member, r4 is waiting but
        // already an hour in the past, and r5 is already confirmed.
        TestSupport.put("schedules/r3", booking("bia", "Bia", at(tomorrow, 11, 0), ScheduleStatus.WAITING, "Carla"));
        TestSupport.put("schedules/r4", booking(me, "Rita", now - 60 * MINUTE, ScheduleStatus.WAITING, "Duda"));
        TestSupport.put("schedules/r5", booking(me, "Rita", at(tomorrow, 9, 0), ScheduleStatus.CONFIRMED, "Eva"));
        MainSaloonActivity home = openTab(R.id.navigation_profile).get();

        // The oldest request first.
        RecyclerView list = list(home);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Bruna", text(first, R.id.client));
        assertEquals(DateTimeFormatter.ofPattern("dd/MM").format(tomorrow), text(first, R.id.date_schedule));
        assertEquals("15:00", text(first, R.id.hour));
        // Service and duration are not set in this test, so they come from booking's defaults.
        assertEquals("Corte", text(first, R.id.service));
        assertEquals("Duração: 30 minutos", text(first, R.id.duration));
        assertEquals("Ana", text(list.getChildAt(1), R.id.client));

        first.findViewById(R.id.accept).performClick();
        TestSupport.idle();
        assertEquals("Aceito com sucesso", ShadowToast.getTextOfLatestToast());
        assertEquals(ScheduleStatus.CONFIRMED, status("r2"));
        // The list is fetched again after the change, and only Ana's request, r1, remains.
        list = list(home);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.refuse).performClick();
        TestSupport.idle();
        assertEquals("Recusado com sucesso", ShadowToast.getTextOfLatestToast());
        assertEquals(ScheduleStatus.REFUSED, status("r1"));
        // With no waiting request left, the empty message takes the list's place.
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_waiting).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.list_schedule).getVisibility());

        // On its day the agenda shows the accepted booking, not the refused one.
        home.findViewById(R.id.navigation_new_schedule).performClick();
        TestSupport.idle();
        pickDayOnCalendar(home, tomorrow);
        list = list(home);
        // Tomorrow's agenda lists Eva (9:00, confirmed from the start) before Bruna (15:00, just
        // accepted), while Ana's refused request and Carla's booking with another staff member are
        // absent.
        assertEquals(2, list.getChildCount());
        assertEquals("Eva", text(list.getChildAt(0), R.id.client));
        assertEquals("Bruna", text(list.getChildAt(1), R.id.client));
    }

    @Test
    public void durationsInHoursAndARequestArrivingAfterTheScreenCameBack() {
        String me = staff();
        LocalDate tomorrow = LocalDate.now(BRAZIL).plusDays(1);
        // Request i gets duration i and hour 8 + i, and create_time i makes index 0 the oldest, so
        // row i shows duration i: 90 minutes reads "01 hora e 30 minutos" and 120 reads "02
        // horas".
        long[] minutes = {60, 90, 120, 150};
        for (int i = 0; i < minutes.length; i++) {
            Schedule request = booking(me, "Rita", at(tomorrow, 8 + i, 0), ScheduleStatus.WAITING, "Ana");
            request.getService().setDuration(minutes[i] * MINUTE);
            request.setCreate_time((long) i);
            TestSupport.put("schedules/r" + i, request);
        }
        ActivityController<MainSaloonActivity> home = openTab(R.id.navigation_profile);
        RecyclerView list = list(home.get());
        assertEquals("Duração: 01 hora", text(list.getChildAt(0), R.id.duration));
        assertEquals("Duração: 01 hora e 30 minutos", text(list.getChildAt(1), R.id.duration));
        assertEquals("Duração: 02 horas", text(list.getChildAt(2), R.id.duration));
        assertEquals("Duração: 02 horas e 30 minutos", text(list.getChildAt(3), R.id.duration));

        // Rita leaves the app and comes back; then a client asks for one more: one row each.
        home.pause().stop();
        home.restart().resume();
        // Runs the work queued by the restart before the new request is written.
        TestSupport.idle();
        TestSupport.put("schedules/r9", booking(me, "Rita", at(tomorrow, 16, 0), ScheduleStatus.WAITING, "Bruna"));
        list = list(home.get());
        // The four earlier requests plus Bruna's make five, so any row repeated after the screen
        // came back would raise the count.
        assertEquals(5, list.getChildCount());
        assertEquals("Bruna", text(list.getChildAt(4), R.id.client));
    }

    @Test
    public void aPhoneInAnotherZoneShowsTheRequestAtTheSaloonsHour() {
        String me = staff();
        LocalDate tomorrow = LocalDate.now(BRAZIL).plusDays(1);
        // The booking is at 23:30 in the saloon's zone; for America/Sao_Paulo, three hours behind
        // UTC, the same instant falls at 02:30 of the following day in UTC.
        TestSupport.put("schedules/r1", booking(me, "Rita", at(tomorrow, 23, 30), ScheduleStatus.WAITING, "Ana"));
        // Changes the JVM-wide default zone, which the row must not use when it formats the hour
        // and the date.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            View row = list(openTab(R.id.navigation_profile).get()).getChildAt(0);
            assertEquals("23:30", text(row, R.id.hour));
            assertEquals(DateTimeFormatter.ofPattern("dd/MM").format(tomorrow), text(row, R.id.date_schedule));
        } finally {
            // Placed in finally so that a failed assertion still puts the zone back to
            // America/Sao_Paulo for the tests that run after this one in the same JVM.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        }
    }
}
