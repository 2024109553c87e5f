package app.schedule.source;

import app.deployment.device.radio.RadioMeasurement;

/**
 * Range source fixed to RadioMeasurement entries over DT.
 */
public interface SourceWithDates<DA, DT> extends
        RangeSource<RadioMeasurement<DT>, DA, DT> {
}
