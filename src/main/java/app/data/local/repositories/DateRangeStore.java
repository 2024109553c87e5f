package app.data.local.repositories;

import androidx.annotation.NonNull;

import eu.alvavan.common.android.model.db.Repeater;
import app.core.ProjectState;
import app.measurement.logger.VersionedRecord;
import app.schedule.source.SourceWithSlots;

import java.util.Date;

/**
 * Provides access to repeater information, as LoggerRepo does for loggers.
 */
public class DateRangeStore implements SourceWithSlots<Date, Date> {

    /**
     * Returns the existing Repeater for the serial number, or creates one holding just that number.
     */
    @Override
    @NonNull
    public Repeater getOrCreateLogger(int serialNo) {
        Repeater d = ProjectState.getDatabase().getDb().getRepeaterDao().findRepeaterForSerialNo(serialNo);
        if (d == null) {
            d = new Repeater(serialNo);
            ProjectState.getDatabase().getDb().getRepeaterDao().create(d);
        }
        return d;
    }

    @Override
    public Repeater findLoggerBySerialNo(int serialNo) {
        return ProjectState.getDatabase().getDb().getRepeaterDao().findRepeaterForSerialNo(serialNo);
    }

    @Override
    public void updateLogger(@NonNull VersionedRecord device) {
        ProjectState.getDatabase().getDb().getRepeaterDao().update((Repeater) device);
    }
}
