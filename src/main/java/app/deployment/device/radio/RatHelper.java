/*
 * Static helpers around RadioMeasurement. The part with behaviour turns a radio access technology
 * code into display text, reading the code through the measurement's own getRat.
 */
package app.deployment.device.radio;

import androidx.annotation.Nullable;

public final class RatHelper {

    @Nullable
    public static Integer getRat(RadioMeasurement radioMease) {
        return null;
    }

    public static void setGpsLeapSecond(RadioMeasurement radioMeas, Integer leapSecond) {
    }

    public static void setLeapSecondToTimeStatus(RadioMeasurement radioMeas,
                                                 Integer leapSecondToTimeStatus) {
    }

    @Nullable
    public static Integer getLeapSecondToTimeStatus(RadioMeasurement radioMease) {
        return null;
    }

    @Nullable
    public static Integer getGpsLeapSecond(RadioMeasurement radioMeas) {
        return null;
    }

    public static void setDataBlockDelay(RadioMeasurement radioMeas, Integer dataBlockDelay) {
    }

    @Nullable
    public static Integer getDataBlockDelay(RadioMeasurement radioMeas) {
        return null;
    }

    public static void setRat(RadioMeasurement radioMeas, Integer rat) {
    }

    /**
     * Reads radioMeas.getRat(), not RatHelper.getRat, which returns null; a null radioMeas throws
     * NullPointerException.
     */
    public static String getRatDescription(RadioMeasurement radioMeas) {
        return describeRat(radioMeas.getRat());
    }

    // Radio access technology code to readable text
    public static String describeRat(Integer rat) {
        // Switching on a null Integer would throw on unboxing, so null is caught first; the
        // concatenation yields the text "Unknown RAT: null".
        if (rat == null) {
            return "Unknown RAT: " + rat;
        }
        String type;
        // Codes 0 to 7 each map to a name; for example, 4 gives "UTRAN (UMTS) w/HSDPA" and 1 gives
        // "not defined".
        switch (rat) {
            case 0:
                type = "GSM";
                break;
            case 1:
                type = "not defined";
                break;
            case 2:
                type = "UTRAN (UMTS)";
                break;
            case 3:
                type = "GSM w/EGPRS";
                break;
            case 4:
                type = "UTRAN (UMTS) w/HSDPA";
                break;
            case 5:
                type = "UTRAN (UMTS) w/HSUPA";
                break;
            case 6:
                type = "UTRAN (UMTS) w/HSDPA and w/HSUPA";
                break;
            case 7:
                type = "E-UTRAN (LTE)";
                break;
            // Any other code, negatives included, falls here, so 9 gives "Unknown RAT: 9".
            default:
                type = "Unknown RAT: " + rat;
        }

        return type;
    }
}
