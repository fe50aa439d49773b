// Stands in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location):
// the last location is the newest last known fix of Android's enabled LocationManager providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

public class FusedLocationProviderClient {
    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Completes later on the main thread, with null when no provider has a fix. */
    public Task<Location> getLastLocation() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<Location>() {
            @Override
            public Location call() {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location newest = null;
                // Takes the newest fix by time among the enabled LocationManager providers,
                // whereas the real client takes its last location from the fused provider.
                for (String provider : manager.getProviders(true)) {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                        newest = fix;
                    }
                }
                return newest;
            }
        });
    }
}
