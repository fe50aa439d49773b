/*
 * Drives the sign-in screen end to end: an account is made and signed out, records are seeded
 * under clients/ or saloons/, then the form is submitted and the started intent inspected. Where a
 * user lands depends on those records. A clients entry leads to the client home with stored type
 * 2. Being a saloon's admin or listed employee leads to that saloon's home with type 1 and the
 * saloon key as an extra. Anyone else goes to saloon creation with their uid. Each successful
 * sign-in also writes the instance token to the user's fcm field.
 */
package br.com.garreza.a4one.beauty.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.client.MainClientActivity;
import br.com.garreza.a4one.beauty.controller.user.EditSaloonActivity;
import br.com.garreza.a4one.beauty.controller.user.MainSaloonActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnterActivityTest {

    private Activity screen;

    @Before
    public void setUp() {
        TestSupport.phone();
        screen = Robolectric.buildActivity(EnterActivity.class).setup().get();
    }

    /** Makes a signed-out account and gives its uid. */
    private static String account(String email) {
        // signUp leaves the new account signed in, so it is signed out here and the screen must
        // perform the sign-in itself.
        String uid = TestSupport.signUp(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        return uid;
    }

    private Intent enter(String email, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.enter).performClick();
        TestSupport.idleFor(1000);
        // Gives null when the click started nothing, which the refusal test relies on.
        return TestSupport.next(screen);
    }

    private static int storedType() {
        // The -1 default tells a missing value apart from the stored types 1 and 2.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("type_user", -1);
    }

    @Test
    public void clientSignsInToTheClientHome() {
        String uid = account("ana@example.com");
        TestSupport.put("clients/" + uid + "/name", "Ana");
        Intent next = enter("ana@example.com", "secret1");
        assertEquals(MainClientActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(2, storedType());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), TestSupport.read("clients/" + uid + "/fcm").getValue());
    }

    @Test
    public void staffGoToTheirSaloonAndOthersToCreateOne() {
        String uid = account("bia@example.com");
        Map<String, Object> saloon = new HashMap<>();
        saloon.put("admin", "someone");
        // This user is listed as the second employee and is not the admin, so the match can only
        // come from the employees list.
        saloon.put("employees", Arrays.asList("someone", uid));
        TestSupport.put("saloons/s1", saloon);
        Intent next = enter("bia@example.com", "secret1");
        assertEquals(MainSaloonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", next.getStringExtra("saloon_uid"));
        assertEquals(1, storedType());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), TestSupport.read("users/" + uid + "/fcm").getValue());

        String owner = account("davi@example.com");
        TestSupport.put("saloons/s2/admin", owner);
        // A new activity for each further attempt, because the previous one is finishing after its
        // successful sign-in.
        screen = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertEquals("s2", enter("davi@example.com", "secret1").getStringExtra("saloon_uid"));

        // No client record and no saloon mention this account, so the lookup falls through to
        // saloon creation.
        String other = account("caio@example.com");
        screen = Robolectric.buildActivity(EnterActivity.class).setup().get();
        next = enter("caio@example.com", "secret1");
        assertEquals(EditSaloonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other, next.getStringExtra("user_uid"));
    }

    @Test
    public void refusesBlankFieldsAndWrongCredentials() {
        account("ana@example.com");
        // A lone space is refused like an empty field, and nothing is started.
        assertNull(enter(" ", "secret1"));
        assertEquals("Insira o endereço de email", TestSupport.snackbar(screen));
        enter("ana@example.com", "");
        assertEquals("Insira a senha", TestSupport.snackbar(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());

        // Wrong credentials must also hide the loading view again and leave nobody signed in.
        assertNull(enter("ana@example.com", "wrong-password"));
        assertEquals("Usuário e/ou senha incorretos", TestSupport.snackbar(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
