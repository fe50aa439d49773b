package br.com.garreza.a4one.beauty.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import br.com.garreza.a4one.beauty.R;
import android.support.v7.app.AppCompatActivity;

/**
 * Screen with a button that opens this app's page in the Play Store
 */
public final class VersionActivity
        extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ================================================ View ===========================================

        setContentView(R.layout.activity_version);

        findCachedViewById(R.id.playstore).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                try {
                    // The market: scheme needs a store app to handle it. Without one,
                    // startActivity throws ActivityNotFoundException and the catch opens the https
                    // page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No Play Store app installed: open the store page in the browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

            }
        });
    }

    // Looks up a view by id once and caches it
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A missing view is cached as null, which looks the same as a miss, so an id with no view
        // is looked up again on every call.
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Created on the first lookup and keyed by view id.
     */
    private HashMap viewCache;
}
