/*
 * Shows the outcome of a booking, with a title and message chosen from an integer status extra,
 * and closes itself when the back view is clicked.
 */
package br.com.garreza.a4one.beauty.controller.client;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;
import br.com.garreza.a4one.beauty.R;
import unnamed.ScheduleStatus;

public final class SuccessActivity
        extends AppCompatActivity {

    private HashMap viewCache;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        // The text is replaced only for the scheduled and pending values of ScheduleStatus; a
        // missing extra or any other value keeps the layout's text.
        if (getIntent().hasExtra("status")) {
            int status = getIntent().getExtras().getInt("status");
            if (status == ScheduleStatus.Companion.getScheduled()) {
                ((AppCompatTextView) findCachedViewById(R.id.title_status))
                        .setText("HORÁRIO AGENDADO");
                ((AppCompatTextView) findCachedViewById(R.id.message_status))
                        .setText("Já está tudo certo, agora é só aguardar.");
            } else if (status == ScheduleStatus.Companion.getPending()) {
                ((AppCompatTextView) findCachedViewById(R.id.title_status))
                        .setText("HORÁRIO PENDENTE");
                ((AppCompatTextView) findCachedViewById(R.id.message_status))
                        .setText("Aguarde a confirmação do profissional.");
            }
        }
        setupBackButton();
    }

    private void setupBackButton() {
        findCachedViewById(R.id.back)
                .setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // finish closes only this screen and returns to the activity below it in
                        // the back stack.
                        finish();
                    }
                });
    }

    /**
     * Caches each lookup by id in viewCache, which is created on first use; a null result is
     * looked up again next time.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
