/*
 * Drives the booking screen, which the saloon home's add button opens, through Robolectric and
 * checks what it writes under schedules and what it shows. Each test first calls staff(), which
 * gives the uid the saved booking must carry as its employee, and opens the agenda tab.
 * chooseService then taps the only service and opens the day overlay. After that a day is picked
 * on the calendar, and the time comes either from the picker dialog or from the free-slot list.
 * The time and agenda helpers come from ScheduleFragmentTest, so both suites build times the same
 * way.
 */
package br.com.garreza.a4one.beauty.controller.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.ScheduleFragmentTest.BRAZIL;
import static unnamed.ScheduleFragmentTest.MINUTE;
import static unnamed.ScheduleFragmentTest.at;
import static unnamed.ScheduleFragmentTest.booking;
import static unnamed.ScheduleFragmentTest.list;
import static unnamed.ScheduleFragmentTest.next;
import static unnamed.ScheduleFragmentTest.openTab;
import static unnamed.ScheduleFragmentTest.pickDayOnCalendar;
import static unnamed.ScheduleFragmentTest.staff;
import static unnamed.ScheduleListFragmentTest.text;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import unnamed.ScheduleStatus;

/** A staff member books a client with one of her services, at a free slot or a time of her choice. */
@RunWith(RobolectricTestRunner.class)
public class AddScheduleUserActivityTest {

