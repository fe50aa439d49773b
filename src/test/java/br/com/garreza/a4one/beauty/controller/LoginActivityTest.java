/*
 * Checks the entry screen's routing. The enter button starts sign-in, and register opens a chooser
 * while the entry screen stays open beneath it. The chooser's buttons start client registration,
 * start a view intent to a web page for saloon sign-up, or close the chooser.
 */
package br.com.garreza.a4one.beauty.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.client.RegisterActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void leadsToSignInAndToEachKindOfRegistration() throws Exception {
        TestSupport.phone();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.enter).performClick();
        assertEquals(EnterActivity.class.getName(), TestSupport.next(login).getComponent().getClassName());
        login.findViewById(R.id.register).performClick();
        // TestSupport.open builds the chooser from the started intent, so that its buttons can
        // then be clicked in turn.
        Activity select = TestSupport.open(TestSupport.next(login));
        assertFalse(login.isFinishing());

        select.findViewById(R.id.client_register).performClick();
        assertEquals(RegisterActivity.class.getName(), TestSupport.next(select).getComponent().getClassName());
        select.findViewById(R.id.client_saloon).performClick();
        // Saloon sign-up leaves the app for whatever handles the web address, rather than a screen
        // of its own.
        Intent web = TestSupport.next(select);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://payments.example/pagamento-promocional/"), web.getData());
        select.findViewById(R.id.back).performClick();
        assertTrue(select.isFinishing());
    }
}
