/*
 * Narrows EntrySource to VersionedRecord entries and adds no methods.
 */
package app.schedule.source;

import app.measurement.logger.VersionedRecord;

public interface SourceWithSlots<DT, TI> extends EntrySource<VersionedRecord<DT, TI>, DT> {

}
