package br.com.garreza.a4one.beauty.controller.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CalendarView
import br.com.garreza.a4one.beauty.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_calendar.*
import android.support.v7.app.AppCompatActivity

class CalendarActivity : AppCompatActivity() {

    private var selectedDate: Date? = null
    private var selectedName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_calendar)

        val extras = intent.extras
        extras?.let {
            // Bundle.getLong returns 0 when "date" is absent, so the calendar then opens at the
            // epoch.
            val date = extras.getLong("date")
            calendar.setDate(date, false, false)
        }

        back.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        // CalendarView reports month zero-based, so the string below adds 1 before it is parsed
        // with "yyyy-M-d".
        val onDateChange = CalendarView.OnDateChangeListener { _, year, month, dayOfMonth ->
            val dateString = String.format("%d-%d-%d", year, month + 1, dayOfMonth)
            selectedDate = SimpleDateFormat("yyyy-M-d", Locale("pt", "PT")).parse(dateString)
            selectedName = SimpleDateFormat("EEEE", Locale("pt", "PT")).format(selectedDate)
            selectedName?.let {
                // Capitalize the weekday name and append the full date
                val name = "${it[0].toUpperCase()}${it.substring(1, it.length)}"
                // The returned name reads as the capitalised weekday, then "dia" and the date as
                // dd/MM/yyyy.
                selectedName = "$name, dia ${SimpleDateFormat("dd/MM/yyyy", Locale("pt", "PT"))
                        .format(selectedDate)}"
            }
        }
        calendar.setOnDateChangeListener(onDateChange)
        // A preset date counts as picked, so OK returns the day shown without another tap.
        extras?.let {
            val preset = Calendar.getInstance().apply { timeInMillis = calendar.date }
            onDateChange.onSelectedDayChange(calendar, preset.get(Calendar.YEAR), preset.get(Calendar.MONTH), preset.get(Calendar.DAY_OF_MONTH))
        }

        ok.setOnClickListener {
            // OK does nothing until a day has been picked, so the preset date from the intent is
            // taken as picked above.
            selectedDate?.let {
                selectedName?.let {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("date", selectedDate?.time)
                        putExtra("name", selectedName)
                    })
                    finish()
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                }
            }
        }

    }
}
