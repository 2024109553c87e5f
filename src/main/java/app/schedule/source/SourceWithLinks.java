package app.schedule.source;

import app.measurement.logger.ReadOperateRecord;

/**
 * Deployment source whose deployments are ReadOperateRecord over DT and TI.
 */
public interface SourceWithLinks<DD extends ReadOperateRecord<DT, TI>, DA, DT, TI> extends
        BaseSource<DD, DA, DT> {

}
