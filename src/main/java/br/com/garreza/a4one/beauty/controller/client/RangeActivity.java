/*
 * Lets the user pick a distance in kilometers on a seek bar and hands it back to the calling
 * activity. onCreate inflates the layout, and setupListeners registers this activity as the seek
 * bar's listener, so onProgressChanged keeps the label and the progress field in step. Only the OK
 * button calls setResult, with RESULT_OK and the progress under the "km" extra. The back arrow and
 * system back just finish with the same slide animation. Views are fetched through
 * findCachedViewById, which fills a map created on first use.
 */
package br.com.garreza.a4one.beauty.controller.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.SeekBar;

import br.com.garreza.a4one.beauty.R;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;

/**
 * Acts as its own seek bar listener; the touch start and stop callbacks are left empty.
 */
public final class RangeActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private HashMap viewCache;
    /**
     * OK returns this value unchanged if it is tapped before the seek bar reports any change, so
     * the result is then 50.
     */
    private int progress = 50;

    public static final int getProgress(RangeActivity activity) {
        return activity.progress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AppCompatTextView km = (AppCompatTextView) findCachedViewById(R.id.kilometer);
        km.setText(progress + " Km");

        // Kept for the OK handler: dragging to 12 shows "12 Km" and makes OK return 12.
        this.progress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range);
        setupListeners();
    }

    private final void setupListeners() {
        SeekBar seekBar = (SeekBar) findCachedViewById(R.id.distance);
        seekBar.setOnSeekBarChangeListener(this);

        AppCompatImageView back = (AppCompatImageView) findCachedViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_pop, R.anim.slide_out);
            }
        });
        AppCompatButton ok = (AppCompatButton) findCachedViewById(R.id.ok);
        // Returns the chosen distance (in km) to the caller
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent result = new Intent();
                result.putExtra("km", getProgress(RangeActivity.this));
                setResult(Activity.RESULT_OK, result);
                finish();
                overridePendingTransition(R.anim.slide_pop, R.anim.slide_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no "km" extra.
        finish();
        overridePendingTransition(R.anim.slide_pop, R.anim.slide_out);
    }

    // Looks up a view by id once and caches it
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id,
                    view);
        }

        return view;
    }
}
