/*
 * Holds the integer codes a booking's status can take, with static, instance and nested Companion
 * accessors that all return the same values. Waiting is 0, confirmed 1 and refused 2. The two
 * cancellation codes, 3 and 4, exist only as method results and have no named constant.
 */
package unnamed;

/**
 * Status codes of a booking, stored in schedules/<id>/status. A request accepted by the staff and
 * one confirmed automatically get the same code as a booking shown in the agenda and on the
 * success screen as scheduled. A booking made by the staff never sets a status, so the default is
 * that same code.
 */
public final class ScheduleStatus {
    public static final int WAITING = 0;
    public static final int CONFIRMED = 1;
    public static final int REFUSED = 2;
    /**
     * ACTIVE is the same value as CONFIRMED, so a check against either one matches 1.
     */
    public static final int ACTIVE = CONFIRMED;
    public static final ScheduleStatus INSTANCE = new ScheduleStatus();

    public static int pending() {
        return WAITING;
    }

    public static int confirmed() {
        return CONFIRMED;
    }

    /**
     * Returns 3, which no named constant holds. cancelledByEmployee below returns 4.
     */
    public static int cancelledByClient() {
        return 3;
    }

    public static int cancelledByEmployee() {
        return 4;
    }

    public int getPending() {
        return WAITING;
    }

    public int getAccepted() {
        return CONFIRMED;
    }

    public int getRefused() {
        return REFUSED;
    }

    public static final class Companion {
        public static int getPending() {
            return WAITING;
        }

        public static int getScheduled() {
            return CONFIRMED;
        }

        public static int getVisibleStatus() {
            return CONFIRMED;
        }

        public static int defaultStatus() {
            return CONFIRMED;
        }
    }
}
