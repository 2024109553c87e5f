/*
 * Operating modes, each holding a numeric code, a resource key and a display label, which toString
 * returns.
 */
package app.device.model;

import androidx.annotation.NonNull;

public enum OperatingType {
    UNDEFINED(-1, "undefinedOperatingType", "Undefined") {},
    DRIVEBY(0, "driveByOperatingType", "Drive-By"),
    ALPHA(1, "alphaOperatingType", "Alpha") {},
    LIFT_AND_SHIFT(2, "liftAndShiftOperatingType", "Lift & Shift or Easyscan"),

    /**
     * AMI, NBIOT and ALPHA_AND_NBIOT all share code -2, so getCode cannot tell these three apart.
     */
    AMI(-2, "amiOperatingType", "AMI"),
    NBIOT(-2, "nbiotOperatingType", "NB-IoT") {},
    /**
     * Builds the label from the other two constants, giving "Alpha & NB-IoT" in place of the
     * stored "Alpha and NB-IoT"; toString follows this override too.
     */
    ALPHA_AND_NBIOT(-2, "alphaAndNbiotOperatingType", "Alpha and NB-IoT") {
        @Override
        public String getLabel() {
            return ALPHA.getLabel()+" & "+NBIOT.getLabel();
        }
    };

    private int code;
    @NonNull private String resourceKey;
    @NonNull private String label;

    public int getCode() {
        return code;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    OperatingType(int code, @NonNull String resourceKey, @NonNull String label) {
        this.code = code;
        this.resourceKey = resourceKey;
        this.label = label;
    }
}
