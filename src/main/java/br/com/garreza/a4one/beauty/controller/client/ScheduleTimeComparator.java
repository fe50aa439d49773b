/*
 * Orders schedules by ascending time for sorting; a schedule with a null time makes compareByTime
 * throw a NullPointerException.
 */
package br.com.garreza.a4one.beauty.controller.client;

import br.com.garreza.a4one.beauty.models.Schedule;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Compares two schedules by their time.
 */
public final class ScheduleTimeComparator implements Comparator<Schedule> {

    ScheduleTimeComparator() {
    }

    @Override
    public int compare(Schedule first, Schedule second) {
        return compareByTime(first, second);
    }

    /**
     * Returns -1, 0 or 1 from comparing the two long values.
     */
    public int compareByTime(Schedule schedule1, Schedule schedule2) {
        Intrinsics.checkParameterIsNotNull(schedule1, "schedule1");
        Intrinsics.checkParameterIsNotNull(schedule2, "schedule2");
        Long time1 = schedule1.getTime();
        if (time1 == null) {
            Intrinsics.throwNpe();
        }
        long value1 = time1;
        Long time2 = schedule2.getTime();
        if (time2 == null) {
            Intrinsics.throwNpe();
        }
        return Intrinsics.compare(value1, time2);
    }
}
