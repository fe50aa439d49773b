/*
 * Drives the client's profile edit screen through Robolectric, each test starting from an account
 * signed up in setUp. Most tests reach the screen the way a user does. They open the profile tab
 * of MainClientActivity, click its edit button, and capture the started intent. That intent is
 * launched only after the home is paused and stopped, so the home can later be restarted to check
 * what it shows. Results are read back from the database under clients/ or users/ keyed by the
 * signed-up uid, alongside the screen's finishing state, its latest toast and the visibility of
 * its views.
 */
package br.com.garreza.a4one.beauty.controller.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.ChangePasswordActivity;
import com.google.firebase.auth.FirebaseAuth;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import unnamed.ClientProfileFragmentTest;

/** The profile edit screen saves name and phone, opens the password change, and uploads a cropped photo. */
@RunWith(RobolectricTestRunner.class)
public class EditClientActivityTest {

    /**
     * Uid of the account signed up before each test; every database path the tests read is built
     * from it.
     */
    private String uid;

    @Before
    public void setUp() {
        TestSupport.phone();
        // The staff test saves without opening the profile, and the values it checks land under
        // users/ at this same uid.
        uid = TestSupport.signUp("ana@mail.com", "segredo1");
    }

    /** The edit screen as the profile tab opens it. */
    private EditClientActivity openFromProfile(ActivityController<MainClientActivity> home) throws Exception {
        home.get().findViewById(R.id.edit).performClick();
        Intent edit = TestSupport.next(home.get());
        // The home is paused and stopped before the edit screen opens, matching the hand-off
        // between activities, so the first test can later call restart and resume on it.
        home.pause().stop();
        return (EditClientActivity) TestSupport.open(edit);
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void clientSavesNameAndPhoneAndTheProfileShowsThem() throws Exception {
        ActivityController<MainClientActivity> home = ClientProfileFragmentTest.openProfile(uid, null);
        EditClientActivity edit = openFromProfile(home);
        assertEquals("Ana", field(edit, R.id.name).getText().toString());
        // The form is prefilled from the stored profile, with the phone already in its masked
        // form.
        assertEquals("(11) 98765-4321", field(edit, R.id.phone).getText().toString());
        assertEquals("ana@mail.com", ((TextView) edit.findViewById(R.id.email)).getText().toString());

        // The password button only starts ChangePasswordActivity; the test checks the intent's
        // target and keeps working on the same edit screen.
        edit.findViewById(R.id.password).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), TestSupport.next(edit).getComponent().getClassName());

        field(edit, R.id.name).setText("Ana Souza");
        // The phone is typed as eleven bare digits and stored masked: 11912345678 becomes (11)
        // 91234-5678, which is the area code in brackets, five digits, a dash and the last four.
        field(edit, R.id.phone).setText("11912345678");
        edit.findViewById(R.id.save).performClick();
        TestSupport.idle();
        assertEquals("Ana Souza", TestSupport.read("clients/" + uid + "/name").getValue());
        assertEquals("(11) 91234-5678", TestSupport.read("clients/" + uid + "/phone").getValue());
        // A successful save closes the edit screen.
        assertTrue(edit.isFinishing());

        // Restarting the stopped home checks that the profile tab shows the saved name and phone,
        // not the ones it held before the edit.
        home.restart().resume();
        TestSupport.idle();
        assertEquals("Ana Souza", ClientProfileFragmentTest.text(home.get(), R.id.name));
        assertEquals("(11) 91234-5678", ClientProfileFragmentTest.text(home.get(), R.id.phone));
    }

    @Test
    public void pickedPhotoIsCroppedUploadedAndItsUrlSaved() throws Exception {
        EditClientActivity edit = openFromProfile(ClientProfileFragmentTest.openProfile(uid, ""));
        // The permission is granted first so the add-photo click starts the cropper for a result;
        // the last test covers the click without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        edit.findViewById(R.id.add_photo).performClick();
        // The intent is kept so the cropper's result can later be delivered back to the edit
        // screen against this same request.
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;

        // The cropper asks for an image; the gallery answers with a picture on the phone.
        Activity cropper = TestSupport.open(cropIntent);
        // A real 60 by 40 PNG is written to the cache directory so the cropper gets decodable
        // bytes from the file Uri.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        // The gallery's answer is handed to the cropper by hand, since no gallery runs; the
        // cropper must then finish with its own result.
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(cropper.isFinishing());
        // The cropper's result code and intent are relayed unchanged to the edit screen, closing
        // the round trip.
        shadowOf(edit).receiveResult(cropIntent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestSupport.idle();

        // The saved photo value is a URL whose path names a local file under clients/<uid>/, and
        // that file must not be empty.
        String url = (String) TestSupport.read("clients/" + uid + "/photo").getValue();
        File stored = new File(Uri.parse(url).getPath());
        assertTrue(stored.getPath().contains("clients/" + uid + "/"));
        assertTrue(stored.length() > 0);
        assertEquals("Foto enviada com sucesso", ShadowToast.getTextOfLatestToast());
        // After the upload the photo view is shown and the add-photo button hidden.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.photo).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.add_photo).getVisibility());
    }

    @Test
    public void blankNameAndMissingPermissionAreRefused() throws Exception {
        EditClientActivity edit = openFromProfile(ClientProfileFragmentTest.openProfile(uid, null));
        // A name of spaces only counts as blank.
        field(edit, R.id.name).setText("   ");
        edit.findViewById(R.id.save).performClick();
        TestSupport.idle();
        // Nothing is written, the screen stays open and the loading view is hidden again.
        assertEquals("Ana", TestSupport.read("clients/" + uid + "/name").getValue());
        assertFalse(edit.isFinishing());
        assertEquals(View.GONE, edit.findViewById(R.id.loading).getVisibility());
        assertEquals("Insira um nome", ShadowToast.getTextOfLatestToast());
        // With a valid name but nobody signed in, the save must still leave the loading view
        // hidden.
        FirebaseAuth.getInstance().signOut();
        field(edit, R.id.name).setText("Ana Souza");
        edit.findViewById(R.id.save).performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.loading).getVisibility());

        // This click comes without the storage permission, which only the photo test grants.
        edit.findViewById(R.id.add_photo).performClick();
        assertEquals(2, shadowOf(edit).getNextStartedActivityForResult().requestCode); // the permission's, not the cropper's
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void staffSavesUnderUsers() throws Exception {
        // Started directly with extras instead of from the profile; with type_user 1 the save
        // writes first_name and phone under users/<uid> and nothing under clients/.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditClientActivity.class)
                .putExtra("name", "Rita").putExtra("phone", "").putExtra("email", "rita@mail.com").putExtra("type_user", 1);
        EditClientActivity edit = Robolectric.buildActivity(EditClientActivity.class, intent).setup().get();
        field(edit, R.id.name).setText("Rita Lima");
        edit.findViewById(R.id.save).performClick();
        TestSupport.idle();
        assertEquals("Rita Lima", TestSupport.read("users/" + uid + "/first_name").getValue());
        // The empty phone extra is saved as an empty string, not masked or dropped.
        assertEquals("", TestSupport.read("users/" + uid + "/phone").getValue());
        assertFalse(TestSupport.read("clients/" + uid).exists());
        assertTrue(edit.isFinishing());
    }
}
