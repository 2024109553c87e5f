package app.data.local.repositories;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import eu.alvavan.common.android.model.db.Logger;

import app.core.ProjectState;
import app.deployment.logger.LoggerDevice;
import app.schedule.source.SourceWithAlarms;

import java.util.Date;

/**
 * Provides access to logger information
 */
@SuppressLint("UseSparseArrays")
public class LoggerRepo implements SourceWithAlarms<Date, Date> {

    /**
     * Returns an existing {@link Logger} for the given serial number or creates
     * a new one, if it doesn't exist
     * @param serialNo Serial number
     * @return Existing or newly created logger
     */
    @Override
    @NonNull
    public Logger getOrCreateLogger(int serialNo) {
        // A logger is created only when none exists for the serial number. A new one holds just
        // the serial number.
        Logger l = ProjectState.getDatabase().getDb().getLoggerDao().findLoggerForSerialNo(serialNo);
        if (l == null) {
            l = new Logger(serialNo);
            ProjectState.getDatabase().getDb().getLoggerDao().create(l);
        }
        return l;
    }

    @Override
    public Logger findLoggerBySerialNo(int serialNo) {
        return ProjectState.getDatabase().getDb().getLoggerDao().findLoggerForSerialNo(serialNo);
    }

    @Override
    public void updateLogger(@NonNull LoggerDevice logger) {
        // logger must be a Logger model instance. Any other LoggerDevice throws
        // ClassCastException.
        ProjectState.getDatabase().getDb().getLoggerDao().update((Logger)logger);
    }
}
