/*
 * Exercises the client's profile tab in MainClientActivity. openProfile, public for other tests,
 * writes a Client record and an fcm token under clients/<uid>, starts the home and clicks the
 * profile item, idling after each step so the loaded data is shown. The tests then cover the
 * filled profile, the Intent sent to EditClientActivity, and sign-out with its cleanup. They also
 * cover the photo flows: picking and uploading an image, a failed upload, and leaving the tab
 * while an upload runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.LoginActivity;
import br.com.garreza.a4one.beauty.controller.client.EditClientActivity;
import br.com.garreza.a4one.beauty.controller.client.MainClientActivity;
import br.com.garreza.a4one.beauty.models.Client;
import com.google.firebase.auth.FirebaseAuth;
import java.io.File;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The client's profile tab shows the client, opens the edit screen and signs out. */
@RunWith(RobolectricTestRunner.class)
public class ClientProfileFragmentTest {

    private String uid;

    @Before
    public void setUp() {
        TestSupport.phone();
        uid = TestSupport.signUp("ana@mail.com", "segredo1");
    }

    /** Writes the client as registration does, then opens the home screen on its profile tab. */
    public static ActivityController<MainClientActivity> openProfile(String uid, String photo) {
        // The fields set here are the ones the profile screen and the edit Intent are later
        // checked against, so a new shown field needs setting here too.
        Client client = new Client();
        client.setName("Ana");
        client.setPhone("(11) 98765-4321");
        client.setEmail("ana@mail.com");
        client.setPhoto(photo);
        // The member-since text is derived from this timestamp; it is built at noon in the
        // America/Sao_Paulo zone, so the month stays the same under nearby time zones.
        client.setDate(ZonedDateTime.of(2019, 3, 15, 12, 0, 0, 0, ZoneId.of("America/Sao_Paulo")).toInstant().toEpochMilli());
        TestSupport.put("clients/" + uid, client);
        // A non-empty token is written first so the exit test can see sign-out replace it with an
        // empty string.
        TestSupport.put("clients/" + uid + "/fcm", "token-1");
        ActivityController<MainClientActivity> home = Robolectric.buildActivity(MainClientActivity.class).setup();
        TestSupport.idle();
        home.get().findViewById(R.id.navigation_profile).performClick();
        TestSupport.idle();
        return home;
    }

    public static String text(MainClientActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheClientOpensEditAndExits() {
        // The value 2 is stored only so the edit Intent can be checked to carry the same number as
        // type_user.
        PreferencesHelper.putInt(RuntimeEnvironment.getApplication(), PreferencesHelper.getUserTypeKey(), 2);
        MainClientActivity home = openProfile(uid, "file:///sdcard/ana.jpg").get();

        assertEquals("Ana", text(home, R.id.name));
        assertEquals("Membro desde March de 2019", text(home, R.id.member_since));
        assertEquals("(11) 98765-4321", text(home, R.id.phone));
        assertEquals("ana@mail.com", text(home, R.id.email));
        // With a photo set, the photo view shows and add_photo is hidden; the no-photo tests
        // expect the reverse.
        assertEquals(View.VISIBLE, home.findViewById(R.id.photo).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.add_photo).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loading).getVisibility());

        home.findViewById(R.id.edit).performClick();
        // Each profile value is expected as a string extra equal to what the screen shows, plus
        // the stored user type as an int.
        Intent edit = TestSupport.next(home);
        assertEquals(EditClientActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Ana", edit.getStringExtra("name"));
        assertEquals("(11) 98765-4321", edit.getStringExtra("phone"));
        assertEquals("ana@mail.com", edit.getStringExtra("email"));
        assertEquals("file:///sdcard/ana.jpg", edit.getStringExtra("photo"));
        assertEquals(2, edit.getIntExtra("type_user", 0));

        // Exit is expected to clear the fcm token to an empty string rather than remove it. It
        // must also reset the stored user type to -1, sign out of FirebaseAuth, and start
        // LoginActivity while finishing the home.
        home.findViewById(R.id.exit).performClick();
        TestSupport.idle();
        assertEquals("", TestSupport.read("clients/" + uid + "/fcm").getValue());
        assertEquals(-1, PreferencesHelper.getInt(home, PreferencesHelper.getUserTypeKey()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), TestSupport.next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** With no photo the add-photo button shows; it picks an image, which is uploaded and shown. */
    @Test
    public void noPhotoShowsTheAddPhotoButtonWhichUploadsAPickedImage() throws Exception {
        // A null photo is the case that shows add_photo in place of the photo view.
        MainClientActivity home = openProfile(uid, null).get();
        assertEquals(View.GONE, home.findViewById(R.id.photo).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.add_photo).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loading_image).getVisibility());

        home.findViewById(R.id.add_photo).performClick();
        Intent chooser = TestSupport.answerImagePick(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The saved photo value is parsed as a URI whose path must name a non-empty local file,
        // showing the picked image was stored.
        String url = (String) TestSupport.read("clients/" + uid + "/photo").getValue();
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.photo).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.add_photo).getVisibility());
    }

    @Test
    public void aFailedUploadOffersTheAddPhotoButtonAgain() throws Exception {
        MainClientActivity home = openProfile(uid, null).get();
        // The test puts a regular file at files/clients before picking, and treats the resulting
        // upload as the failed case.
        File clients = new File(home.getFilesDir(), "clients");
        // mkdirs on the parent makes sure the files directory exists so createNewFile can succeed.
        // The assertTrue also fails if the file was already there, since createNewFile then
        // returns false.
        clients.getParentFile().mkdirs();
        assertTrue(clients.createNewFile());
        home.findViewById(R.id.add_photo).performClick();
        TestSupport.answerImagePick(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.add_photo).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loading_image).getVisibility());
    }

    @Test
    public void leavingTheTabWhileThePhotoUploadsStillSavesIt() {
        MainClientActivity home = openProfile(uid, null).get();
        home.findViewById(R.id.add_photo).performClick();
        // receiveImagePick is followed at once by a switch to the calendar tab, so the upload has
        // to complete after the profile fragment is left.
        TestSupport.receiveImagePick(home);
        home.findViewById(R.id.navigation_calendar).performClick();
        TestSupport.idle();
        // A file: prefix on the stored photo shows the upload's result was still written after the
        // tab change.
        assertTrue(TestSupport.read("clients/" + uid + "/photo").getValue().toString().startsWith("file:"));
    }
}
