/*
 * Closing screen whose one button opens LoginActivity and then calls finishAffinity. That call
 * finishes this screen together with the activities below it in the task that share its affinity,
 * so the earlier flow cannot be reached with back.
 */
package br.com.garreza.a4one.beauty.controller.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.controller.LoginActivity;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;

public final class FinishPlanActivity extends AppCompatActivity {
    private HashMap viewCache;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_plan);
        setupCloseButton();
    }

    private void setupCloseButton() {
        ((AppCompatButton)findCachedViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(FinishPlanActivity.this, LoginActivity.class);
                FinishPlanActivity.this.startActivity(intent);
                // The login screen is started before finishAffinity runs, so it is not among the
                // activities cleared.
                finishAffinity();
            }
        });
    }

    /**
     * Lazily built id-to-view cache; a view that is not found is stored as null and searched again
     * next time.
     */
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = (View)this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    
}
