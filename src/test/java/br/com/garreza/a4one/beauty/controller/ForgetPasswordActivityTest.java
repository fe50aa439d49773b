/*
 * Tests the password-reset screen, which is reached through the sign-in screen's link or built
 * directly. The send helper fills the address, taps send and idles one second so that the
 * asynchronous request answers. The snackbar is read only after that. Each case checks the message
 * and, where it matters, that the loading view is hidden again.
 */
package br.com.garreza.a4one.beauty.controller;

import static org.junit.Assert.assertEquals;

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
public class ForgetPasswordActivityTest {

    @Before
    public void setUp() {
        TestSupport.phone();
    }

    private static void send(Activity screen, String email) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        screen.findViewById(R.id.send).performClick();
        TestSupport.idleFor(1000);
    }

    @Test
    public void sendsTheResetToAKnownAddress() throws Exception {
        TestSupport.signUp("ana@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        Activity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        enter.findViewById(R.id.forget_password).performClick();
        // Opening the activity from the intent the link started proves that the link targets this
        // screen.
        Activity screen = TestSupport.open(TestSupport.next(enter));
        send(screen, "ana@example.com");
        assertEquals("Enviado com sucesso", TestSupport.snackbar(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void refusesBlankAndUnknownAddresses() {
        Activity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        send(screen, " ");
        assertEquals("Digite seu email cadastrado", TestSupport.snackbar(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        // The same screen is reused: an address without an account gives a different message from
        // a blank one.
        send(screen, "nobody@example.com");
        assertEquals("E-mail inválido ou incorreto", TestSupport.snackbar(screen));
    }
}
