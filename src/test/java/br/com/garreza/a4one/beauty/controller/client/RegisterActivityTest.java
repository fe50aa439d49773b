/*
 * Tests the client sign-up form. Each test fills the four fields, clicks register, and calls
 * idleFor(1000) before checking anything. Success is checked through the next started intent, the
 * signed-in user and the clients/<uid> record. Failures are checked through the latest toast or
 * snackbar text, the hidden loading view and the absence of a started intent. tapRegister is kept
 * apart from register so one test can change a field between the click and the work it sets off.
 */
package br.com.garreza.a4one.beauty.controller.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * A fresh RegisterActivity is built for each test; the refusals in the loop all land on this
     * one instance.
     */
    private Activity screen;

    @Before
    public void setUp() {
        TestSupport.phone();
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void register(String name, String phone, String email, String password) {
        tapRegister(name, phone, email, password);
        // Time is advanced by a second after the click, before any check reads the result.
        TestSupport.idleFor(1000);
    }

    private void tapRegister(String name, String phone, String email, String password) {
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        ((EditText) screen.findViewById(R.id.phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.register).performClick();
    }

    @Test
    public void makesTheClientAndOpensTheClientHome() {
        register("Ana", "11987654321", "ana@example.com", "secret1");
        Intent next = TestSupport.next(screen);
        assertEquals(MainClientActivity.class.getName(), next.getComponent().getClassName());
        // The home intent carries CLEAR_TOP, and the register screen finishes itself.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DataSnapshot client = TestSupport.read("clients/" + uid);
        assertEquals("Ana", client.child("name").getValue());
        // A phone typed as bare digits is stored masked.
        assertEquals("(11) 98765-4321", client.child("phone").getValue());
        assertEquals("ana@example.com", client.child("email").getValue());
        // Only the presence of the date is checked, since its value depends on the moment of
        // registration.
        assertTrue(client.hasChild("date"));
        assertFalse(screen.findViewById(R.id.verify).isShown());
    }

    @Test
    public void refusesEachMissingFieldInOrder() {
        // Each row fills one more field than the one before, so each refusal names the next
        // failing check: name, phone, email, email format, then password.
        String[][] cases = {
            {"", "", "", "", "Insira um nome"},
            {"Ana", "", "", "", "Insira um telefone"},
            {"Ana", "11987654321", "", "", "Insira um email"},
            {"Ana", "11987654321", "ana@", "", "Insira um email válido"},
            {"Ana", "11987654321", "ana@example.com", "", "Insira uma senha"},
        };
        for (String[] c : cases) {
            register(c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No row creates an account, and the loading view is hidden after the last refusal.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void showsWhyTheAccountWasRefused() {
        // An account with this email is made and signed out first, so registering the email again
        // gets the duplicate refusal.
        TestSupport.signUp("ana@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        register("Ana", "11987654321", "ana@example.com", "secret2");
        assertEquals("Este email já está registrado", TestSupport.snackbar(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());

        // A five-character password gives the second refusal; neither refusal starts a next
        // screen.
        register("Bia", "11987654321", "bia@example.com", "12345");
        assertEquals("Código inválido", TestSupport.snackbar(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertNull(TestSupport.next(screen));
    }

    @Test
    public void aStepRefusedAfterTheAccountIsMadeIsShown() {
        // The click and the wait are split so the password can be cut short before the scheduled
        // steps run.
        tapRegister("Ana", "11987654321", "ana@example.com", "secret1");
        // Each step reads its field when it runs: the password, cut short meanwhile, is refused.
        ((EditText) screen.findViewById(R.id.password)).setText("123");
        TestSupport.idleFor(1000);
        // A refusal in a later step shows the generic error snackbar, with loading hidden and no
        // home started.
        assertEquals("Ocorreu um erro inesperado, tente novamente", TestSupport.snackbar(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertNull(TestSupport.next(screen));
    }
}
