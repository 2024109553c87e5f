/*
 * Lists repeater deployments of type DD for an area id at a DA time; the list is annotated
 * non-null.
 */
package app.schedule.source;

import androidx.annotation.NonNull;

import app.measurement.logger.ReadOperateRecord;

import java.util.List;

public interface SourceWithLinks<DD extends ReadOperateRecord<DT, TI>, DA, DT, TI> {
    @NonNull
    List<? extends DD> findRepeaterDeployments(int areaId, DA time);
}
