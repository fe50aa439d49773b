/*
 * Lets the user pick an address by tapping a map, and returns it to the caller. onCreate reads a
 * "saloon" parcelable from the intent, forwards lifecycle calls to the MapView, and requests the
 * map asynchronously. Once it is ready, the map is stored, my-location is enabled or permission is
 * requested, and the first location fix centers the camera once. Each tap clears the map, drops a
 * marker and reverse-geocodes the point; if all five address parts are present, the user is asked
 * to confirm. Yes returns a Location under "location"; no clears the marker.
 */
package br.com.garreza.a4one.beauty.controller.user;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import br.com.garreza.a4one.beauty.models.Saloon;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import br.com.garreza.a4one.beauty.R;
import unnamed.ScheduleHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public final class SelectMapsActivity extends AppCompatActivity {

    /**
     * Set only when the intent carries a "saloon" parcelable.
     */
    private Saloon saloon;

    /**
     * Guards the one-time camera move on the first location fix, so later fixes leave the camera
     * where the user put it.
     */
    private boolean initialLocationSet;

    /**
     * Null until onMapReady. While it is null, showMarker, clearMap and the permission callback
     * leave the map alone.
     */
    private GoogleMap map;

    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_maps);
        Saloon saloon = getIntent().getExtras().getParcelable("saloon");
        if(saloon != null) {
            this.saloon = saloon;
        }

        ((MapView) findCachedViewById(R.id.map)).onCreate(savedInstanceState);
        if (findCachedViewById(R.id.map) != null) {
            ((MapView) findCachedViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {

                @Override
                public final void onMapReady(final GoogleMap googleMap) {
                    // Stored first so the helpers and onRequestPermissionsResult can reach the
                    // map.
                    setMap(SelectMapsActivity.this,googleMap);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    if (ActivityCompat.checkSelfPermission(SelectMapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(SelectMapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // My-location needs one of these, so it waits for the answer in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(SelectMapsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    } else {
                        // At least one location permission is already held, so the my-location
                        // layer and its button can be turned on now.
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    }
                    googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                        @Override
                        public final void onMyLocationChange(Location location) {
                            if (!isInitialLocationSet(SelectMapsActivity.this)) {
                                // The flag is set before the camera moves, so only the very first
                                // fix recenters the map.
                                setInitialLocationSet(SelectMapsActivity.this,true);
                                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                                bounds.include(new LatLng(location.getLatitude(), location.getLongitude()));
                                // Bounds built from the single fix with zero padding center the
                                // camera on the user's position.
                                CameraUpdate cameraUpdateCenter = CameraUpdateFactory.newLatLngBounds(bounds.build(), 0);
                                googleMap.moveCamera(cameraUpdateCenter);
                            }
                        }
                    });
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                        @Override
                        public final void onMapClick(final LatLng latLng) {
                            // The previous marker is removed before the new one is added, so each
                            // tap leaves one marker at its point.
                            clearMap(SelectMapsActivity.this);
                            showMarker(SelectMapsActivity.this,latLng);
                            // IndeterminateDialogConfigurator marks this dialog indeterminate.
                            // Every exit path below dismisses it.
                            final ProgressDialog loading = AndroidDialogsKt.indeterminateProgressDialog(SelectMapsActivity.this, "Por favor aguarde...", "Buscando", IndeterminateDialogConfigurator.INSTANCE);
                            loading.show();
                            try {
                                Geocoder geocoder = new Geocoder(SelectMapsActivity.this, Locale.getDefault());
                                // Asks for at most one address. The call blocks inside this click
                                // handler until the geocoder answers, while the dialog shows.
                                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                                if(addresses != null && !addresses.isEmpty()) {
                                    // All five parts come from the first result. They are final so
                                    // the confirmation callbacks can capture them.
                                    final String thoroughfare = addresses.get(0).getThoroughfare();
                                    final String subLocality = addresses.get(0).getSubLocality();
                                    final String subAdminArea = addresses.get(0).getSubAdminArea();
                                    final String adminArea = addresses.get(0).getAdminArea();
                                    final String countryName = addresses.get(0).getCountryName();
                                    // All five address parts must be non-null and must not satisfy
                                    // StringsKt.isBlank. The first part that fails shows the same alert,
                                    // clears the marker, hides the dialog and stops.
                                    if (thoroughfare == null || StringsKt.isBlank(thoroughfare)) {
                                        ScheduleHelper.INSTANCE.showAlert(SelectMapsActivity.this, "N\u00e3o conseguimos encontrar, tente novamente.");
                                        clearMap(SelectMapsActivity.this);
                                        loading.dismiss();
                                        return;
                                    }
                                    if (subLocality == null || StringsKt.isBlank(subLocality)) {
                                        ScheduleHelper.INSTANCE.showAlert(SelectMapsActivity.this, "N\u00e3o conseguimos encontrar, tente novamente.");
                                        clearMap(SelectMapsActivity.this);
                                        loading.dismiss();
                                        return;
                                    }
                                    if (subAdminArea == null || StringsKt.isBlank(subAdminArea)) {
                                        ScheduleHelper.INSTANCE.showAlert(SelectMapsActivity.this, "N\u00e3o conseguimos encontrar, tente novamente.");
                                        clearMap(SelectMapsActivity.this);
                                        loading.dismiss();
                                        return;
                                    }
                                    if (adminArea == null || StringsKt.isBlank(adminArea)) {
                                        ScheduleHelper.INSTANCE.showAlert(SelectMapsActivity.this, "N\u00e3o conseguimos encontrar, tente novamente.");
                                        clearMap(SelectMapsActivity.this);
                                        loading.dismiss();
                                        return;
                                    }
                                    if (countryName == null || StringsKt.isBlank(countryName)) {
                                        ScheduleHelper.INSTANCE.showAlert(SelectMapsActivity.this, "N\u00e3o conseguimos encontrar, tente novamente.");
                                        clearMap(SelectMapsActivity.this);
                                        loading.dismiss();
                                        return;
                                    }

                                    // Dismissed before the confirmation alert opens, so the two
                                    // dialogs do not stack.
                                    loading.dismiss();
                                    // The message joins the five parts with ", " in order, for
                                    // example street, district, city, state, country.
                                    AndroidDialogsKt.alert(SelectMapsActivity.this, thoroughfare+", "+subLocality+", "+subAdminArea+", "+adminArea+", "+countryName, "Confirme seu endere\u00e7o", new Function1() {

                                        @Override
                                        public Object invoke(Object alertBuilder) {
                                            this.configure((AlertBuilder) alertBuilder);
                                            return Unit.INSTANCE;
                                        }

                                        public final void configure(AlertBuilder<? extends DialogInterface> builder) {
                                            // Yes builds the result; the other button only clears
                                            // the map.
                                            builder.positiveButton(android.R.string.yes, new Function1() {
                                                @Override
                                                public Object invoke(Object dialog) {
                                                    this.handle((DialogInterface) dialog);
                                                    return Unit.INSTANCE;
                                                }

                                                public final void handle(DialogInterface dialog) {
                                                    // This is the app's own Location model, not
                                                    // android.location.Location.
                                                    br.com.garreza.a4one.beauty.models.Location location = new br.com.garreza.a4one.beauty.models.Location();
                                                    location.setAddress(thoroughfare);
                                                    location.setDistrict(subLocality);
                                                    location.setCity(subAdminArea);
                                                    location.setState(adminArea);
                                                    location.setCountry(countryName);
                                                    // The coordinates are the tapped point, not
                                                    // coordinates from the geocoded address.
                                                    location.setLat(latLng.latitude);
                                                    location.setLng(latLng.longitude);
                                                    Intent returnIntent = new Intent();
                                                    // The Location is put into the intent as an extra,
                                                    // so the model class must be accepted by putExtra.
                                                    returnIntent.putExtra("location", location);
                                                    // The caller reads the result from the "location" extra.
                                                    setResult(RESULT_OK, returnIntent);
                                                    finish();
                                                }
                                            });
                                            builder.negativeButton(android.R.string.no, new Function1() {
                                                @Override
                                                public Object invoke(Object dialog) {
                                                    this.handle((DialogInterface) dialog);
                                                    return Unit.INSTANCE;
                                                }

                                                public final void handle(DialogInterface dialog) {
                                                    // No keeps the activity open and removes the marker,
                                                    // so the user can tap again.
                                                    clearMap(SelectMapsActivity.this);
                                                }
                                            });
                                        }
                                    }).show();
                                } else {
                                    // A null or empty result shows the same alert but leaves the
                                    // marker on the map.
                                    ScheduleHelper.INSTANCE.showAlert(SelectMapsActivity.this,"N\u00e3o conseguimos encontrar, tente novamente.");
                                    loading.dismiss();
                                }
                            } catch (IOException e) {
                                // The lookup failed (no network, or the service is down): the same
                                // alert as an address not found, and the user can tap again.
                                ScheduleHelper.INSTANCE.showAlert(SelectMapsActivity.this, "N\u00e3o conseguimos encontrar, tente novamente.");
                                clearMap(SelectMapsActivity.this);
                                loading.dismiss();
                            }
                        }
                    });
                }
            });
        }
        // Back closes the screen without setting a result.
        findCachedViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        ((MapView) this.findCachedViewById(R.id.map)).onResume();
        // The MapView resumes before the activity's super call, while pause, destroy and
        // low-memory are forwarded after it. Each lifecycle event has to reach the MapView for the
        // map to work.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MapView) this.findCachedViewById(R.id.map)).onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MapView) this.findCachedViewById(R.id.map)).onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ((MapView) this.findCachedViewById(R.id.map)).onLowMemory();
    }

    /**
     * Either location permission granted turns on the my-location layer that onMapReady held back.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single granted entry is enough, and the return stops after enabling once. If every
        // entry is denied, my-location stays off with no new prompt.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED && this.map != null) {
                this.map.setMyLocationEnabled(true);
                this.map.getUiSettings().setMyLocationButtonEnabled(true);
                return;
            }
        }
    }

    /**
     * Adds a marker at the point and moves the camera there. newLatLng keeps the current zoom.
     */
    private final void showMarker(LatLng latLng) {
        GoogleMap googleMap = this.map;
        if (googleMap != null) {
            googleMap.addMarker((new MarkerOptions()).position(latLng));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            googleMap.moveCamera(cameraUpdate);
        }

    }

    /**
     * GoogleMap.clear removes every marker and shape added to the map.
     */
    private final void clearMap() {
        GoogleMap googleMap = this.map;
        if(googleMap != null) {
            googleMap.clear();
        }
    }

    /**
     * A cached null reads as a miss, so an id with no view is looked up again on each call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }


    /**
     * These static accessors let the anonymous map callbacks reach private members.
     */
    public static final void setMap(SelectMapsActivity activity, GoogleMap map) {
        activity.map = map;
    }

    public static final void showMarker(SelectMapsActivity activity, LatLng latLng) {
        activity.showMarker(latLng);
    }

    public static final void setInitialLocationSet(SelectMapsActivity activity, boolean initialLocationSet) {
        activity.initialLocationSet = initialLocationSet;
    }

    public static final boolean isInitialLocationSet(SelectMapsActivity activity) {
        return activity.initialLocationSet;
    }

    public static final void clearMap(SelectMapsActivity activity) {
        activity.clearMap();
    }


}
