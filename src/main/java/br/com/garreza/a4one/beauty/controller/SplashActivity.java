/*
 * Startup gate that decides which screen comes next. It first requires automatic time and a
 * specific raw timezone offset, and otherwise sends the user to TimeZoneActivity. It then reads
 * the app/android record once from the Realtime Database. A forced update with a version mismatch
 * opens VersionActivity, maintenance opens MaintenanceActivity, and otherwise routeByAuthState
 * runs after one second. That route sends signed-out users to login, and passes signed-in users
 * through querySaloonsByUid and then queryClientsByUid, which store the user type in preferences
 * before opening the matching main screen.
 */
package br.com.garreza.a4one.beauty.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.controller.client.MainClientActivity;
import br.com.garreza.a4one.beauty.controller.user.MainSaloonActivity;
import br.com.garreza.a4one.beauty.models.Android;
import br.com.garreza.a4one.beauty.models.Client;
import br.com.garreza.a4one.beauty.models.Saloon;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

import com.google.firebase.auth.FirebaseUser;
import android.support.v7.app.AppCompatActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import unnamed.PreferencesHelper;
import com.google.firebase.database.DataSnapshot;
import kotlin.text.StringsKt;
import com.google.firebase.database.ValueEventListener;

public final class SplashActivity extends AppCompatActivity {
    /**
     * Obtained once when the activity is built and read only by routeByAuthState.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Context context = this;
        // Both time checks must pass before the database is touched, and either failure leads to
        // the same TimeZoneActivity.
        if(isAutoTimeEnabled(context)) {
            // Only a raw offset of UTC-03:00 is accepted
            if (TimeZone.getDefault().getRawOffset() != -10800000) {
                Intent intent = new Intent(context, TimeZoneActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Status bar styling applies only from API 23, where the light status bar flag
                // exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    this.getWindow().setStatusBarColor(Color.BLACK);
                }

                ValueEventListener listener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The record may be missing. appRecord is then null and both flags count as
                        // off.
                        Android appRecord = dataSnapshot.getValue(Android.class);
                        Integer force;
                        if (appRecord != null) {
                            force = appRecord.getForce();
                        } else {
                            force = null;
                        }

                        // A missing value and any value other than 1 both mean no forced update.
                        // For example, force 0 skips the version check entirely.
                        boolean forceUpdate = force != null && force == 1;
                        Integer inMaintenance;
                        Handler handler;
                        if (forceUpdate) {
                            String installedVersion;
                            try {
                                installedVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                throw new RuntimeException(e);
                            }
                            // Case-sensitive match of the stored version against the installed
                            // versionName. Stored "1.2" with installed "1.2" proceeds after one
                            // second, while installed "1.3" opens VersionActivity. appRecord
                            // cannot be null here because forceUpdate requires it.
                            if (StringsKt.equals(appRecord.getVersion(), installedVersion, false)) {
                                handler = new Handler();
                                Runnable task = new Runnable() {
                                    @Override
                                    public final void run() {
                                        routeByAuthState();
                                    }
                                };
                                // The one-second delay keeps the splash visible. The Handler posts
                                // to the looper of the thread running this callback.
                                handler.postDelayed(task, 1000);
                            } else {
                                Intent intent = new Intent(SplashActivity.this, VersionActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            // The maintenance flag is consulted only when no forced update
                            // applies. A record with force 1 and in_maintenance 1 is therefore
                            // handled by the version check alone.
                            if (appRecord != null) {
                                inMaintenance = appRecord.getIn_maintenance();
                            } else {
                                inMaintenance = null;
                            }

                            if (inMaintenance != null && inMaintenance == 1) {
                                Intent intent = new Intent(SplashActivity.this, MaintenanceActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                handler = new Handler();
                                Runnable task = new Runnable() {
                                    @Override
                                    public final void run() {
                                        routeByAuthState();
                                    }
                                };
                                handler.postDelayed(task, 1000);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w("VERSION", "loadPost:onCancelled", databaseError.toException());
                    }
                };
                // This is a single-value read: the listener fires once and is not kept for later
                // changes to the record.
                DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("app").child("android");
                reference.addListenerForSingleValueEvent(listener);
            }
        } else {
            Intent intent = new Intent(context, TimeZoneActivity.class);
            startActivity(intent);
            finish();
        }

    }

    public final boolean isAutoTimeEnabled(Context context) {
        // A missing setting reads as 0, and only the value 1 counts as enabled.
        int autoTime = Settings.System.getInt(context.getContentResolver(), "auto_time", 0);
        return autoTime == 1;
    }

    private final void openLoginScreen() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        this.startActivity(loginIntent);
        this.finish();
    }

    private final void openClientMain() {
        Intent intent = new Intent(this, MainClientActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    private final void openSaloonMain(String saloonUid) {
        Intent intent = new Intent(this, MainSaloonActivity.class);
        // The saloon's database key is handed to the next screen as the saloon_uid extra.
        intent.putExtra("saloon_uid", saloonUid);
        this.startActivity(intent);
        this.finish();
    }

    private final void routeByAuthState() {
        // Called only from the delayed tasks that run once the app record checks have passed.
        FirebaseUser currentUser = this.auth.getCurrentUser();
        if(currentUser != null) {
            String uid = currentUser.getUid();
            this.querySaloonsByUid(uid);
        } else {
            this.openLoginScreen();
        }

    }

    // Users who administer or work at a saloon go to the saloon screen
    private final void querySaloonsByUid(final String uid) {
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Saloons are scanned in database order. The first one where uid is the admin or
                // is listed among the employees wins, and the rest are not checked.
                Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();

                while(iterator.hasNext()) {
                    DataSnapshot child = iterator.next();
                    Saloon saloon = child.getValue(Saloon.class);
                    if(saloon != null) {
                        if(StringsKt.equals(saloon.getAdmin(), uid, false)) {
                            // The user type is saved before the screen opens, so later screens
                            // such as MaintenanceActivity can read it.
                            PreferencesHelper.Companion.putInt(SplashActivity.this, PreferencesHelper.Companion.getUserTypeKey(), PreferencesHelper.Companion.getSaloonUserType());
                            openSaloonMain(child.getKey());
                            return;
                        }

                        ArrayList<String> employees = saloon.getEmployees();
                        if(employees != null && employees.contains(uid)) {
                            PreferencesHelper.Companion.putInt(SplashActivity.this, PreferencesHelper.Companion.getUserTypeKey(), PreferencesHelper.Companion.getSaloonUserType());
                            openSaloonMain(child.getKey());
                            return;
                        }
                    }
                }

                // Reached only when no saloon matched, so saloon membership takes precedence over
                // a client record.
                queryClientsByUid(uid);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
            }

        };
        FirebaseDatabase.getInstance().getReference().child("saloons").addListenerForSingleValueEvent(listener);
    }

    /**
     * Matches a client by child key, meaning a client record stored under the user's uid.
     */
    private final void queryClientsByUid(final String uid) {
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();

                while(iterator.hasNext()) {
                    DataSnapshot child = iterator.next();
                    Client client = child.getValue(Client.class);

                    // The key is compared case-sensitively. A record that does not map to Client
                    // is skipped even when its key matches.
                    if(client != null && StringsKt.equals(child.getKey(), uid, false)) {
                        PreferencesHelper.Companion.putInt(SplashActivity.this, PreferencesHelper.Companion.getUserTypeKey(), PreferencesHelper.Companion.getClientUserType());
                        openClientMain();
                        return;
                    }
                }

                // With neither a saloon nor a client record, the user is sent to login with the
                // uid attached.
                openLoginForUser(uid);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
            }
        };
        FirebaseDatabase.getInstance().getReference().child("clients").addListenerForSingleValueEvent(listener);
    }

    /**
     * Opens login with the uid as the user_uid extra, then finishes the splash.
     */
    private void openLoginForUser(String uid) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("user_uid", uid);
        startActivity(intent);
        finish();
    }
}
