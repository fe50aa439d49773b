// Stands in for Google Maps' CameraUpdate (com.google.android.gms.maps): a camera move, made by
// CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this move, on a map view of the given size. */
    CameraPosition applyTo(CameraPosition current, MapView view) {
        if (bounds == null) {
            return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
        }
        // The largest zoom at which the bounds fit the view (less padding), in Web Mercator with
        // 256 dp tiles.
        float tile = 256 * view.getResources().getDisplayMetrics().density;
        // A view that is not yet laid out counts here as one pixel wide and high instead of
        // failing, whereas the real newLatLngBounds update throws when the map's size is 0.
        double width = Math.max(1, view.getWidth() - 2 * padding) / tile;
        double height = Math.max(1, view.getHeight() - 2 * padding) / tile;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(log2(width * 360 / lngSpan), log2(height / latSpan));
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        return new CameraPosition(bounds.getCenter(), (float) zoom, 0, 0);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
