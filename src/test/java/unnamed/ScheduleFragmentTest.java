/*
 * Fixtures and tests for the saloon staff's agenda tab on MainSaloonActivity. staff() seeds a
 * signed-in employee and saloon s1, and booking() builds schedule records. at() and next() turn
 * days into São Paulo epoch millis. openTab() opens the home and taps a tab, and list() lays out
 * the schedule list so its child count equals its rows. The helpers are public statics for other
 * test classes; the tests write bookings before opening the tab, except the last, which writes
 * after leaving it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScheduleListFragmentTest.laidOut;
import static unnamed.ScheduleListFragmentTest.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.user.CalendarActivity;
import br.com.garreza.a4one.beauty.controller.user.MainSaloonActivity;
import br.com.garreza.a4one.beauty.controller.user.ScheduleDetailsActivity;
import br.com.garreza.a4one.beauty.models.Client;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.Schedule;
import br.com.garreza.a4one.beauty.models.Service;
import br.com.garreza.a4one.beauty.models.User;
import br.com.garreza.a4one.beauty.models.Workload;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The saloon's agenda of the day ("Meus", "Todos", another day), and the staff cancelling a booking. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {

    /**
     * Every booking time and day name goes through this zone, so fixtures and screen agree on
     * which calendar day a booking falls on.
     */
    public static final ZoneId BRAZIL = ZoneId.of("America/Sao_Paulo");
    /**
     * 60,000 ms; e.g. a 30-minute service is stored as 30 * MINUTE = 1,800,000.
     */
    public static final long MINUTE = 60 * 1000L;

    /**
     * Rita, signed in, works with Bia at saloon s1 (open Monday to Saturday, 08:00-12:00 and 13:00-18:00);
     * Corte (30 min) is hers, Escova Bia's. Gives Rita's uid.
     */
    public static String staff() {
        TestSupport.phone();
        String uid = TestSupport.signUp("rita@salao.com", "segredo1");
        User user = new User();
        user.setFirst_name("Rita");
        user.setEmail("rita@salao.com");
        user.setPhone("(11) 98888-7777");
        // Stored as the epoch millis of that day's midnight in São Paulo.
        user.setDate(LocalDate.of(2020, 3, 10).atStartOfDay(BRAZIL).toInstant().toEpochMilli());
        user.setSaloon_uid("s1");
        user.setFcm("token-1");
        user.setConfirm_automatic(0);
        user.setWorkload(new HashMap<>());
        // Rita's own workload covers Monday only; the saloon's opening hours are set separately
        // below.
        user.getWorkload().put("monday", hours());
        TestSupport.put("users/" + uid, user);
        Saloon saloon = new Saloon();
        saloon.setName("Salão Bela");
        saloon.setAdmin(uid);
        saloon.setLevel(2);
        // Bia is known only by the literal uid "bia", the same value her bookings use as employee
        // uid.
        saloon.setEmployees(new ArrayList<>(Arrays.asList(uid, "bia")));
        saloon.setOpen(new HashMap<>());
        // Sunday is left out, so the saloon has no opening hours that day.
        for (String day : new String[] {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday"}) {
            saloon.getOpen().put(day, hours());
        }
        saloon.setServices(new HashMap<>());
        saloon.getServices().put("sv1", service("Corte", 30, 40.0, uid));
        saloon.getServices().put("sv2", service("Escova", 60, 60.0, "bia"));
        TestSupport.put("saloons/s1", saloon);
        return uid;
    }

    private static Workload hours() {
        Workload workload = new Workload();
        // Hours are millis from midnight, e.g. 8 * 60 * MINUTE = 28,800,000 for 08:00.
        workload.setMorningStart(8 * 60 * MINUTE);
        workload.setMorningEnd(12 * 60 * MINUTE);
        workload.setAfternoonStart(13 * 60 * MINUTE);
        workload.setAfternoonEnd(18 * 60 * MINUTE);
        return workload;
    }

    private static Service service(String name, int minutes, double price, String employee) {
        Service service = new Service();
        service.setName(name);
        service.setDuration(minutes * MINUTE);
        service.setPrice(price);
        // Each service lists exactly one employee, which ties Corte to Rita and Escova to Bia.
        service.setEmployee(new ArrayList<>(Arrays.asList(employee)));
        return service;
    }

    /** A booking of saloon s1 for Corte, as the booking screens write it. */
    public static Schedule booking(String employeeUid, String employeeName, long time, int status, String clientName) {
        Schedule schedule = new Schedule();
        schedule.setTime(time);
        // The creation time is put one hour before the booked time.
        schedule.setCreate_time(time - 60 * MINUTE);
        schedule.setStatus(status);
        Saloon saloon = new Saloon();
        saloon.setUid("s1");
        schedule.setSaloon(saloon);
        User employee = new User();
        employee.setUid(employeeUid);
        employee.setFirst_name(employeeName);
        schedule.setEmployee(employee);
        Client client = new Client();
        // The client uid is derived from the name, so each named client is distinct, e.g. "c-Ana".
        client.setUid("c-" + clientName);
        client.setName(clientName);
        schedule.setClient(client);
        schedule.setService(service("Corte", 30, 40.0, employeeUid));
        return schedule;
    }

    public static long at(LocalDate day, int hour, int minute) {
        // E.g. at(day, 14, 0) is 14:00 on that day in São Paulo, converted to UTC epoch millis.
        return day.atTime(hour, minute).atZone(BRAZIL).toInstant().toEpochMilli();
    }

    /** The first day after today that falls on the given weekday. */
    public static LocalDate next(DayOfWeek weekday) {
        // Starts from tomorrow, so today is never returned even when it already falls on the
        // weekday; at most six more steps follow.
        LocalDate day = LocalDate.now(BRAZIL).plusDays(1);
        while (day.getDayOfWeek() != weekday) {
            day = day.plusDays(1);
        }
        return day;
    }

    /** The saloon home of s1 with one of its tabs chosen. */
    public static ActivityController<MainSaloonActivity> openTab(int item) {
        // The saloon_uid extra points the home at s1, the saloon staff() seeds.
        ActivityController<MainSaloonActivity> home = Robolectric.buildActivity(MainSaloonActivity.class, new Intent().putExtra("saloon_uid", "s1")).setup();
        TestSupport.idle();
        home.get().findViewById(item).performClick();
        TestSupport.idle();
        return home;
    }

    /** Taps the screen's calendar button, picks the day in CalendarActivity and brings its answer back. */
    public static void pickDayOnCalendar(Activity screen, LocalDate day) throws Exception {
        screen.findViewById(R.id.calendar).performClick();
        // The recorded intent is kept, because receiveResult below must be given the same intent
        // for the answer to reach the screen.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        CalendarActivity calendar = (CalendarActivity) TestSupport.open(started.intent);
        TestSupport.pickDay(calendar.findViewById(R.id.calendar), day);
        calendar.findViewById(R.id.ok).performClick();
        assertTrue(calendar.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        TestSupport.idle();
    }

    /** What CalendarActivity names a day, e.g. "Quarta-feira, dia 17/12/2025". */
    public static String dayName(LocalDate day) {
        // "EEEE" in the pt-PT locale gives the full Portuguese weekday in lower case. The first
        // character is upper-cased, then ", dia " and dd/MM/yyyy are appended.
        String weekday = DateTimeFormatter.ofPattern("EEEE", new Locale("pt", "PT")).format(day);
        return Character.toUpperCase(weekday.charAt(0)) + weekday.substring(1) + ", dia " + DateTimeFormatter.ofPattern("dd/MM/yyyy").format(day);
    }

    public static RecyclerView list(Activity screen) {
        // A RecyclerView under Robolectric creates no child views until it is measured and laid
        // out, so counts are taken through laidOut.
        return laidOut((RecyclerView) screen.findViewById(R.id.list_schedule));
    }

    @Test
    public void agendaShowsTheDayAndStaffCancelsABooking() throws Exception {
        String me = staff();
        LocalDate today = LocalDate.now(BRAZIL);
        // Today: b1 is Rita's, confirmed; b2 is Bia's, confirmed; b3 is Rita's but waiting. b4 is
        // tomorrow, and b5 belongs to saloon s2.
        TestSupport.put("schedules/b1", booking(me, "Rita", at(today, 14, 0), ScheduleStatus.CONFIRMED, "Ana"));
        TestSupport.put("schedules/b2", booking("bia", "Bia", at(today, 10, 0), ScheduleStatus.CONFIRMED, "Carla"));
        TestSupport.put("schedules/b3", booking(me, "Rita", at(today, 9, 0), ScheduleStatus.WAITING, "Duda"));
        TestSupport.put("schedules/b4", booking(me, "Rita", at(today.plusDays(1), 9, 0), ScheduleStatus.CONFIRMED, "Eva"));
        Schedule elsewhere = booking(me, "Rita", at(today, 16, 0), ScheduleStatus.CONFIRMED, "Flor");
        elsewhere.getSaloon().setUid("s2");
        TestSupport.put("schedules/b5", elsewhere);
        MainSaloonActivity home = openTab(R.id.navigation_new_schedule).get();

        RecyclerView list = list(home);
        // The first tab keeps only b1: Bia's booking, the waiting one, tomorrow's and the other
        // saloon's are all left out.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("14:00", text(row, R.id.hour));
        assertEquals("Corte", text(row, R.id.service));
        assertEquals("Rita", text(row, R.id.employee));
        assertEquals("Ana", text(row, R.id.client));

        ((TabLayout) home.findViewById(R.id.tab)).getTabAt(1).select();
        list = list(home);
        assertEquals(2, list.getChildCount());
        assertEquals("Carla", text(list.getChildAt(0), R.id.client));
        assertEquals("Ana", text(list.getChildAt(1), R.id.client));

        list.getChildAt(1).performClick();
        TestSupport.idle();
        Intent opened = TestSupport.next(home);
        // Bookings opened from the staff agenda carry type 0; the client's list uses 1.
        assertEquals(0, opened.getIntExtra("type", -1));
        ScheduleDetailsActivity details = (ScheduleDetailsActivity) TestSupport.open(opened);
        assertEquals("Ana", ((TextView) details.findViewById(R.id.client_name)).getText().toString());
        // Delete is shown because b1 is Rita's own booking.
        assertEquals(View.VISIBLE, details.findViewById(R.id.delete).getVisibility());
        details.findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Você deseja desmarcar este horário?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // Confirming writes the employee-cancel status into the booking's status field.
        assertEquals(ScheduleStatus.cancelledByEmployee(), TestSupport.read("schedules/b1/status").getValue(Integer.class).intValue());
        assertEquals("Desmarcado com sucesso", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
        list = list(home);
        // The cancelled booking drops out of the open list, leaving only Carla.
        assertEquals(1, list.getChildCount());
        assertEquals("Carla", text(list.getChildAt(0), R.id.client));
    }

    @Test
    public void anotherDayIsPickedOnTheCalendarAndAnEmptyDayShowsItsMessage() throws Exception {
        String me = staff();
        LocalDate tomorrow = LocalDate.now(BRAZIL).plusDays(1);
        TestSupport.put("schedules/b1", booking(me, "Rita", at(tomorrow, 11, 0), ScheduleStatus.CONFIRMED, "Ana"));
        TestSupport.put("schedules/b2", booking("bia", "Bia", at(tomorrow, 9, 0), ScheduleStatus.CONFIRMED, "Carla"));
        MainSaloonActivity home = openTab(R.id.navigation_new_schedule).get();
        // Nothing is booked today, so the empty message shows and both the list and the spinner
        // are hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.nothing_saloon).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.list_schedule).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loading).getVisibility());

        pickDayOnCalendar(home, tomorrow);
        // After the pick, the header names the chosen day.
        assertEquals(dayName(tomorrow), ((TextView) home.findViewById(R.id.day_of_weak)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.nothing_saloon).getVisibility());
        // Only Rita's b1 shows on the first tab for tomorrow.
        assertEquals(1, list(home).getChildCount());
        ((TabLayout) home.findViewById(R.id.tab)).getTabAt(1).select();
        RecyclerView list = list(home);
        assertEquals(2, list.getChildCount());
        assertEquals("Carla", text(list.getChildAt(0), R.id.client));
        // Another employee's booking: Rita sees it but cannot cancel it.
        list.getChildAt(0).performClick();
        TestSupport.idle();
        Activity details = TestSupport.open(TestSupport.next(home));
        assertEquals(View.GONE, details.findViewById(R.id.delete).getVisibility());

        // The calendar opens again on the day picked.
        home.findViewById(R.id.calendar).performClick();
        // The calendar is reopened with the picked day's midnight as its "date" extra.
        assertEquals(at(tomorrow, 0, 0), TestSupport.next(home).getLongExtra("date", 0));
    }

    @Test
    public void aBookingArrivingAsTheAgendaTabLeavesIsIgnored() {
        String me = staff();
        MainSaloonActivity home = openTab(R.id.navigation_new_schedule).get();
        home.findViewById(R.id.navigation_profile).performClick();
        // This booking is written only after the agenda tab was left. Handling it must not disturb
        // the screen, so no_waiting stays visible.
        TestSupport.put("schedules/b1", booking(me, "Rita", at(LocalDate.now(BRAZIL), 14, 0), ScheduleStatus.CONFIRMED, "Ana"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_waiting).getVisibility());
    }
}