    /**
     * Reads the current text of a TextView on the screen, for comparing labels the screen has
     * filled in.
     */
    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The booking screen as the agenda's add button opens it, with its service chosen and the day overlay open. */
    private static AddScheduleUserActivity chooseService(MainSaloonActivity home) throws Exception {
        // The booking screen is reached from the home's add button, not built directly, so it gets
        // the same intent the app gives it.
        home.findViewById(R.id.add_schedule).performClick();
        AddScheduleUserActivity add = (AddScheduleUserActivity) TestSupport.open(TestSupport.next(home));
        LinearLayout services = add.findViewById(R.id.services);
        // The saloon offers exactly one service here, so any extra or missing row fails at this
        // point, before a day is chosen.
        assertEquals(1, services.getChildCount());
        assertEquals("Corte", text(services.getChildAt(0), R.id.name));
        services.getChildAt(0).performClick();
        // The day overlay opens only after a service is chosen. The visibility check below is what
        // proves it opened.
        add.findViewById(R.id.data_select).performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, add.findViewById(R.id.dates).getVisibility());
        return add;
    }

    /** The time from the picker goes on the day picked on the calendar. */
    @Test
    public void staffBooksAClientAtATimeFromThePicker() throws Exception {
        String me = staff();
        MainSaloonActivity home = openTab(R.id.navigation_new_schedule).get();
        AddScheduleUserActivity add = chooseService(home);
        assertEquals("Corte", shown(add, R.id.service_name));
        LocalDate tuesday = next(DayOfWeek.TUESDAY);
        TestSupport.pickDay(add.findViewById(R.id.calendar), tuesday);

        add.findViewById(R.id.new_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 15:30 on the dialog and pressing OK must place that time on the calendar day,
        // giving for example "dd/MM/yyyy às 15:30".
        picker.updateTime(15, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DateTimeFormatter.ofPattern("dd/MM/yyyy").format(tuesday) + " às 15:30", shown(add, R.id.date_name));
        ((EditText) add.findViewById(R.id.name)).setText("Joana");
        ((EditText) add.findViewById(R.id.phone)).setText("(11) 97777-6666");
        add.findViewById(R.id.add).performClick();
        TestSupport.idle();

        // The first child under schedules is read as the booking this test has just made.
        DataSnapshot saved = TestSupport.read("schedules").getChildren().iterator().next();
        assertEquals(at(tuesday, 15, 30), saved.child("time").getValue(Long.class).longValue());
        assertEquals("Joana", saved.child("client/name").getValue());
        assertEquals("(11) 97777-6666", saved.child("client/phone").getValue());
        assertEquals(me, saved.child("employee/uid").getValue());
        assertEquals("s1", saved.child("saloon/uid").getValue());
        assertEquals("Corte", saved.child("service/name").getValue());
        // The service's 30-minute duration is copied into the booking in milliseconds, 30 ×
        // MINUTE.
        assertEquals(30 * MINUTE, saved.child("service/duration").getValue(Long.class).longValue());
        assertEquals(ScheduleStatus.CONFIRMED, saved.child("status").getValue(Integer.class).intValue());
        assertEquals("Horário agendado com sucesso", TestSupport.snackbar(add));
        assertTrue(add.isFinishing());
        // A booking made by the staff is confirmed, so the agenda shows it on its day at once.
        pickDayOnCalendar(home, tuesday);
        assertEquals("Joana", text(list(home).getChildAt(0), R.id.client));
    }

    /** The database's listeners that belong to the booking screen. */
    private static long listeners() {
        // The database object's private "listenings" list is read by reflection. A listener is
        // kept only if its class name starts with the screen's class name, which also matches
        // inner classes such as AddScheduleUserActivity$1.
        List<?> all = ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "listenings");
        return all.stream().filter(l -> ReflectionHelpers.<Object>getField(l, "listener").getClass().getName()
                .startsWith(AddScheduleUserActivity.class.getName())).count();
    }

    /** However often the day button is tapped, one listener follows the schedules, and it goes with the screen. */
    @Test
    public void dayButtonKeepsOneSchedulesListenerTillTheScreenGoes() throws Exception {
        staff();
        MainSaloonActivity home = openTab(R.id.navigation_new_schedule).get();
        home.findViewById(R.id.add_schedule).performClick();
        // The screen is built through an ActivityController rather than TestSupport.open, so that
        // the test can run pause, stop and destroy itself.
        ActivityController<AddScheduleUserActivity> add = Robolectric.buildActivity(AddScheduleUserActivity.class, TestSupport.next(home)).setup();
        add.get().findViewById(R.id.data_select).performClick();
        // The second tap must not add a listener. The count below stays at 1, not 2.
        add.get().findViewById(R.id.data_select).performClick();
        TestSupport.idle();
        assertEquals(1, listeners());
        // Destroying the screen has to remove its listener, so the count drops to 0.
        add.pause().stop().destroy();
        assertEquals(0, listeners());
    }

    @Test
    public void freeSlotsOfAPickedDayAndWhatIsRefused() throws Exception {
        String me = staff();
        LocalDate monday = next(DayOfWeek.MONDAY);
        // Ana's confirmed booking at 08:00 on that Monday takes the first slot.
        TestSupport.put("schedules/b1", booking(me, "Rita", at(monday, 8, 0), ScheduleStatus.CONFIRMED, "Ana"));
        AddScheduleUserActivity add = chooseService(openTab(R.id.navigation_new_schedule).get());

        // 08:00-12:00 and 13:00-18:00 in 30 minutes, but for 08:00, which Ana has.
        TestSupport.pickDay(add.findViewById(R.id.calendar), monday);
        ListView slots = add.findViewById(R.id.list);
        // The morning gives 8 half-hour starts (08:00 to 11:30) and the afternoon gives 10 (13:00
        // to 17:30), which makes 18. Taking away Ana's 08:00 leaves 17.
        assertEquals(17, slots.getAdapter().getCount());
        // Position 0 is the first free slot, 08:30, because 08:00 has been dropped from the list.
        slots.performItemClick(null, 0, 0);
        assertEquals(DateTimeFormatter.ofPattern("dd/MM/yyyy").format(monday) + " às 08:30", shown(add, R.id.date_name));
        assertEquals(View.GONE, add.findViewById(R.id.dates).getVisibility());

        add.findViewById(R.id.add).performClick();
        TestSupport.idle();
        // With no client name the save is refused first. The phone check is reached only once a
        // name is set.
        assertEquals("Insira um nome para o cliente", TestSupport.snackbar(add));
        ((EditText) add.findViewById(R.id.name)).setText("Joana");
        add.findViewById(R.id.add).performClick();
        TestSupport.idle();
        assertEquals("Insira um telefone para o cliente", TestSupport.snackbar(add));
        // Only Ana's booking b1 is stored, so neither refused save wrote anything.
        assertEquals(1, TestSupport.read("schedules").getChildrenCount());
        assertFalse(add.isFinishing());

        // Another day: a day gone by, then a Sunday, when the saloon is closed.
        add.findViewById(R.id.change_date).performClick();
        add.findViewById(R.id.data_select).performClick();
        TestSupport.idle();
        // "Yesterday" is taken in the BRAZIL zone, so the past-date check does not depend on the
        // machine's own clock zone.
        TestSupport.pickDay(add.findViewById(R.id.calendar), LocalDate.now(BRAZIL).minusDays(1));
        assertEquals(View.VISIBLE, add.findViewById(R.id.nothing).getVisibility());
        assertEquals("Não é possivel agendar em datas anteriores", shown(add, R.id.text_nothing));
        TestSupport.pickDay(add.findViewById(R.id.calendar), next(DayOfWeek.SUNDAY));
        // Sunday is a day that is not past, yet it has no slots, so the screen shows the empty
        // text instead of the past-date text.
        assertEquals("Nenhum horário disponível", shown(add, R.id.text_nothing));
    }
}
