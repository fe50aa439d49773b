/*
 * Confirmation screen shown after an employee has been added. Its single login button opens
 * LoginActivity and finishes this screen, so pressing back from login does not return here.
 */
package br.com.garreza.a4one.beauty.controller.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.controller.LoginActivity;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;

public final class FinishActivity extends AppCompatActivity {
    private HashMap viewCache;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        setupLoginButton();
    }

    private final void setupLoginButton() {
        findCachedViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(FinishActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * Caches views by id after the first findViewById; an id that is not found stays uncached and
     * is searched again on each call.
     */
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    
}
