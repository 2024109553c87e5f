/*
 * Extends BaseSource with logger deployments. It adds searches by area within a date range, by
 * sound signal, and by project and serial number, either at a time or the latest one, plus
 * creation of a deployment.
 */
package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.logger.LoggerDeployment2;
import app.measurement.signal.SoundSignal2;

import java.util.List;

public interface SourceWithCells<DD extends LoggerDeployment2<DT, TI>, DA, DT, TI> extends BaseSource<DD, DA, DT> {

    @NonNull
    List<? extends LoggerDeployment2<DT, TI>> findDeploymentsForAreaInDateRange(
            int position, @NonNull DA bandWidth, @NonNull DA sortOrder);

    /**
     * The only method here with no nullability annotation.
     */
    LoggerDeployment2<DT, ?> getDeploymentForSoundSignal(SoundSignal2<?> signal);

    @Nullable
    LoggerDeployment2<DT, ?> findDeploymentForProjectAndSerialNoAtTime(int position, int order, DT sortOrder);

    @Nullable
    LoggerDeployment2<DT, ?> findLatestDeploymentForProjectAndSerialNo(int position, int isoAlpha);

    /**
     * Takes an int and a boolean, and may return null.
     */
    @Nullable
    LoggerDeployment2<DT, ?> getDeploymentView(int position, boolean errorCode);

    /**
     * Deploys the logger again where it was last deployed in the project; null if it never was.
     */
    @Nullable
    LoggerDeployment2<DT, ?> createLoggerDeployment(int projectId, int serialNo);
}
