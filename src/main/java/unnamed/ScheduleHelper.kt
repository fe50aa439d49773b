/*
 * Provides scheduling utilities: conversion between "HH:mm" strings and minute counts, midnight
 * dates, Anko alerts, Glide loading of service photos, and the search for free booking slots.
 * getAvailableSlots is the main path. It keeps the day's confirmed or pending schedules and adds
 * synthetic busy entries for the hours outside the Workload that getDayName selects for that
 * weekday. It then sorts them, turns each gap of at least step milliseconds into step-long slots,
 * and drops slots that start within thirty minutes of now. The object holds no mutable state, so
 * its calls need no particular order.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import br.com.garreza.a4one.beauty.R
import br.com.garreza.a4one.beauty.models.Schedule
import br.com.garreza.a4one.beauty.models.Service
import br.com.garreza.a4one.beauty.models.Workload
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import org.jetbrains.anko.alert
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.floor

object ScheduleHelper {

    private val DEFAULT_PHOTO_URL = "android.resource://br.com.garreza.a4one.beauty/drawable/default_saloon"
    /**
     * Length of a day in milliseconds; end-of-day blocks run from a closing offset up to this
     * value past the calendar's instant.
     */
    private const val MILLIS_PER_DAY = 86400000

    /**
     * Parses "HH:mm" into minutes since midnight, e.g. "09:30" gives 9 * 60 + 30 = 570; any part
     * after a second colon is ignored, and input without a colon throws because parts[1] does not
     * exist.
     */
    fun timeToMinutes(time: String): Int {
        val parts = time.split(":")
        return TimeUnit.HOURS.toMinutes(parts[0].toLong()).toInt() + parts[1].toInt()
    }

    /**
     * Inverse of timeToMinutes: 570 gives 9 hours and 570 - 540 = 30 minutes, so "09:30"; hours
     * are not wrapped, so 1500 becomes "25:00".
     */
    fun minutesToTime(totalMinutes: Int): String {
        val hours = TimeUnit.MINUTES.toHours(totalMinutes.toLong())
        val minutes = totalMinutes - (60 * hours)

        return String.format("%02d:%02d", hours, minutes)
    }

    /**
     * Returns the text before the first space, e.g. "Hair cut" gives "Hair"; a leading space or
     * empty input yields an empty string.
     */
    fun firstWord(name: String): String {
        return name.split(" ")[0]
    }

    /**
     * Returns the start of the given day in the default time zone, with hour, minute, second and
     * millisecond cleared so that two dates built for the same day compare equal.
     */
    @Suppress("MemberVisibilityCanPrivate")
    fun buildDate(year: Int, month: Int, day: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month) // calendar months start with 0
        calendar.set(Calendar.DAY_OF_MONTH, day)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.time
    }

    // Alerts

    @Suppress("MemberVisibilityCanPrivate")
    fun showAlert(context: Context?, message: String) {
        // A null context skips the alert entirely; ConfigureButtonsAction serves as the builder's
        // init and adds the yes button.
        context?.alert(message, init = ConfigureButtonsAction)?.show()
    }

    /**
     * Shows an alert with the alert_settings layout as its custom view and returns the shown
     * dialog, or null when context is null.
     */
    fun buildDialog(context: Context?, title: String, message: String): DialogInterface? {
        return context?.alert {
            this.title = title
            this.message = message
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            customView = layoutInflater.inflate(R.layout.alert_settings, null)
        }?.show()
    }

    fun loadServiceImage(context: Context?, service: Service, image: AppCompatImageView) {

        // Crops to fill the view first, then rounds all corners with radius 18 and margin 0; the
        // URL load and the drawable fallback share it.
        val transformation = MultiTransformation(CenterCrop(), RoundedCornersTransformation(18, 0, RoundedCornersTransformation.CornerType.ALL))

        if (context != null) {
            val photoUrl = service.photo_url
            // The drawable fallback runs when photo_url is null or when the Glide into call
            // returns null.
            if (photoUrl == null
                    || Glide.with(context)
                            .load(photoUrl)
                            .apply(RequestOptions.bitmapTransform(transformation))
                            .into(image) == null) {
                // Fall back to a bundled drawable named after the photo file, without its extension
                service.photo?.let {
                    // Drops the last four characters, e.g. "Salon.png" becomes "salon" in the
                    // default locale, and looks that name up as a drawable in this package; an
                    // unknown name makes getIdentifier return 0.
                    Glide.with(context)
                            .load(context.resources.getIdentifier(it.substring(0, it.length - 4).lowercase(Locale.getDefault()), "drawable", context.packageName))
                            .apply(RequestOptions.bitmapTransform(transformation))
                            .into(image)
                }
            }
        }
    }

    val defaultPhotoUrl: String
        get() = DEFAULT_PHOTO_URL

    /**
     * Returns free step-long slots for the calendar's date; step and the Workload offsets are
     * milliseconds, the offsets are counted from the calendar's own instant, and open is keyed by
     * the lowercase English names from getDayName.
     */
    fun getAvailableSlots(calendar: Calendar, schedules: ArrayList<Schedule>, open: HashMap<String, Workload>, step: Long): ArrayList<Schedule> {

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val existing = ArrayList<Schedule>()
        val available = ArrayList<Schedule>()
        val slots = ArrayList<Schedule>()
        val result = ArrayList<Schedule>()

        schedules.forEach {
            if (it.time != null) {

                val time = it.time!!;

                val scheduleCalendar = Calendar.getInstance()
                scheduleCalendar.time = Date(time)
                val scheduleYear = scheduleCalendar.get(Calendar.YEAR)
                val scheduleMonth = scheduleCalendar.get(Calendar.MONTH)
                val scheduleDay = scheduleCalendar.get(Calendar.DAY_OF_MONTH)

                // Only bookings on the same year, month and day in the default time zone that are
                // confirmed or pending occupy time; other bookings leave their period free.
                if (scheduleDay == day && scheduleMonth == month && scheduleYear == year && (it.status == ScheduleStatus.confirmed() || it.status == ScheduleStatus.pending())) {
                    existing.add(it)
                }
            }
        }

        val dayName = getDayName(calendar)

        // When open has no Workload for the day name, this block is skipped and the result stays
        // empty.
        open[dayName]?.let {

            // Block the time outside the working hours of the day
            if (it.morningStart != null) {

                val morningStart = it.morningStart!!.toLong()

                if (it.morningEnd != null) {

                    val s1 = Schedule()
                    s1.service = Service()
                    // Blocks from the calendar's instant up to morningStart, so nothing is offered
                    // before opening.
                    s1.time = calendar.time.time
                    s1.service!!.duration = morningStart

                    existing.add(s1)

                } else if (it.afternoonEnd != null) {

                    val afternoonEnd = it.afternoonEnd!!.toLong()

                    val s1 = Schedule()
                    s1.service = Service()
                    s1.time = calendar.time.time
                    s1.service!!.duration = morningStart

                    val s2 = Schedule()
                    s2.service = Service()
                    // Blocks from afternoonEnd to a full day after the calendar's instant; e.g.
                    // afternoonEnd 64,800,000 (18 hours) gives a duration of 86,400,000 -
                    // 64,800,000 = 21,600,000.
                    s2.time = calendar.time.time + afternoonEnd
                    s2.service!!.duration = MILLIS_PER_DAY - afternoonEnd

                    existing.add(s1)
                    existing.add(s2)

                }

            }

            if (it.afternoonStart != null) {

                val afternoonStart = it.afternoonStart!!.toLong()

                if (it.afternoonEnd != null) {

                    val afternoonEnd = it.afternoonEnd!!.toLong()

                    if (it.morningEnd != null) {

                        val morningEnd = it.morningEnd!!.toLong()

                        val s1 = Schedule()
                        s1.service = Service()
                        s1.time = calendar.time.time + morningEnd
                        // Blocks the break between morningEnd and afternoonStart, so no slot lands
                        // in it.
                        s1.service!!.duration = afternoonStart - morningEnd

                        existing.add(s1)

                    } else {

                        val s1 = Schedule()
                        s1.service = Service()
                        s1.time = afternoonStart + calendar.time.time
                        // A zero duration blocks nothing; the entry is a boundary at
                        // afternoonStart from which the next gap is measured.
                        s1.service!!.duration = 0

                        existing.add(s1)

                    }

                    val s2 = Schedule()
                    s2.service = Service()
                    s2.time = calendar.time.time + afternoonEnd
                    s2.service!!.duration = MILLIS_PER_DAY - afternoonEnd

                    existing.add(s2)

                } else {

                    if (it.morningEnd != null) {

                        val morningEnd = it.morningEnd!!.toLong()

                        val s2 = Schedule()
                        s2.service = Service()
                        s2.time = calendar.time.time + morningEnd
                        // Without afternoonEnd, morningEnd closes the day: everything from it to
                        // the end of the day is blocked.
                        s2.service!!.duration = MILLIS_PER_DAY - morningEnd

                        existing.add(s2)

                    }

                }

            } else if (it.morningEnd != null) {

                val morningEnd = it.morningEnd!!.toLong()

                val s2 = Schedule()
                s2.service = Service()
                s2.time = calendar.time.time + morningEnd
                // A zero-length boundary and an end-of-day block both start at morningEnd.
                s2.service!!.duration = 0
                existing.add(s2)

                val s3 = Schedule()
                s3.service = Service()
                s3.time = calendar.time.time + morningEnd
                s3.service!!.duration = MILLIS_PER_DAY - morningEnd
                existing.add(s3)

            }

            // Sort started
            existing.sort()

            // Gaps between the end of one busy period and the start of the next
            for (i in 1 until existing.size) {

                // Each gap runs from the end of entry i - 1 to the start of entry i, so this
                // relies on Schedule's natural order following time. Every entry needs a non-null
                // time, service and duration, or the !! throws. Overlapping entries give a
                // negative range, which fails the step test.
                val previousStart = existing[i - 1].time!!;
                val previousDuration = existing[i - 1].service!!.duration!!
                val previousEnd = previousStart + previousDuration

                val nextStart = existing[i].time!!;

                // Range
                val range = nextStart - previousEnd

                // Test range
                if (range >= step){

                    // Range found
                    val timeslot = Schedule()
                    timeslot.service = Service()
                    // The free period starts where the previous busy one ends and spans the whole
                    // gap; the loop below splits it into slots.
                    timeslot.time    = previousEnd
                    timeslot.service!!.duration = range

                    available.add(timeslot)

                }

            }

            // Process available

            for (item in available) {
                // Number of whole steps in the gap minus one: a 75-minute gap with a 30-minute
                // step gives floor(2.5) - 1 = 1, so slots start at offsets 0 and 30 minutes; a gap
                // of exactly one step gives a single slot.
                val lastStep : Int = floor(item.service!!.duration!!.toDouble() / step).toInt() - 1
                for (i in 0..lastStep) {
                    val timeslot = Schedule()
                    timeslot.service = Service()
                    timeslot.time    = item.time!! + (step * i);
                    timeslot.service!!.duration = step
                    slots.add(timeslot)
                }
            }


            // Sort available
            slots.sort();

            // Remove non allowed previous
            for (item in slots) {
                // Keeps only slots that start more than 30 minutes (1,800,000 ms) after the
                // current time, so near or past slots are never offered.
                if (item.time!! > Date().time + (30 * 60 * 1000)){
                    result.add(item);
                }
            }


        }

        return result

    }

    /**
     * Maps Calendar.DAY_OF_WEEK to the lowercase English key used to look up open; any other value
     * gives null.
     */
    fun getDayName(calendar: Calendar): String? {

        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY    -> "sunday"
            Calendar.MONDAY    -> "monday"
            Calendar.TUESDAY   -> "tuesday"
            Calendar.WEDNESDAY -> "wednesday"
            Calendar.THURSDAY  -> "thursday"
            Calendar.FRIDAY    -> "friday"
            Calendar.SATURDAY  -> "saturday"
            else -> null
        }

    }

}
