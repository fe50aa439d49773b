package br.com.garreza.a4one.beauty.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;

import br.com.garreza.a4one.beauty.controller.client.RegisterActivity;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;
import br.com.garreza.a4one.beauty.R;

/**
 * Offers client registration inside the app or the saloon option on the web.
 */
public final class SelectActivity extends AppCompatActivity {
    private HashMap views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        ((LinearLayout)this.findCachedView(R.id.client_register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // This screen stays on the back stack beneath registration.
                Intent intent = new Intent((Context)SelectActivity.this, RegisterActivity.class);
                SelectActivity.this.startActivity(intent);
            }
        });
        ((LinearLayout)this.findCachedView(R.id.client_saloon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Leaves the app through a VIEW intent. startActivity throws
                // ActivityNotFoundException when no app can handle it.
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://payments.example/pagamento-promocional/"));
                SelectActivity.this.startActivity(browserIntent);
            }
        });
        ((AppCompatImageView)this.findCachedView(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SelectActivity.this.finish();
            }
        });
    }

    // Looks a view up once and caches it by id.
    public View findCachedView(int id) {
        // The map is created on the first lookup.
        if (this.views == null) {
            this.views = new HashMap();
        }

        View view = (View)this.views.get(id);
        // A null result is stored and treated as a miss next time.
        if (view == null) {
            view = this.findViewById(id);
            this.views.put(id, view);
        }

        return view;
    }
}
