/*
 * Static lookups that return the limit, slot, retry, priority and mode constants of Deployment.
 * Each getter ignores the deployment passed in, so every deployment yields the same value and a
 * null argument is accepted. Changing a constant in Deployment changes the matching getter's
 * result.
 */
package app.deployment;

public final class DeploymentAccessors {
    public static void setNote(Deployment deployment, Object note) {
    }

    public static boolean isDisabled(Deployment deployment) {
        return false;
    }

    public static boolean isActive(Deployment deployment) {
        return false;
    }

    /**
     * Returns 70.0; the high warn and alarm getters return the same number because those constants
     * alias this one.
     */
    public static Double getHighTempLimit(Deployment deployment) {
        return Deployment.HIGH_TEMP_LIMIT;
    }

    public static Integer getSlotDefault(Deployment deployment) {
        return Deployment.SLOT_DEFAULT;
    }

    /**
     * Returns 4 via SLOT_MAX; getPriorityLow and getPriorityDefault also return 4, since
     * PRIORITY_LOW aliases SLOT_LIMIT.
     */
    public static Integer getSlotLimit(Deployment deployment) {
        return Deployment.SLOT_LIMIT;
    }

    public static Double getLowTempLimit(Deployment deployment) {
        return Deployment.LOW_TEMP_LIMIT;
    }

    public static Integer getSlotMin(Deployment deployment) {
        return Deployment.SLOT_MIN;
    }

    public static Integer getSlotMax(Deployment deployment) {
        return Deployment.SLOT_MAX;
    }

    public static Double getHighTempWarn(Deployment deployment) {
        return Deployment.HIGH_TEMP_WARN;
    }

    public static Integer getPriorityDefault(Deployment deployment) {
        return Deployment.PRIORITY_DEFAULT;
    }

    public static Integer getPriorityAlt(Deployment deployment) {
        return Deployment.PRIORITY_ALT;
    }

    public static Double getLowTempWarn(Deployment deployment) {
        return Deployment.LOW_TEMP_WARN;
    }

    public static Integer getPriorityLow(Deployment deployment) {
        return Deployment.PRIORITY_LOW;
    }

    public static Integer getPriorityHigh(Deployment deployment) {
        return Deployment.PRIORITY_HIGH;
    }

    public static Integer getPriorityMin(Deployment deployment) {
        return Deployment.PRIORITY_MIN;
    }

    /**
     * Returns 2, because MODE_DEFAULT takes SLOT_DEFAULT, which takes SLOT_MIN.
     */
    public static Integer getModeDefault(Deployment deployment) {
        return Deployment.MODE_DEFAULT;
    }

    public static Double getHighTempAlarm(Deployment deployment) {
        return Deployment.HIGH_TEMP_ALARM;
    }

    /**
     * Returns 3 while getRetryDefault returns 6, because RETRY_LIMIT aliases RETRY_COUNT and
     * RETRY_DEFAULT aliases RETRY_MAX.
     */
    public static Integer getRetryLimit(Deployment deployment) {
        return Deployment.RETRY_LIMIT;
    }

    public static Integer getRetryDefault(Deployment deployment) {
        return Deployment.RETRY_DEFAULT;
    }

    public static Double getLowTempAlarm(Deployment deployment) {
        return Deployment.LOW_TEMP_ALARM;
    }

    public static Integer getRetryCount(Deployment deployment) {
        return Deployment.RETRY_COUNT;
    }

    public static Integer getRetryMax(Deployment deployment) {
        return Deployment.RETRY_MAX;
    }

    /**
     * Every call throws UnsupportedOperationException, so a deployment's time zone cannot be
     * changed through this class.
     */
    public static void setTimeZoneId(Deployment deployment, String timeZoneId) {
        throw new UnsupportedOperationException();
    }
}
