/*
 * Tests the time screen. Its button starts the system date settings for a result, and any result,
 * even a cancel, restarts the splash and finishes this screen so that the checks run again.
 */
package br.com.garreza.a4one.beauty.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneActivityTest {

    @Test
    public void opensDateSettingsThenStartsTheSplashAgain() {
        Activity screen = Robolectric.buildActivity(TimeZoneActivity.class).setup().get();
        screen.findViewById(R.id.configuration).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.DATE_SETTINGS", settings.intent.getAction());

        // A cancel is enough to lead back to the splash, so the settings screen's outcome does not
        // block the restart.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SplashActivity.class.getName(), TestSupport.next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
