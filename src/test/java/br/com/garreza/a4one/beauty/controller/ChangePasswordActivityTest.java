/*
 * Exercises the password-change screen against a freshly made account. setUp signs the account up,
 * which leaves it signed in, before building the activity, so the screen acts on that session. The
 * change helper fills the three fields, taps the button, idles and returns the snackbar text. This
 * lets a test make several attempts on one screen in a row.
 */
package br.com.garreza.a4one.beauty.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import com.google.firebase.auth.FirebaseAuth;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private Activity screen;

    @Before
    public void setUp() {
        TestSupport.phone();
        TestSupport.signUp("ana@example.com", "secret1");
        // Built only after signUp, so the activity has a signed-in user from the moment it is
        // created.
        screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    private String change(String current, String fresh, String confirmation) {
        ((EditText) screen.findViewById(R.id.password)).setText(current);
        ((EditText) screen.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.confirmation_password)).setText(confirmation);
        screen.findViewById(R.id.change).performClick();
        // One second of idling lets the asynchronous work started by the click answer before the
        // snackbar is read.
        TestSupport.idleFor(1000);
        return TestSupport.snackbar(screen);
    }

    @Test
    public void newPasswordSignsInAfterwards() {
        change("secret1", "secret2", "secret2");
        // Finishing is the only sign of success the screen gives; signing in again below proves
        // that the stored password really changed.
        assertTrue(screen.isFinishing());

        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        auth.signInWithEmailAndPassword("ana@example.com", "secret2");
        TestSupport.idle();
        assertEquals("ana@example.com", auth.getCurrentUser().getEmail());
    }

    @Test
    public void checksRunInOrderAndWrongCurrentPasswordIsRefused() {
        // Each call fills one more field, so the messages show which check runs first; the last
        // call differs from a valid change only in the current password.
        assertEquals("Digite sua senha atual", change("", "", ""));
        assertEquals("Digite uma nova senha", change("secret1", "", ""));
        assertEquals("Digite a confirmação de senha", change("secret1", "secret2", ""));
        assertEquals("As senhas não conferem", change("secret1", "secret2", "secret3"));
        assertEquals("Senha incorreta", change("wrong1", "secret2", "secret2"));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
