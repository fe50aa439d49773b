/*
 * Tests the client's side of booking details. Each test signs up a client, writes booking b1 for
 * that uid with the ScheduleListFragmentTest.booking helper, opens SchedulesClientActivity, clicks
 * the first row and opens the ScheduleDetailsActivity that row started. One test cancels a booking
 * two days ahead through the confirmation dialog, then checks the stored status, the toast and the
 * list row after returning. The other checks that a booking seven hours ahead is refused with a
 * toast and no dialog, and that its status stays CONFIRMED.
 */
package br.com.garreza.a4one.beauty.controller.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScheduleListFragmentTest.DAY;
import static unnamed.ScheduleListFragmentTest.booking;
import static unnamed.ScheduleListFragmentTest.laidOut;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.client.SchedulesClientActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.ScheduleStatus;

/** The client opens a booking from the list and cancels it (the staff's side is tested elsewhere). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailsActivityClientTest {

    private String uid;
    /**
     * Kept as a field so the cancel test can restart and resume this same list after the details
     * screen finishes.
     */
    private ActivityController<SchedulesClientActivity> list;

    @Before
    public void setUp() {
        TestSupport.phone();
        uid = TestSupport.signUp("ana@mail.com", "segredo1");
    }

    /** Opens the booking's details the way the client does: from the row in the bookings list. */
    private ScheduleDetailsActivity openBooking(long time) throws Exception {
        TestSupport.put("schedules/b1", booking(uid, time, ScheduleStatus.CONFIRMED, "Corte"));
        list = Robolectric.buildActivity(SchedulesClientActivity.class).setup();
        TestSupport.idle();
        // Only one booking is written, so the first laid-out child is the b1 row.
        laidOut((RecyclerView) list.get().findViewById(R.id.list_schedule)).getChildAt(0).performClick();
        TestSupport.idle();
        // Pausing and stopping the list puts it behind the details screen as on a device, so the
        // later restart and resume replay a real return.
        list.pause().stop();
        return (ScheduleDetailsActivity) TestSupport.open(TestSupport.next(list.get()));
    }

    private static String text(ScheduleDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void clientCancelsABookingDaysAhead() throws Exception {
        // Two days ahead (2 * DAY) is far outside the eight-hour limit the second test hits, so
        // the delete button opens the dialog instead of refusing.
        ScheduleDetailsActivity details = openBooking(System.currentTimeMillis() + 2 * DAY);

        assertEquals("Corte", text(details, R.id.schedule_name));
        assertEquals("30 minutos", text(details, R.id.schedule_duration));
        // The expected text contains a no-break space between R$ and the amount, so a plain space
        // would fail the comparison.
        assertEquals("R$\u00a040,00", text(details, R.id.schedule_price));
        assertEquals("Rita", text(details, R.id.employee_name));
        assertEquals("Ana", text(details, R.id.client_name));
        assertTrue(text(details, R.id.schedule_date).startsWith("Agendado em "));
        assertEquals(View.VISIBLE, details.findViewById(R.id.delete).getVisibility());

        details.findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Você deseja desmarcar este horário?", shadowOf(dialog).getMessage().toString());
        // Only the positive button carries out the cancel; idling afterwards lets the status write
        // and the toast complete before they are read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // The status is read back from storage rather than the screen, so this checks the write
        // itself against cancelledByClient().
        assertEquals(ScheduleStatus.cancelledByClient(), TestSupport.read("schedules/b1/status").getValue(Integer.class).intValue());
        assertEquals("Desmarcado com sucesso", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
        // Back on the list, the row tells that the booking was cancelled.
        list.restart().resume();
        // The stopped list was restarted and resumed just before this, so after idling its first
        // row is expected to show b1's new status.
        TestSupport.idle();
        View row = laidOut((RecyclerView) list.get().findViewById(R.id.list_schedule)).getChildAt(0);
        assertEquals("Horário desmarcado", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void clientCannotCancelWithinEightHours() throws Exception {
        // 7 * 60 * 60 * 1000L is seven hours in milliseconds (25,200,000), one hour inside the
        // eight-hour limit named in the toast. The L keeps the product a long.
        ScheduleDetailsActivity details = openBooking(System.currentTimeMillis() + 7 * 60 * 60 * 1000L);
        details.findViewById(R.id.delete).performClick();
        TestSupport.idle();
        assertEquals("Você deve desmarcar com 8 horas de antecedência", ShadowToast.getTextOfLatestToast());
        // No dialog means the cancel was refused before any confirmation, and the stored status
        // checked next stays CONFIRMED.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ScheduleStatus.CONFIRMED, TestSupport.read("schedules/b1/status").getValue(Integer.class).intValue());
    }
}
