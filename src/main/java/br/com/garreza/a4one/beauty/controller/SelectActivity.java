/*
 * Lets a new user pick how to register. A client goes through RegisterActivity, while a saloon is
 * sent to a web page opened by whatever app handles ACTION_VIEW for the link. The back button
 * finishes this screen and returns to the one that started it.
 */
package br.com.garreza.a4one.beauty.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import br.com.garreza.a4one.beauty.controller.client.RegisterActivity;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;
import br.com.garreza.a4one.beauty.R;

public final class SelectActivity extends AppCompatActivity {
    /**
     * Map from view id to View, filled lazily by findCachedViewById.
     */
    private HashMap views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        this.findCachedViewById(R.id.client_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(SelectActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        this.findCachedViewById(R.id.client_saloon).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://payments.example/pagamento-promocional/"));
                // This screen is not finished after the browser starts, so returning from it lands
                // back on this choice.
                startActivity(browserIntent);
            }
        });
        this.findCachedViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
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
