/*
 * Narrows EntrySource to LoggerDevice entries and adds no methods.
 */
package app.schedule.source;

import app.deployment.logger.LoggerDevice;

public interface SourceWithAlarms<DT, TI> extends EntrySource<LoggerDevice<DT, TI>, DT> {

}
