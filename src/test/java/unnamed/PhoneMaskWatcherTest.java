/*
 * Tests PhoneMaskWatcher, a TextWatcher attached to an AppCompatEditText and given a WeakReference
 * to that same field. masked() builds the field inside a started activity and wires the watcher to
 * it. Each test feeds digits by setText or append and reads back the formatted text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import java.lang.ref.WeakReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneMaskWatcherTest {

    private AppCompatEditText masked() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppCompatEditText phone = new AppCompatEditText(activity);
        phone.addTextChangedListener(new PhoneMaskWatcher(new WeakReference<>(phone)));
        return phone;
    }

    @Test
    public void formatsMobileAndLandlineNumbers() {
        AppCompatEditText phone = masked();
        phone.setText("11987654321");
        assertEquals("(11) 98765-4321", phone.getText().toString());
        // Ten digits give a four-digit first block and eleven give a five-digit one; the area code
        // is put in parentheses either way.
        phone.setText("1187654321");
        assertEquals("(11) 8765-4321", phone.getText().toString());
    }

    @Test
    public void typesDigitByDigit() {
        AppCompatEditText phone = masked();
        // Appending one character at a time fires the watcher after every digit, so the mask must
        // rebuild correctly from its own partly formatted output.
        for (char c : "11987654321".toCharArray()) phone.getText().append(c);
        assertEquals("(11) 98765-4321", phone.getText().toString());
    }

    @Test
    public void keepsElevenDigitsWhenMoreArePasted() {
        AppCompatEditText phone = masked();
        // Appending a twelfth digit to a full mask leaves the text unchanged, and pasting thirteen
        // digits keeps only the first eleven.
        phone.setText("(11) 98765-4321");
        phone.getText().append("9");
        assertEquals("(11) 98765-4321", phone.getText().toString());
        phone.setText("1198765432199");
        assertEquals("(11) 98765-4321", phone.getText().toString());
    }
}
