/*
 * Tests the maintenance screen's schedules button, which follows the user type stored in default
 * preferences under type_user. With no stored type the button is hidden. When shown, it opens the
 * client schedules for type 2 and the staff schedules for type 1.
 */
package br.com.garreza.a4one.beauty.controller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.client.SchedulesClientActivity;
import br.com.garreza.a4one.beauty.controller.user.SchedulesUserActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceActivityTest {

    private static Activity withStoredType(int type) {
        // commit writes synchronously, so the value is already stored when the activity reads it
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("type_user", type).commit();
        return Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
    }

    @Test
    public void clientOpensTheirSchedules() {
        Activity screen = withStoredType(2);
        screen.findViewById(R.id.schedules).performClick();
        assertEquals(SchedulesClientActivity.class.getName(), TestSupport.next(screen).getComponent().getClassName());
    }

    @Test
    public void schedulesFollowTheStoredType() {
        // Nothing is stored in this test, so the -1 style absence must keep the button hidden.
        Activity screen = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.schedules).getVisibility());

        screen = withStoredType(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.schedules).getVisibility());
        screen.findViewById(R.id.schedules).performClick();
        assertEquals(SchedulesUserActivity.class.getName(), TestSupport.next(screen).getComponent().getClassName());
    }
}
