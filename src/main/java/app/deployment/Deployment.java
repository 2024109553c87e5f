/*
 * Defines what a deployment exposes (name, areas, operating type, time-zone id), plus shared boxed
 * limit constants, many of them aliases of one another.
 */
package app.deployment;

import androidx.annotation.NonNull;

import java.util.Collection;

import app.device.model.Identifiable;
import app.device.model.OperatingType;

public interface Deployment<DT> extends Identifiable {
    Double LOW_TEMP_LIMIT = -30.;
    Double HIGH_TEMP_LIMIT = 70.;

    /**
     * Each alias copies the value above it, so the alarm and warn thresholds all equal the limits:
     * -30.0 low and 70.0 high.
     */
    Double LOW_TEMP_ALARM = LOW_TEMP_LIMIT;
    Double HIGH_TEMP_ALARM = HIGH_TEMP_LIMIT;

    Double LOW_TEMP_WARN = LOW_TEMP_ALARM;
    Double HIGH_TEMP_WARN = HIGH_TEMP_ALARM;

    Integer SLOT_MIN = 2;
    Integer SLOT_MAX = 4;
    Integer SLOT_DEFAULT = SLOT_MIN;
    Integer SLOT_LIMIT = SLOT_MAX;

    Integer RETRY_COUNT = 3;
    Integer RETRY_MAX = 6;
    Integer RETRY_LIMIT = RETRY_COUNT;
    Integer RETRY_DEFAULT = RETRY_MAX;

    /**
     * PRIORITY_LOW and PRIORITY_DEFAULT resolve through SLOT_LIMIT and SLOT_MAX to 4.
     */
    Integer PRIORITY_LOW = SLOT_LIMIT;
    Integer PRIORITY_HIGH = 8;
    Integer PRIORITY_DEFAULT = PRIORITY_LOW;
    Integer PRIORITY_ALT = PRIORITY_HIGH;
    Integer PRIORITY_MIN = 1;

    Integer MODE_DEFAULT = SLOT_DEFAULT;

    @NonNull
    String getName();

    Collection<? extends Named> getAreas();

    @NonNull
    OperatingType getOperatingType();

    @NonNull
    String getTimeZoneId();
}
