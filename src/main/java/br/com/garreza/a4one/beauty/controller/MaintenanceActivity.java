/*
 * Screen shown while the app is flagged as under maintenance. It offers a schedules button only
 * when a user type has been stored in preferences. A click on that button opens the saloon or
 * client schedules screen, depending on the stored type.
 */
package br.com.garreza.a4one.beauty.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.garreza.a4one.beauty.controller.client.SchedulesClientActivity;
import br.com.garreza.a4one.beauty.controller.user.SchedulesUserActivity;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;
import unnamed.PreferencesHelper;
import br.com.garreza.a4one.beauty.R;

public final class MaintenanceActivity extends AppCompatActivity {
    /**
     * Map from view id to View, filled lazily by findCachedViewById.
     */
    private HashMap views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        // -1 means no user type has been stored yet
        if (PreferencesHelper.Companion.getInt(this, PreferencesHelper.Companion.getUserTypeKey()) == -1) {
            // Hidden once at creation. The listener below is still attached, but a gone view
            // receives no clicks.
            this.findCachedViewById(R.id.schedules).setVisibility(View.GONE);
        }

        this.findCachedViewById(R.id.schedules).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The type is read again at click time rather than reused from onCreate. A value
                // matching neither the saloon nor the client type leaves the click without effect.
                int userType = PreferencesHelper.Companion.getInt(MaintenanceActivity.this, PreferencesHelper.Companion.getUserTypeKey());
                if(userType == PreferencesHelper.Companion.getSaloonUserType()) {
                    Intent intent = new Intent(MaintenanceActivity.this, SchedulesUserActivity.class);
                    startActivity(intent);
                } else if(userType == PreferencesHelper.Companion.getClientUserType()) {
                    Intent intent = new Intent(MaintenanceActivity.this, SchedulesClientActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    // Looks a view up once and caches it by id.
    public View findCachedViewById(int id) {
        // Built on first use; a null lookup result is stored but searched again on the next call.
        if (this.views == null) {
            this.views = new HashMap();
        }

        View view = (View)this.views.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.views.put(id, view);
        }

        return view;
    }
}
