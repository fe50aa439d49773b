package br.com.garreza.a4one.beauty.controller.user;

import br.com.garreza.a4one.beauty.models.Schedule;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Orders schedules by their time through Intrinsics.compare. Both arguments must be Schedule instances with a
 * non-null time, or the cast or the unboxing throws.
 */
public final class ScheduleComparator implements Comparator {

    ScheduleComparator() {
    }

    public int compareSchedules(Schedule schedule1, Schedule schedule2) {
        long firstTime = schedule1.getTime();
        long secondTime = schedule2.getTime();

        return Intrinsics.compare(firstTime, secondTime);
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareSchedules((Schedule)first, (Schedule)second);
    }
}
