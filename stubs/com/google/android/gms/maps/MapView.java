// Stands in for Google Maps' MapView (com.google.android.gms.maps): a plain view with no tiles that
// forwards its lifecycle to one GoogleMap and hands it to getMapAsync callbacks. Tapping it
// (performClick) taps the map at the camera's centre.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    /** The callback runs later on the main thread, as the real map is ready asynchronously. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        // Nothing is restored: the map keeps no state worth saving.
    }

    public void onResume() {
        map.setResumed(true);
    }

    public void onPause() {
        map.setResumed(false);
    }

    public void onDestroy() {
        map.setResumed(false);
    }

    public void onLowMemory() {
        // No tiles are cached, so there is nothing to free.
    }

    @Override
    public boolean performClick() {
        super.performClick();
        map.tap();
        return true;
    }
}
