/*
 * Tests the form an admin uses to add an employee to a saloon. setUp signs up the admin and stores
 * a user record and saloon s1, which lists the admin as its only employee. It then opens
 * MainSaloonActivity for s1, clicks the add-employees button and launches the started intent, so
 * each test uses the form as the saloon home opens it. fill types the four fields, clicks add and
 * runs idle. Results are read back from saloons/s1/employees and users/, and refusals from the
 * latest toast or snackbar.
 */
package br.com.garreza.a4one.beauty.controller.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.LoginActivity;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.User;
import com.google.firebase.auth.FirebaseAuth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddEmployeesActivityTest {

    /**
     * Uid of the signed-up admin, which is also the first entry of the saloon's employee list.
     */
    private String admin;
    private AddEmployeesActivity form;

    @Before
    public void setUp() throws Exception {
        TestSupport.phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        admin = TestSupport.signUp("ana@salao.com", "segredo1");
        User ana = new User();
        ana.setFirst_name("Ana");
        TestSupport.put("users/" + admin, ana);
        Saloon saloon = new Saloon();
        saloon.setName("Salão Bela");
        saloon.setAdmin(admin);
        saloon.setLevel(2);
        saloon.setEmployees(new ArrayList<>(Arrays.asList(admin)));
        TestSupport.put("saloons/s1", saloon);
        MainSaloonActivity home = Robolectric.buildActivity(MainSaloonActivity.class,
                new Intent().putExtra("saloon_uid", "s1")).setup().get();
        TestSupport.idle();
        home.findViewById(R.id.add_employees).performClick();
        // The form is launched from the intent the home started, with whatever extras the home put
        // on it.
        form = (AddEmployeesActivity) TestSupport.open(TestSupport.next(home));
    }

    private void fill(String name, String phone, String email, String password) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.phone)).setText(phone);
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.add).performClick();
        TestSupport.idle();
    }

    /** Job: a new employee gets an account, a user record and a place in the saloon's list. */
    @Test
    public void newEmployeeIsRegistered() throws Exception {
        fill("Bia Souza", "11955551234", "bia@salao.com", "segredo2");
        // The new employee's uid is appended after the admin, giving two entries with the admin
        // still first.
        List<?> employees = (List<?>) TestSupport.read("saloons/s1/employees").getValue();
        assertEquals(2, employees.size());
        assertEquals(admin, employees.get(0));
        User bia = TestSupport.read("users/" + employees.get(1)).getValue(User.class);
        assertEquals("Bia Souza", bia.getFirst_name());
        assertEquals("bia@salao.com", bia.getEmail());
        // The new user record points back to s1 through saloon_uid.
        assertEquals("s1", bia.getSaloon_uid());
        // After the add no user is signed in, and the form finishes into FinishActivity, whose
        // login button starts LoginActivity.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent done = TestSupport.next(form);
        assertEquals(FinishActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(form.isFinishing());
        FinishActivity finish = (FinishActivity) TestSupport.open(done);
        finish.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.next(finish).getComponent().getClassName());
    }

    /** The five checks refuse the form in field order, each with its message. */
    @Test
    public void checksRefuseAnIncompleteForm() {
        // Fields holding only spaces count as empty. Each call fills one more field, so the
        // refusal moves to the next check: name, phone, email, email format, then password.
        fill(" ", "", "", "");
        assertEquals("Digite um nome", ShadowToast.getTextOfLatestToast());
        fill("Bia", " ", "", "");
        assertEquals("Digite um telefone", ShadowToast.getTextOfLatestToast());
        fill("Bia", "1195555", " ", "");
        assertEquals("Digite um email", ShadowToast.getTextOfLatestToast());
        fill("Bia", "1195555", "bia@", "");
        assertEquals("Insira um email válido", ShadowToast.getTextOfLatestToast());
        fill("Bia", "1195555", "bia@salao.com", " ");
        assertEquals("Digite uma senha", ShadowToast.getTextOfLatestToast());
        // After all five refusals the loading view is hidden and the employee list still holds
        // only the admin.
        assertEquals(View.GONE, form.findViewById(R.id.loading).getVisibility());
        assertEquals(1, TestSupport.read("saloons/s1/employees").getChildrenCount());
    }

    /** A weak password and an e-mail already in use are refused with their messages. */
    @Test
    public void weakPasswordAndExistingUserAreRefused() {
        // A three-character password gets the short-password snackbar rather than a toast.
        fill("Bia", "1195555", "bia@salao.com", "123");
        assertEquals("Senha muito curta", TestSupport.snackbar(form));
        assertEquals(View.GONE, form.findViewById(R.id.loading).getVisibility());
        // Reusing the admin's own e-mail is refused as an existing user.
        fill("Bia", "1195555", "ana@salao.com", "segredo2");
        assertEquals("Usuário já existe", TestSupport.snackbar(form));
        assertEquals(View.GONE, form.findViewById(R.id.loading).getVisibility());
        // The form stays open after both refusals, and the saloon's list is unchanged.
        assertFalse(form.isFinishing());
        assertEquals(1, TestSupport.read("saloons/s1/employees").getChildrenCount());
    }
}
