/*
 * Checks the staff member's own day view, reached from MaintenanceActivity. Four bookings for
 * today are seeded with ScheduleFragmentTest helpers, and the stored user type marks the signed-in
 * account as saloon staff. The schedules button then opens SchedulesUserActivity. The test checks
 * which bookings are listed and in what order, moves to the next day through the calendar, and
 * confirms that the calendar reopens on that day and returns its name.
 */
package br.com.garreza.a4one.beauty.controller.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScheduleFragmentTest.BRAZIL;
import static unnamed.ScheduleFragmentTest.at;
import static unnamed.ScheduleFragmentTest.booking;
import static unnamed.ScheduleFragmentTest.dayName;
import static unnamed.ScheduleFragmentTest.list;
import static unnamed.ScheduleFragmentTest.pickDayOnCalendar;
import static unnamed.ScheduleFragmentTest.staff;
import static unnamed.ScheduleListFragmentTest.text;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.MaintenanceActivity;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.PreferencesHelper;
import unnamed.ScheduleStatus;

/** From maintenance: the staff member's own bookings of the day, and another day picked on the calendar. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesUserActivityTest {

    @Test
    public void maintenanceShowsMyBookingsOfTheDayAndAnotherDay() throws Exception {
        String me = staff();
        // Today is taken in the BRAZIL zone, so the booking times built by at() and the day names
        // compared later come from the same zone.
        LocalDate today = LocalDate.now(BRAZIL);
        // Of the four bookings, b3 belongs to another staff uid and b4 is cancelled by the client.
        // Only b1 at 15:00 and b2 at 9:30 are expected on screen.
        TestSupport.put("schedules/b1", booking(me, "Rita", at(today, 15, 0), ScheduleStatus.CONFIRMED, "Ana"));
        TestSupport.put("schedules/b2", booking(me, "Rita", at(today, 9, 30), ScheduleStatus.CONFIRMED, "Bruna"));
        TestSupport.put("schedules/b3", booking("bia", "Bia", at(today, 10, 0), ScheduleStatus.CONFIRMED, "Carla"));
        TestSupport.put("schedules/b4", booking(me, "Rita", at(today, 11, 0), ScheduleStatus.cancelledByClient(), "Duda"));
        // EnterActivity stores the staff type when Rita signs in.
        PreferencesHelper.putInt(RuntimeEnvironment.getApplication(), PreferencesHelper.getUserTypeKey(), PreferencesHelper.Companion.getSaloonUserType());
        // The user type is stored before MaintenanceActivity starts, so the schedules click below
        // is expected to lead to the staff agenda.
        MaintenanceActivity maintenance = Robolectric.setupActivity(MaintenanceActivity.class);
        maintenance.findViewById(R.id.schedules).performClick();
        SchedulesUserActivity agenda = (SchedulesUserActivity) TestSupport.open(TestSupport.next(maintenance));

        RecyclerView list = list(agenda);
        // The bookings were written as b1 then b2, yet the 09:30 row must come first, so this also
        // checks that rows are ordered by hour.
        assertEquals(2, list.getChildCount());
        assertEquals("09:30", text(list.getChildAt(0), R.id.hour));
        assertEquals("Bruna", text(list.getChildAt(0), R.id.client));
        assertEquals("Ana", text(list.getChildAt(1), R.id.client));
        assertEquals(View.GONE, agenda.findViewById(R.id.loading).getVisibility());

        pickDayOnCalendar(agenda, today.plusDays(1));
        assertEquals(dayName(today.plusDays(1)), ((TextView) agenda.findViewById(R.id.day_of_weak)).getText().toString());
        // No booking exists on the next day, so the empty message is expected in place of the
        // list.
        assertEquals(View.VISIBLE, agenda.findViewById(R.id.nothing_saloon).getVisibility());
        assertEquals(View.GONE, agenda.findViewById(R.id.list_schedule).getVisibility());

        // The calendar opens on that day, and OK alone confirms it.
        agenda.findViewById(R.id.calendar).performClick();
        // No day is picked on this screen: pressing OK alone must finish the calendar and return
        // the day it opened on as the name extra.
        CalendarActivity calendar = (CalendarActivity) TestSupport.open(TestSupport.next(agenda));
        calendar.findViewById(R.id.ok).performClick();
        assertTrue(calendar.isFinishing());
        assertEquals(dayName(today.plusDays(1)), shadowOf(calendar).getResultIntent().getStringExtra("name"));
    }
}
