/*
 * Fetches a logger deployment through the given SourceWithCells' getDeploymentById, and returns
 * null whenever that call does.
 */
package app.schedule.source;

import androidx.annotation.Nullable;

import app.deployment.logger.LoggerDeployment2;

public final class SourceUtils {
    @Nullable
    public static LoggerDeployment2 getLoggerDeployment(SourceWithCells<?, ?, ?, ?> cells, int position, boolean sorted) {
        return cells.getDeploymentById(position);
    }
}
