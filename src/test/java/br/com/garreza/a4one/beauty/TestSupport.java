/*
 * Static helpers shared by the Robolectric tests. They fix the time zone and the automatic-time
 * setting, drain the main looper so database writes, listeners and task results complete, and
 * write and read the database synchronously. They also find views by id and simulate calendar taps
 * and image picks. Most helpers end with idle(), so a caller can assert as soon as the call
 * returns. open, next and the image-pick helpers read and answer an activity's starts through its
 * shadow.
 */
package br.com.garreza.a4one.beauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the phone's settings, the stand-ins' own API, and following screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A phone as the app expects it: automatic time on, in Brazil (UTC-3). */
    public static void phone() {
        // Changes the JVM default zone, which default-zone date formatting and
        // ZoneId.systemDefault in pickDay both use.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "auto_time", 1);
    }

    /** Runs what the main thread has due now (database events, task results). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock move on, running what falls due meanwhile. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Makes an account, which stays signed in, and gives its uid. */
    public static String signUp(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        // Expects the sign-up to have completed during idle(). Otherwise getCurrentUser is null
        // and this line throws.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Writes a value (a model, map, list, string, number or boolean) at a database path. */
    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** Reads the snapshot at a database path. */
    public static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand back the snapshot, because a
        // captured local must be effectively final.
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Null if the listener did not fire during idle() or the read was cancelled.
        return read[0];
    }

    /** The text of the newest Snackbar shown in the activity, or null. */
    public static String snackbar(Activity activity) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, found);
        // The last match in depth-first order counts as the newest. For example, with two snackbar
        // texts found, the second one's text is returned.
        return found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Picks a day on a calendar as a tap on it does: the calendar moves there and tells its listener. */
    public static void pickDay(CalendarView calendar, LocalDate day) {
        // Moves the calendar without animation and without centering. The listener is then read
        // from the private delegate by reflection and called directly.
        calendar.setDate(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), false, false);
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        // CalendarView months are 0-based, so LocalDate month 3 is passed as 2.
        listener.onSelectedDayChange(calendar, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        idle();
    }

    /** Answers the image pick the screen started last with a small PNG, as the gallery would; gives the chooser's intent. */
    public static Intent answerImagePick(Activity screen) {
        Intent chooser = receiveImagePick(screen);
        idle();
        return chooser;
    }

    /** The same answer, with what it starts (the upload) still waiting to run. */
    public static Intent receiveImagePick(Activity screen) {
        // Consumes the next start that expects a result. If no such start was recorded, this is
        // null and chooser.intent throws.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 ARGB bitmap, encoded losslessly as PNG, is what the screen will decode from
        // the registered stream.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registers the bytes under the picked URI, so opening that URI through the content
        // resolver yields the PNG.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the picked URI as data, matched to the chooser's request. No
        // idle() runs here, so work started by the result stays queued.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return chooser.intent;
    }

    /** The next screen the activity started, or null. */
    public static Intent next(Activity activity) {
        // Consumes the recorded start, so the next call returns the one after it, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen an intent names, as Android would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The class is resolved by name, so the intent must carry an explicit component.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, post-create, resume and visible
        // before the looper is drained.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
