/*
 * Lets the user choose morning and afternoon start and end times for one day with two
 * NumberPickers. Each chosen time is shown on its button and stored in a Workload as milliseconds
 * since midnight. onCreate reads the day number and day name from the launching intent, then
 * setupListeners wires the buttons. A time button opens the picker panel, sets the hour range for
 * its period and records itself as selectedButton. ok formats the pick onto that button, stores it
 * in the workload, closes the panel and decides whether add is shown. add returns the workload and
 * day to the caller with RESULT_OK.
 */
package br.com.garreza.a4one.beauty.controller.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.NumberPicker;

import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.models.Workload;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.CustomViewPropertiesKt;

public final class HourActivity extends AppCompatActivity {

    // Button whose time is currently being edited with the pickers
    private AppCompatButton selectedButton;
    /**
     * Holds the four times. It is created empty in the constructor so the ok handler can set its
     * fields directly, and add sends it back whole under the "workload" key.
     */
    private Workload workload;
    /**
     * Read from the "day" extra in onCreate and sent back unchanged under the same key. If that
     * extra is absent, Bundle.getInt yields 0.
     */
    private Integer day;

    /**
     * Maps view ids to views for findCachedViewById. It is created on the first lookup, not here.
     */
    private HashMap viewCache;

    public HourActivity() {
        this.workload = new Workload();
    }

    /**
     * These static accessors take the activity as an argument. The anonymous click listeners reach
     * workload, day and selectedButton through them.
     */
    public static final Workload getWorkload(HourActivity hourActivity) {
        return hourActivity.workload;
    }

    public static final void setSelectedButton(HourActivity hourActivity, AppCompatButton btn) {
        hourActivity.selectedButton = btn;
    }

    public static final Integer getDay(HourActivity hourActivity) {
        return hourActivity.day;
    }

    public static final AppCompatButton getSelectedButton(HourActivity hourActivity) {
        return hourActivity.selectedButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hour);

        // The day must be stored before any click can happen, because add returns it.
        this.day = getIntent().getExtras().getInt("day");

        // The day name is shown exactly as the caller sent it in the "dayName" extra.
        AppCompatTextView dayName = (AppCompatTextView) findCachedViewById(R.id.day_name);
        dayName.setText(getIntent().getExtras().getString("dayName"));

