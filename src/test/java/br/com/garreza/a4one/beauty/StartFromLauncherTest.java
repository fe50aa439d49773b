/*
 * Robolectric test that opens the launcher activity, then opens whatever activity each screen
 * starts, until a screen starts nothing. It asserts that this last screen is LoginActivity. texts
 * walks the final view tree depth-first and gathers each visible TextView's text for the printed
 * line.
 */
package br.com.garreza.a4one.beauty;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.controller.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from the manifest's launcher intent on a fresh install, follows the screens it
 * opens by itself, and prints the one it reaches (README: "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
public class StartFromLauncherTest {

    @Test
    public void freshInstallReachesTheLoginScreen() throws Exception {
        TestSupport.phone();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = TestSupport.open(intent);
            // Advances main-thread time by two seconds so posted and delayed work runs. A screen
            // that starts the next one after a delay is therefore followed too, and next returns
            // null when nothing was started.
            TestSupport.idleFor(2000);
            intent = TestSupport.next(screen);
        }
        StringBuilder shown = new StringBuilder();
        texts(screen.getWindow().getDecorView(), shown);
        System.out.println("Reached " + screen.getClass().getSimpleName() + ", showing:" + shown);
        assertEquals(LoginActivity.class, screen.getClass());
    }

    private static void texts(View view, StringBuilder shown) {
        // isShown is false when the view or any ancestor is not visible, so hidden texts are left
        // out.
        if (view instanceof TextView && view.isShown()) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
