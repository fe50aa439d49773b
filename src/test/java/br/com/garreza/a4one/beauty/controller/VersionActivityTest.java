/*
 * Tests the update screen's store button. answering registers, in the shadow package manager, an
 * app that handles a view intent for one address. With only the web page resolvable, the button
 * opens the web page. Once the store address also resolves, the button opens that instead, so the
 * store address is tried first and the web page serves as the fallback.
 */
package br.com.garreza.a4one.beauty.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

    private static final String STORE = "market://details?id=br.com.garreza.a4one.beauty";
    private static final String WEB = "https://play.google.com/store/apps/details?id=br.com.garreza.a4one.beauty";

    /** Installs an app that answers VIEW for the address. */
    private static void answering(String address, String app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app + ".View";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(address)), info);
    }

    @Test
    public void opensTheStorePageOrElseTheWebPage() {
        // With checkActivities on, starting an intent that nothing resolves fails as it would on a
        // device, which is what makes the fallback observable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        answering(WEB, "browser");
        Activity screen = Robolectric.buildActivity(VersionActivity.class).setup().get();
        screen.findViewById(R.id.playstore).performClick();
        assertEquals(Uri.parse(WEB), TestSupport.next(screen).getData());

        // Registered while the same screen stays open, so the second click sees both handlers.
        answering(STORE, "store");
        screen.findViewById(R.id.playstore).performClick();
        assertEquals(Uri.parse(STORE), TestSupport.next(screen).getData());
    }
}
