package app.schedule.source;

import app.measurement.logger.RssiSource;

/**
 * Range source fixed to RssiSource entries over DT.
 */
public interface SourceWithGroups<DA, DT> extends
        RangeSource<RssiSource<DT>, DA, DT> {

}
