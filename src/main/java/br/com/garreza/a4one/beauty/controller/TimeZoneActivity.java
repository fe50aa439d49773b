/*
 * Asks the user to fix the device date and time settings. The button opens the system date
 * settings for a result. On return, this screen restarts SplashActivity, which runs the time
 * checks again, and then finishes itself.
 */
package br.com.garreza.a4one.beauty.controller;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;
import br.com.garreza.a4one.beauty.R;

public final class TimeZoneActivity extends AppCompatActivity {
    /**
     * Map from view id to View, filled lazily by findCachedViewById.
     */
    private HashMap views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        this.findCachedViewById(R.id.configuration).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                // Request code 0 is the value onActivityResult tests for.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the date settings: check the time settings again
        if (requestCode == 0) {
            // resultCode is ignored, so backing out of the settings without changes still restarts
            // the splash.
            Intent intent = new Intent(this, SplashActivity.class);
            this.startActivity(intent);
            this.finish();
        }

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
