/*
 * Tests the launch screen's decision chain. start builds a splash, idles two seconds and gives the
 * intent it started, replacing splash so that a test can call it again after changing settings or
 * records. Automatic time turned off, or the Lisbon default zone set after phone(), sends the user
 * to the time screen. The app/android record can force an update or maintenance. Otherwise a
 * signed-in user goes to the client or saloon home, with the user type stored as the sign-in
 * screen stores it.
 */
package br.com.garreza.a4one.beauty.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.client.MainClientActivity;
import br.com.garreza.a4one.beauty.controller.user.MainSaloonActivity;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Activity splash;

    @Before
    public void setUp() {
        TestSupport.phone();
    }

    /** Starts the splash, lets its checks and lookups run, and gives the screen it opened. */
    private Intent start() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling lets the splash's timed and asynchronous checks finish before its started intent
        // is read.
        TestSupport.idleFor(2000);
        return TestSupport.next(splash);
    }

    private static int storedType() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("type_user", -1);
    }

    private static Map<String, Object> saloon(String admin, String... employees) {
        Map<String, Object> saloon = new HashMap<>();
        saloon.put("admin", admin);
        // With no employees the key is left out entirely, so the splash must handle a saloon
        // record without that field.
        if (employees.length > 0) saloon.put("employees", Arrays.asList(employees));
        return saloon;
    }

    @Test
    public void signedInClientGoesToTheClientHome() {
        String uid = TestSupport.signUp("ana@example.com", "secret1");
        TestSupport.put("clients/" + uid + "/name", "Ana");
        Intent next = start();
        assertEquals(MainClientActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(2, storedType());
    }

    @Test
    public void staffGoToTheirSaloonHome() {
        // signUp leaves this account signed in, so the splash sees a current user without any
        // sign-in step.
        String admin = TestSupport.signUp("bia@example.com", "secret1");
        TestSupport.put("saloons/s1", saloon(admin));
        Intent next = start();
        assertEquals(MainSaloonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", next.getStringExtra("saloon_uid"));
        assertEquals(1, storedType());

        Activity first = splash;
        String employee = TestSupport.signUp("caio@example.com", "secret1");
        TestSupport.put("saloons/s2", saloon("someone", "someone", employee));
        next = start();
        // Changing the records after the first splash moved on must not make it start anything
        // more.
        assertNull(TestSupport.next(first));
        assertEquals("s2", next.getStringExtra("saloon_uid"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void wrongTimeSettingsGoToTheTimeScreen() {
        // Automatic time set to 0 in system settings is enough on its own to divert to the time
        // screen.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "auto_time", 0);
        assertEquals(TimeZoneActivity.class.getName(), start().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // phone() is called again so that automatic time passes and only the time zone is wrong
        // this time.
        TestSupport.phone();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Lisbon"));
        assertEquals(TimeZoneActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void appRecordForcesUpdateOrMaintenance() {
        Map<String, Object> android = new HashMap<>();
        android.put("force", 1);
        android.put("version", "0.9");
        TestSupport.put("app/android", android);
        assertEquals(VersionActivity.class.getName(), start().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity first = splash;
        // With force still 1, version 0.9 led to the update screen and 1.0 does not, so the
        // version value decides.
        TestSupport.put("app/android/version", "1.0");
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
        assertNull(TestSupport.next(first));

        TestSupport.put("app/android/force", 0);
        TestSupport.put("app/android/in_maintenance", 1);
        // Maintenance is reached with force off and in_maintenance set to 1.
        assertEquals(MaintenanceActivity.class.getName(), start().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
