package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.device.DeviceDeployment;
import geo.model.GeoLocation;

import java.util.List;

/**
 * DD must be a DeviceDeployment over the same DT as the source.
 */
public interface BaseSource<DD extends DeviceDeployment<?, DT>, DA, DT> {
    @Nullable
    DD getDeployment(int position, int position2);

    @NonNull
    List<? extends DD> getDeployments(int position);

    /**
     * Nullable boxed Integer; unboxing it without a check throws NullPointerException.
     */
    @Nullable
    Integer getDeploymentIndex(int position);

    /**
     * Annotated non-null, unlike the single-deployment lookups.
     */
    @NonNull
    DD addDeployment(int position, int position2, GeoLocation geoLocation, DT dt);

    @Nullable
    DD findDeployment(int position, int position2);

    @NonNull
    List<? extends DD> getDeploymentsOf(Integer buildingId);

    @NonNull
    List<? extends DD> getAllDeployments(int position);

    @NonNull
    List<? extends DD> getDeploymentsFor(int position, DA date);

    @Nullable
    DD getDeploymentAt(int position);
}
