/*
 * Tests the activity that lists the signed-in client's bookings, reusing the booking builder, DAY
 * and the layout and text helpers from ScheduleListFragmentTest. Bookings are written under
 * schedules/ before open() builds the activity and runs idle. The list is then laid out and read
 * row by row. The tests cover keeping only this client's future bookings, ordering them by time,
 * the empty message, opening one booking's details, and the status label of a row reached by
 * scrolling.
 */
package br.com.garreza.a4one.beauty.controller.client;

import static org.junit.Assert.assertEquals;
import static unnamed.ScheduleListFragmentTest.DAY;
import static unnamed.ScheduleListFragmentTest.booking;
import static unnamed.ScheduleListFragmentTest.laidOut;
import static unnamed.ScheduleListFragmentTest.text;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.user.ScheduleDetailsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.ScheduleStatus;

/** From maintenance: the client's future bookings, in an activity of their own. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesClientActivityTest {

    /**
     * Uid of the signed-up client; bookings owned by any other uid must not appear.
     */
    private String uid;

    @Before
    public void setUp() {
        TestSupport.phone();
        uid = TestSupport.signUp("ana@mail.com", "segredo1");
    }

    private SchedulesClientActivity open() {
        SchedulesClientActivity activity = Robolectric.buildActivity(SchedulesClientActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void showsFutureBookingsSortedAndOpensOne() {
        long now = System.currentTimeMillis();
        // Four bookings are stored: one refused three days ahead, one confirmed one day ahead, one
        // in the past, and one for another client. Only the first two show, ordered by time, so
        // the confirmed one comes first although it was written second.
        TestSupport.put("schedules/b1", booking(uid, now + 3 * DAY, ScheduleStatus.REFUSED, "Escova"));
        TestSupport.put("schedules/b2", booking(uid, now + DAY, ScheduleStatus.CONFIRMED, "Corte"));
        TestSupport.put("schedules/b3", booking(uid, now - DAY, ScheduleStatus.CONFIRMED, "Passado"));
        TestSupport.put("schedules/b4", booking("outro", now + DAY, ScheduleStatus.CONFIRMED, "Alheio"));
        SchedulesClientActivity activity = open();

        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.list_schedule));
        assertEquals(2, list.getChildCount());
        assertEquals("Corte", text(list.getChildAt(0), R.id.service));
        assertEquals("Horário confirmado", text(list.getChildAt(0), R.id.status));
        assertEquals("Rita", text(list.getChildAt(0), R.id.employee));
        assertEquals("Escova", text(list.getChildAt(1), R.id.service));
        assertEquals("Horário recusado", text(list.getChildAt(1), R.id.status));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // Clicking the second row opens the details of b1, the refused booking, with its key
        // passed as the uid extra.
        list.getChildAt(1).performClick();
        TestSupport.idle();
        Intent details = TestSupport.next(activity);
        assertEquals(ScheduleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("b1", details.getStringExtra("uid"));
    }

    @Test
    public void onlyPastBookingsShowTheEmptyMessage() {
        // Past bookings are dropped, so a list holding only past bookings shows the empty message
        // and hides the list.
        TestSupport.put("schedules/b1", booking(uid, System.currentTimeMillis() - DAY, ScheduleStatus.CONFIRMED, "Corte"));
        SchedulesClientActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.nothing_user).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_schedule).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void bookingCancelledByTheStaffScrolledIntoAReusedRowShowsItsOwnLabel() {
        long now = System.currentTimeMillis();
        // Twenty-four future bookings are stored, one day apart, and only the last is cancelled by
        // staff. Reached by scrolling, that last row is shown in a reused row view, yet it must
        // show its own service and status.
        for (int i = 1; i <= 24; i++) {
            boolean last = i == 24;
            TestSupport.put("schedules/b" + i, booking(uid, now + i * DAY, last ? ScheduleStatus.cancelledByEmployee() : ScheduleStatus.CONFIRMED, last ? "Cancelado" : "Corte"));
        }
        RecyclerView list = laidOut((RecyclerView) open().findViewById(R.id.list_schedule));
        // A large scroll reaches the end of the list, which is laid out again before its last
        // child is read.
        list.scrollBy(0, 100000);
        View lastRow = laidOut(list).getChildAt(list.getChildCount() - 1);
        assertEquals("Cancelado", text(lastRow, R.id.service));
        assertEquals("Horário desmarcado", text(lastRow, R.id.status));
    }
}
