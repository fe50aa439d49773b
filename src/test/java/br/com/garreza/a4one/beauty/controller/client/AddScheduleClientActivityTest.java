/*
 * Tests the client booking screen end to end. open builds the screen from a saloon, client c1 and
 * the given employees. pick, a tap on an employee row, the date button and tap follow a user's
 * path to a slot list. The add button then writes the booking under schedules/ and opens a success
 * screen. Working hours come from openOn, which gives 9:00 to 18:00 on one weekday, either for an
 * employee or, when an employee has none, for the saloon. The booking's status follows the chosen
 * employee's automatic-confirmation flag.
 */
package br.com.garreza.a4one.beauty.controller.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.models.Client;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.Schedule;
import br.com.garreza.a4one.beauty.models.Service;
import br.com.garreza.a4one.beauty.models.User;
import br.com.garreza.a4one.beauty.models.Workload;
import com.google.firebase.database.DataSnapshot;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import unnamed.ScheduleHelper;
import unnamed.ScheduleStatus;

@RunWith(RobolectricTestRunner.class)
public class AddScheduleClientActivityTest {

    /**
     * Times of day and service durations are millisecond offsets from midnight in this unit.
     */
    private static final long HOUR = 3600000L;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        TestSupport.phone();
    }

    @Test
    public void bookingSavesThePendingRequestSetsTheReminderAndShowsSuccess() throws Exception {
        // Tomorrow at midnight, so every slot lies in the future whatever the clock reads.
        long day = midnight(1);
        User bia = employee("e1", "Bia", 0);
        bia.setWorkload(openOn(day));
        Schedule taken = new Schedule();
        taken.setEmployee(bia);
        // A pending booking for e1 at 9:00 with the hour-long service blocks that hour.
        taken.setTime(day + 9 * HOUR);
        taken.setService(service());
        taken.setStatus(ScheduleStatus.pending());
        TestSupport.put("schedules/b1", taken);
        // The saloon's open map is empty, so hours come from e1's own workload.
        Activity booking = open(saloon(new HashMap<>()), bia, employee("e2", "Cris", 0));

        pick(booking);
        // Only e1 is listed on the service, so one row appears although two employees were passed
        // in.
        assertEquals(1, ((ViewGroup) booking.findViewById(R.id.employees)).getChildCount());
        ((ViewGroup) booking.findViewById(R.id.employees)).getChildAt(0).performClick();
        booking.findViewById(R.id.data_select).performClick();
        TestSupport.idle();
        tap(booking.findViewById(R.id.calendar), day);
        ListView slots = booking.findViewById(R.id.list);
        // The window 9:00-18:00 in one-hour slots gives nine; dropping the taken 9:00 leaves
        // eight, the first at 10:00.
        assertEquals(8, slots.getAdapter().getCount());
        assertEquals("10:00", ((TextView) slots.getAdapter().getView(0, null, slots).findViewById(R.id.time)).getText().toString());
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        booking.findViewById(R.id.add).performClick();
        TestSupport.idle();

        Schedule saved = null;
        for (DataSnapshot child : TestSupport.read("schedules").getChildren()) {
            // The new booking's key is generated, so it is found as the child that is not the
            // seeded b1.
            if (!child.getKey().equals("b1")) saved = child.getValue(Schedule.class);
        }
        assertEquals(day + 10 * HOUR, (long) saved.getTime());
        assertEquals(ScheduleStatus.pending(), saved.getStatus());
        assertEquals("c1", saved.getClient().getUid());
        assertEquals("e1", saved.getEmployee().getUid());
        assertEquals("s1", saved.getSaloon().getUid());
        assertEquals("Corte", saved.getService().getName());
        Activity success = TestSupport.open(TestSupport.next(booking));
        assertEquals("HORÁRIO PENDENTE", ((TextView) success.findViewById(R.id.title_status)).getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.peekNextScheduledAlarm();
        // The reminder falls half an hour before the 10:00 slot, as a delay from now. For example,
        // at 20:00 the day before the delay is 14 h − 0.5 h = 13.5 h. It is compared on the
        // elapsed-realtime clock with a one-minute tolerance for the time the test takes.
        long delay = day + 10 * HOUR - System.currentTimeMillis() - HOUR / 2;
        assertEquals(delay, reminder.getTriggerAtMs() - SystemClock.elapsedRealtime(), 60000);
        // Firing the alarm directly posts notification 1, whose text names the slot time and the
        // saloon.
        alarms.fireAlarm(reminder);
        TestSupport.idle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Você tem um horário marcado às 10:00 em Studio", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void daysWithoutSlotsSayWhyAndAnEmployeeWhoConfirmsAutomaticallyBooksItConfirmed() throws Exception {
        // Two days ahead, so tomorrow falls on a different weekday, which has no hours.
        long day = midnight(2);
        // No working hours of her own: the saloon's, open on that day only, apply.
        Activity booking = open(saloon(openOn(day)), employee("e1", "Bia", 1));
        pick(booking);
        ((ViewGroup) booking.findViewById(R.id.employees)).getChildAt(0).performClick();
        booking.findViewById(R.id.data_select).performClick();
        TestSupport.idle();
        TextView nothing = booking.findViewById(R.id.text_nothing);
        // Before any date is tapped, the message is the one for past dates.
        assertEquals("Não é possivel agendar em datas anteriores", nothing.getText().toString());
        // The saloon is closed on tomorrow's weekday, so the list is empty and the message
        // changes.
        tap(booking.findViewById(R.id.calendar), midnight(1));
        assertEquals("Nenhum horário disponível", nothing.getText().toString());

        tap(booking.findViewById(R.id.calendar), day);
        ListView slots = booking.findViewById(R.id.list);
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        booking.findViewById(R.id.add).performClick();
        TestSupport.idle();
        DataSnapshot saved = TestSupport.read("schedules").getChildren().iterator().next();
        // e1's flag of 1 saves the booking as confirmed rather than pending.
        assertEquals(ScheduleStatus.confirmed(), (long) saved.child("status").getValue(Long.class));
        Activity success = TestSupport.open(TestSupport.next(booking));
        assertEquals("HORÁRIO AGENDADO", ((TextView) success.findViewById(R.id.title_status)).getText().toString());
    }

    /** "Alterar" lists the service's employees again, once each, to pick another, whose own confirmation then applies. */
    @Test
    public void changingTheEmployeeOffersTheServicesEmployeesAgain() throws Exception {
        Saloon saloon = saloon(openOn(midnight(1)));
        // Adding e2 to the service gives the employee list two entries.
        saloon.getServices().get("sv1").getEmployee().add("e2");
        Activity booking = open(saloon, employee("e1", "Bia", 1), employee("e2", "Cris", 0));
        pick(booking);
        ViewGroup rows = booking.findViewById(R.id.employees);
        rows.getChildAt(0).performClick();
        booking.findViewById(R.id.change_employee).performClick();
        assertEquals(View.VISIBLE, booking.findViewById(R.id.employees_container).getVisibility());
        // Still two rows after reopening, so the list is rebuilt rather than appended to.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertEquals("Cris", ((TextView) booking.findViewById(R.id.employee_name)).getText().toString());

        // Changing the service and picking it again must also rebuild the rows to the same two.
        booking.findViewById(R.id.change_service).performClick();
        pick(booking);
        assertEquals(2, rows.getChildCount());

        rows.getChildAt(0).performClick();
        booking.findViewById(R.id.change_employee).performClick();
        rows.getChildAt(1).performClick();
        booking.findViewById(R.id.data_select).performClick();
        TestSupport.idle();
        tap(booking.findViewById(R.id.calendar), midnight(1));
        ListView slots = booking.findViewById(R.id.list);
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        booking.findViewById(R.id.add).performClick();
        TestSupport.idle();
        DataSnapshot saved = TestSupport.read("schedules").getChildren().iterator().next();
        // Pending comes from e2's flag of 0, even though e1, chosen first, has 1.
        assertEquals(ScheduleStatus.pending(), (long) saved.child("status").getValue(Long.class));
    }

    /** Opens the booking screen as SaloonActivity does, the extras parcelled as Android parcels them. */
    private Activity open(Saloon saloon, User... employees) throws Exception {
        Client ana = new Client();
        ana.setUid("c1");
        Intent intent = new Intent(app, AddScheduleClientActivity.class).putExtra("saloon", saloon).putExtra("client", ana)
                .putParcelableArrayListExtra("employees", new ArrayList<>(Arrays.asList(employees)));
        Parcel parcel = Parcel.obtain();
        // Writing the intent out and reading it back gives the screen unparcelled copies, so any
        // model field lost in parcelling shows up here.
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start so that createFromParcel reads what was just written.
        parcel.setDataPosition(0);
        return TestSupport.open(Intent.CREATOR.createFromParcel(parcel));
    }

    /** Picks the only service. */
    private static void pick(Activity booking) {
        ((ViewGroup) booking.findViewById(R.id.services)).getChildAt(0).performClick();
        assertEquals("Corte", ((TextView) booking.findViewById(R.id.service_name)).getText().toString());
    }

    /** Turns the calendar to that day's month and taps the day. */
    private static void tap(CalendarView calendar, long day) {
        // setDate turns the calendar to that month; the short idle lets it lay out, so that
        // getBoundsForDate can find the cell.
        calendar.setDate(day);
        TestSupport.idleFor(100);
        Rect cell = new Rect();
        // Fails the test if the day's cell is not shown.
        assertTrue(calendar.getBoundsForDate(day, cell));
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and then an up at the cell's centre make a tap, selecting the date as a user
            // would.
            calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell.exactCenterX(), cell.exactCenterY(), 0));
        }
        TestSupport.idle();
    }

    private static long midnight(int daysAhead) {
        Calendar day = Calendar.getInstance();
        // add rolls the month and year over; for example, the 31st plus 1 gives the 1st of the
        // next month.
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** Working hours 9:00-18:00 on that day's weekday only. */
    private static HashMap<String, Workload> openOn(long day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        Workload hours = new Workload();
        // Only the morning start and the afternoon end are set, which makes one window from 9:00
        // to 18:00.
        hours.setMorningStart(9 * HOUR);
        hours.setAfternoonEnd(18 * HOUR);
        HashMap<String, Workload> open = new HashMap<>();
        // Keyed by the name ScheduleHelper gives that weekday, so the hours apply to that weekday
        // only.
        open.put(ScheduleHelper.INSTANCE.getDayName(calendar), hours);
        return open;
    }

    private static User employee(String uid, String name, int confirmAutomatic) {
        User user = new User();
        user.setUid(uid);
        user.setFirst_name(name);
        // As the tests show, 1 books the slot confirmed and 0 leaves it pending.
        user.setConfirm_automatic(confirmAutomatic);
        return user;
    }

    private static Service service() {
        Service corte = new Service();
        corte.setName("Corte");
        // An hour long, which with the 9:00-18:00 window gives nine slots a day.
        corte.setDuration(HOUR);
        corte.setPrice(40.0);
        // A mutable list, so that a test can add another employee to the service.
        corte.setEmployee(new ArrayList<>(Arrays.asList("e1")));
        return corte;
    }

    /** Studio, whose one service e1 offers. */
    private static Saloon saloon(HashMap<String, Workload> open) {
        Saloon saloon = new Saloon();
        saloon.setUid("s1");
        saloon.setName("Studio");
        saloon.setOnly_employees(0);
        saloon.setServices(new HashMap<>());
        saloon.getServices().put("sv1", service());
        saloon.setOpen(open);
        return saloon;
    }
}
