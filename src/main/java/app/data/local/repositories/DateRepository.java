package app.data.local.repositories;

import androidx.annotation.NonNull;

import eu.alvavan.common.android.model.db.Alpha;
import app.core.ProjectState;
import app.deployment.device.radio.CommDevice;
import app.schedule.source.SourceWithTimes;

import java.util.Date;

/**
 * Provides access to alpha information, as LoggerRepo does for loggers.
 */
public class DateRepository implements SourceWithTimes<Date> {

    /**
     * Returns the existing Alpha for the serial number, or creates one holding just that number.
     */
    @Override
    @NonNull
    public Alpha getOrCreateLogger(int serialNo) {
        Alpha d = ProjectState.getDatabase().getDb().getAlphaDao().findAlphaForSerialNo(serialNo);
        if (d == null) {
            d = new Alpha(serialNo);
            ProjectState.getDatabase().getDb().getAlphaDao().create(d);
        }
        return d;
    }

    @Override
    public Alpha findLoggerBySerialNo(int serialNo) {
        return ProjectState.getDatabase().getDb().getAlphaDao().findAlphaForSerialNo(serialNo);
    }

    @Override
    public void updateLogger(@NonNull CommDevice device) {
        ProjectState.getDatabase().getDb().getAlphaDao().update((Alpha) device);
    }
}
