/*
 * Lists communication deployments of type DD for an area id at a DA date; the list is annotated
 * non-null.
 */
package app.schedule.source;

import androidx.annotation.NonNull;

import app.deployment.device.radio.CommDeployment;

import java.util.List;

public interface SourceWithTimeZone<DD extends CommDeployment<DT>, DA, DT> {
    @NonNull
    List<? extends DD> findAlphaDeployments(int areaId, DA date);
}
