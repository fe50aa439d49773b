/*
 * Entry menu for signed-out users. One button opens EnterActivity and the other opens
 * SelectActivity to choose an account type. Neither click finishes this screen, so pressing back
 * returns here.
 */
package br.com.garreza.a4one.beauty.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;
import br.com.garreza.a4one.beauty.R;

public final class LoginActivity extends AppCompatActivity {
    /**
     * Map from view id to View, filled lazily by findCachedViewById.
     */
    private HashMap views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_menu);
        setupListeners();
    }

    private final void setupListeners() {
        this.findCachedViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, EnterActivity.class);
                startActivity(intent);
            }
        });
        this.findCachedViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, SelectActivity.class);
                startActivity(intent);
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