        setupListeners();
    }

    private final void setupListeners() {
        // add puts the workload and day into a result intent. setResult must come before finish so
        // the caller receives RESULT_OK with that data.
        findCachedViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("workload", workload);
                intent.putExtra("day", day);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Finishing without setResult gives the caller the default RESULT_CANCELED and no
        // workload.
        findCachedViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        // Editing a morning time shows the picker panel and hides the afternoon section. The hour
        // picker is limited to 0–12 and the minute picker to 0–59.
        findCachedViewById(R.id.morning_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                findCachedViewById(R.id.pick_container).setVisibility(View.VISIBLE);
                findCachedViewById(R.id.afternoon).setVisibility(View.GONE);
                ((NumberPicker) findCachedViewById(R.id.hours)).setMinValue(0);
                ((NumberPicker) findCachedViewById(R.id.hours)).setMaxValue(12);
                ((NumberPicker) findCachedViewById(R.id.minutes)).setMinValue(0);
                ((NumberPicker) findCachedViewById(R.id.minutes)).setMaxValue(59);
                // A button still labelled "ADICIONAR" has no time yet, so the pickers start at 0 :
                // 00. A button that already shows a time keeps the values the pickers last held.
                if (((AppCompatButton) findCachedViewById(R.id.morning_start)).getText().equals("ADICIONAR")) {
                    ((NumberPicker) findCachedViewById(R.id.hours)).setValue(0);
                    ((NumberPicker) findCachedViewById(R.id.minutes)).setValue(0);
                }
                // Recording the button is what tells ok which workload field to fill. The next
                // time button tapped replaces it.
                HourActivity.setSelectedButton(HourActivity.this, (AppCompatButton) findCachedViewById(R.id.morning_start));
            }
        });
        // Same setup as morning_start, but for the morning end. ok enables this button and
        // recolours it once a morning start has been confirmed.
        findCachedViewById(R.id.morning_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                findCachedViewById(R.id.pick_container).setVisibility(View.VISIBLE);
                findCachedViewById(R.id.afternoon).setVisibility(View.GONE);
                ((NumberPicker) findCachedViewById(R.id.hours)).setMinValue(0);
                ((NumberPicker) findCachedViewById(R.id.hours)).setMaxValue(12);
                ((NumberPicker) findCachedViewById(R.id.minutes)).setMinValue(0);
                ((NumberPicker) findCachedViewById(R.id.minutes)).setMaxValue(59);
                if (((AppCompatButton) findCachedViewById(R.id.morning_end)).getText().equals("ADICIONAR")) {
                    ((NumberPicker) findCachedViewById(R.id.hours)).setValue(0);
                    ((NumberPicker) findCachedViewById(R.id.minutes)).setValue(0);
                }
                HourActivity.setSelectedButton(HourActivity.this, (AppCompatButton) findCachedViewById(R.id.morning_end));
            }
        });
        // Editing an afternoon time hides the morning section instead. The hour picker's range
        // moves to 12–24.
        findCachedViewById(R.id.afternoon_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                findCachedViewById(R.id.pick_container).setVisibility(View.VISIBLE);
                findCachedViewById(R.id.morning).setVisibility(View.GONE);
                ((NumberPicker) findCachedViewById(R.id.hours)).setMinValue(12);
                ((NumberPicker) findCachedViewById(R.id.hours)).setMaxValue(24);
                ((NumberPicker) findCachedViewById(R.id.minutes)).setMinValue(0);
                ((NumberPicker) findCachedViewById(R.id.minutes)).setMaxValue(59);
                // This applies the same "ADICIONAR" check as the morning buttons to this button.
                if (((AppCompatButton) findCachedViewById(R.id.afternoon_start)).getText().equals("ADICIONAR")) {
                    ((NumberPicker) findCachedViewById(R.id.hours)).setValue(0);
                    ((NumberPicker) findCachedViewById(R.id.minutes)).setValue(0);
                }
                // From here on, ok writes the afternoon start.
                HourActivity.setSelectedButton(HourActivity.this, (AppCompatButton) findCachedViewById(R.id.afternoon_start));
            }
        });
        // Same setup as afternoon_start, but for the afternoon end. ok enables this button after
        // an afternoon start has been confirmed.
        findCachedViewById(R.id.afternoon_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                findCachedViewById(R.id.pick_container).setVisibility(View.VISIBLE);
                findCachedViewById(R.id.morning).setVisibility(View.GONE);
                ((NumberPicker) findCachedViewById(R.id.hours)).setMinValue(12);
                ((NumberPicker) findCachedViewById(R.id.hours)).setMaxValue(24);
                ((NumberPicker) findCachedViewById(R.id.minutes)).setMinValue(0);
                ((NumberPicker) findCachedViewById(R.id.minutes)).setMaxValue(59);
                if (((AppCompatButton) findCachedViewById(R.id.afternoon_end)).getText().equals("ADICIONAR")) {
                    ((NumberPicker) findCachedViewById(R.id.hours)).setValue(0);
                    ((NumberPicker) findCachedViewById(R.id.minutes)).setValue(0);
                }
                HourActivity.setSelectedButton(HourActivity.this, (AppCompatButton) findCachedViewById(R.id.afternoon_end));
            }
        });
        // If no time button was tapped, selectedButton is null. ok then changes no label or
        // workload field, but it still closes the panel and re-checks add.
        findCachedViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppCompatButton button = HourActivity.getSelectedButton(HourActivity.this);
                if (button != null) {
                    // The four branches pad a single-digit hour or minute with a leading "0". For
                    // example, 8 and 5 give "08 : 05", and 8 and 30 give "08 : 30".
                    if (((NumberPicker) findCachedViewById(R.id.hours)).getValue() < 10) {
                        if (((NumberPicker) findCachedViewById(R.id.minutes)).getValue() < 10) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("0");
                            sb.append(((NumberPicker) findCachedViewById(R.id.hours)).getValue());
                            sb.append(" : 0");
                            sb.append(((NumberPicker) findCachedViewById(R.id.minutes)).getValue());
                            button.setText(sb.toString());
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append("0");
                            sb.append(((NumberPicker) findCachedViewById(R.id.hours)).getValue());
                            sb.append(" : ");
                            sb.append(((NumberPicker) findCachedViewById(R.id.minutes)).getValue());
                            button.setText(sb.toString());
                        }
                    } else if (((NumberPicker) findCachedViewById(R.id.minutes)).getValue() < 10) {
                        // A two-digit hour with a single-digit minute: 13 and 7 give "13 : 07".
                        StringBuilder sb = new StringBuilder();
                        sb.append(((NumberPicker) findCachedViewById(R.id.hours)).getValue());
                        sb.append(" : 0");
                        sb.append(((NumberPicker) findCachedViewById(R.id.minutes)).getValue());
                        button.setText(sb.toString());
                    } else {
                        // Neither part needs padding: 18 and 45 give "18 : 45".
                        StringBuilder sb = new StringBuilder();
                        sb.append(((NumberPicker) findCachedViewById(R.id.hours)).getValue());
                        sb.append(" : ");
                        sb.append(((NumberPicker) findCachedViewById(R.id.minutes)).getValue());
                        button.setText(sb.toString());
                    }
                    // Times are stored as milliseconds since midnight
                    if (Intrinsics.areEqual(button, findCachedViewById(R.id.morning_start))) {
                        // Confirming the morning start is what makes the morning end button usable
                        // and gives it the colorAccent text colour.
                        findCachedViewById(R.id.morning_end).setEnabled(true);
                        CustomViewPropertiesKt.setTextColorResource((AppCompatButton) findCachedViewById(R.id.morning_end), R.color.colorAccent);
                        // For example, 8:30 gives 8*3600000 + 30*60000 = 30,600,000 ms. The
                        // product is computed in int, and the largest pick (24 h 59 min, under
                        // 90,000,000) fits before the cast to long.
                        HourActivity.getWorkload(HourActivity.this).setMorningStart((long) (((NumberPicker) findCachedViewById(R.id.hours)).getValue() * 3600000 + ((NumberPicker) findCachedViewById(R.id.minutes)).getValue() * 60000));
                    } else if (Intrinsics.areEqual(button, findCachedViewById(R.id.morning_end))) {
                        // This uses the same formula as the start. For example, 12:00 gives
                        // 12*3600000 = 43,200,000 ms.
                        HourActivity.getWorkload(HourActivity.this).setMorningEnd((long) (((NumberPicker) findCachedViewById(R.id.hours)).getValue() * 3600000 + ((NumberPicker) findCachedViewById(R.id.minutes)).getValue() * 60000));
                    } else if (Intrinsics.areEqual(button, findCachedViewById(R.id.afternoon_start))) {
                        // Confirming the afternoon start enables and recolours the afternoon end
                        // button, just as for the morning.
                        findCachedViewById(R.id.afternoon_end).setEnabled(true);
                        CustomViewPropertiesKt.setTextColorResource((AppCompatButton) findCachedViewById(R.id.afternoon_end), R.color.colorAccent);
                        // For example, 13:15 gives 46,800,000 + 900,000 = 47,700,000 ms.
                        HourActivity.getWorkload(HourActivity.this).setAfternoonStart((long) (((NumberPicker) findCachedViewById(R.id.hours)).getValue() * 3600000 + ((NumberPicker) findCachedViewById(R.id.minutes)).getValue() * 60000));
                    } else if (Intrinsics.areEqual(button, findCachedViewById(R.id.afternoon_end))) {
                        // The afternoon end closes the chain. No other button depends on it being
                        // set.
                        HourActivity.getWorkload(HourActivity.this).setAfternoonEnd((long) (((NumberPicker) findCachedViewById(R.id.hours)).getValue() * 3600000 + ((NumberPicker) findCachedViewById(R.id.minutes)).getValue() * 60000));
                    }
                }
                // Closing the panel shows both sections again, whichever one the time button hid.
                findCachedViewById(R.id.pick_container).setVisibility(View.GONE);
                findCachedViewById(R.id.afternoon).setVisibility(View.VISIBLE);
                findCachedViewById(R.id.morning).setVisibility(View.VISIBLE);
                // The afternoon check below sets the add button's visibility in every branch, so
                // its result stands, but it runs only while the morning check shows the button.
                if (HourActivity.getWorkload(HourActivity.this).getMorningStart() != null && HourActivity.getWorkload(HourActivity.this).getMorningEnd() != null) {
                    findCachedViewById(R.id.add).setVisibility(View.VISIBLE);
                } else if (HourActivity.getWorkload(HourActivity.this).getMorningStart() == null && HourActivity.getWorkload(HourActivity.this).getMorningEnd() == null && HourActivity.getWorkload(HourActivity.this).getAfternoonEnd() != null) {
                    findCachedViewById(R.id.add).setVisibility(View.VISIBLE);
                } else {
                    findCachedViewById(R.id.add).setVisibility(View.GONE);
                }
                // What the morning check hid stays hidden, whatever the afternoon holds.
                if (findCachedViewById(R.id.add).getVisibility() == View.GONE) {
                    return;
                }
                // The afternoon check passes when both afternoon times are set, or when neither is
                // set and a morning end exists. With 8:00–12:00 and no afternoon, add shows.
                // Adding only an afternoon start hides it again.
                if (HourActivity.getWorkload(HourActivity.this).getAfternoonStart() != null && HourActivity.getWorkload(HourActivity.this).getAfternoonEnd() != null) {
                    findCachedViewById(R.id.add).setVisibility(View.VISIBLE);
                } else if (HourActivity.getWorkload(HourActivity.this).getAfternoonStart() == null && HourActivity.getWorkload(HourActivity.this).getAfternoonEnd() == null && HourActivity.getWorkload(HourActivity.this).getMorningEnd() != null) {
                    findCachedViewById(R.id.add).setVisibility(View.VISIBLE);
                } else {
                    findCachedViewById(R.id.add).setVisibility(View.GONE);
                }
            }
        });
    }

    // Looks up a view by id once and caches it
    public View findCachedViewById(int id) {
        // Ids are boxed to Integer keys. If findViewById returns null, that null is stored, and
        // because get then returns null the lookup is simply repeated on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
