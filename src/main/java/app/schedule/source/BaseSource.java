/*
 * Declares lookups of device deployments by area, project, serial number or id. It also declares
 * deployLogger, which returns a non-null DD built from two ints, a GeoLocation and a DT value.
 * Every single-item lookup is nullable and every list result is annotated non-null, so only the
 * single-item lookups need a null check.
 */
package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.device.DeviceDeployment;
import geo.model.GeoLocation;

import java.util.List;

public interface BaseSource<DD extends DeviceDeployment<?, DT>, DA, DT> {
    @Nullable
    DD findCurrentDeploymentForAreaAndSerialNo(int position, int position2);

    @NonNull
    List<? extends DD> findCurrentDeploymentsForArea(int position);

    @Nullable
    Integer getLoggerSerialNoForDeployment(int position);

    @NonNull
    DD deployLogger(int position, int position2, GeoLocation geoLocation, DT dt);

    @Nullable
    DD findCurrentDeploymentForProjectAndSerialNo(int position, int position2);

    @NonNull
    List<? extends DD> findDeploymentsForProject(Integer buildingId);

    @NonNull
    List<? extends DD> findCurrentDeploymentsForProject(int position);

    @Nullable
    DD getDeploymentById(int position);
}
