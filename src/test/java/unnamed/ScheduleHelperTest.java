/*
 * Tests ScheduleHelper's free-slot computation and its wait dialog. The slot test takes a day,
 * names its weekday with getDayName so the key of the opening-hours map matches, and calls
 * getAvailableSlots with bookings and a step length. Returned slots are converted back to whole
 * hours after midnight by hours(midnight, slots), so expectations read as clock hours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.models.Schedule;
import br.com.garreza.a4one.beauty.models.Service;
import br.com.garreza.a4one.beauty.models.Workload;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleHelperTest {

    /**
     * One hour in millis, 3,600,000; it serves as both the booking length and the slot step.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void freeSlotsFollowTheWorkingHoursThePendingAndConfirmedBookingsAndTheLead() {
        TestSupport.phone();
        // Tomorrow at 00:00 local time is used, so every slot lies far beyond the 30-minute lead.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long midnight = day.getTimeInMillis();
        String dayName = ScheduleHelper.INSTANCE.getDayName(day);

        // Pending and confirmed bookings block their hour; cancelled, refused and another day's do not.
        ArrayList<Schedule> booked = new ArrayList<>(Arrays.asList(
                booking(midnight + 9 * HOUR, ScheduleStatus.pending()),
                booking(midnight + 15 * HOUR, ScheduleStatus.confirmed()),
                booking(midnight + 10 * HOUR, ScheduleStatus.cancelledByClient()),
                booking(midnight + 11 * HOUR, ScheduleStatus.REFUSED),
                booking(midnight + 24 * HOUR + 16 * HOUR, ScheduleStatus.pending())));
        // Trace: 9–12 gives 9, 10, 11 and 14–18 gives 14 to 17. The pending 9 and confirmed 15 are
        // removed. Cancelled 10 and refused 11 stay free, and the next day's 16 does not block
        // today's 16.
        assertEquals(Arrays.asList(10L, 11L, 14L, 16L, 17L),
                hours(midnight, slots(day, booked, dayName, hours(9, 12, 14, 18), HOUR)));
        // With a null afternoon only morning slots are produced, and with a null morning only
        // afternoon ones.
        assertEquals(Arrays.asList(9L, 10L, 11L), hours(midnight, slots(day, new ArrayList<>(), dayName, hours(9, 12, null, null), HOUR)));
        assertEquals(Arrays.asList(14L, 15L, 16L, 17L), hours(midnight, slots(day, new ArrayList<>(), dayName, hours(null, null, 14, 18), HOUR)));
        // No entry matches the day's name, so the day has no slots.
        assertEquals(0, slots(day, new ArrayList<>(), "noday", hours(9, 12, 14, 18), HOUR).size());

        // Only slots starting more than 30 minutes from now are offered.
        Calendar start = Calendar.getInstance();
        // One hour ago, so the two-hour window is already half over.
        start.add(Calendar.HOUR_OF_DAY, -1);
        Workload twoHours = new Workload();
        twoHours.setMorningStart(0L);
        twoHours.setAfternoonEnd(2 * HOUR);
        HashMap<String, Workload> open = new HashMap<>();
        open.put(ScheduleHelper.INSTANCE.getDayName(start), twoHours);
        List<Schedule> soon = ScheduleHelper.INSTANCE.getAvailableSlots(start, new ArrayList<>(), open, HOUR / 4);
        assertEquals(1, soon.size());
        // The expected values show offsets counted from start itself. Candidates run every 15
        // minutes. Now is start + 1 h, so start + 1 h 30 is exactly 30 minutes ahead and excluded,
        // and only start + 1 h 45, 45 minutes ahead, remains.
        assertEquals(start.getTimeInMillis() + 7 * HOUR / 4, (long) soon.get(0).getTime());
    }

    @Test
    public void theWaitDialogShowsItsTitleMessageAndSpinner() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ScheduleHelper.INSTANCE.buildDialog(screen, "Saindo", "Aguarde");
        assertEquals("Saindo", shadowOf(dialog).getTitle().toString());
        assertEquals("Aguarde", shadowOf(dialog).getMessage().toString());
        // A non-null custom view is where the spinner is expected.
        assertNotNull(shadowOf(dialog).getView());
    }

    private static List<Schedule> slots(Calendar day, ArrayList<Schedule> booked, String dayName, Workload hours, long step) {
        HashMap<String, Workload> open = new HashMap<>();
        open.put(dayName, hours);
        return ScheduleHelper.INSTANCE.getAvailableSlots(day, booked, open, step);
    }

    /**
     * A null argument becomes a null field, which marks that half of the day as closed.
     */
    private static Workload hours(Integer morningStart, Integer morningEnd, Integer afternoonStart, Integer afternoonEnd) {
        Workload workload = new Workload();
        workload.setMorningStart(morningStart == null ? null : morningStart * HOUR);
        workload.setMorningEnd(morningEnd == null ? null : morningEnd * HOUR);
        workload.setAfternoonStart(afternoonStart == null ? null : afternoonStart * HOUR);
        workload.setAfternoonEnd(afternoonEnd == null ? null : afternoonEnd * HOUR);
        return workload;
    }

    /**
     * Each booking lasts exactly one step, so it blocks exactly one slot.
     */
    private static Schedule booking(long time, int status) {
        Schedule schedule = new Schedule();
        schedule.setTime(time);
        schedule.setStatus(status);
        schedule.setService(new Service());
        schedule.getService().setDuration(HOUR);
        return schedule;
    }

    private static List<Long> hours(long midnight, List<Schedule> slots) {
        List<Long> hours = new ArrayList<>();
        for (Schedule slot : slots) {
            // Integer division turns each slot time into its whole hour after midnight, e.g.
            // midnight + 14 * HOUR gives 14.
            hours.add((slot.getTime() - midnight) / HOUR);
        }
        return hours;
    }
}
