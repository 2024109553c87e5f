/*
 * Maps one row of a join table that places a logger in a device set, so one logger can appear in
 * several sets and a set can hold several loggers. Both links are required foreign ids that
 * cascade on delete, and neither is auto-refreshed, so a queried entry has only the ids of its set
 * and logger filled in.
 */
package eu.alvavan.common.android.model.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LoggerSetEntry {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnDefinition = "integer references deviceset(id) on delete cascade", foreign = true, canBeNull = false)
    private DeviceSet deviceSet;
    @DatabaseField(columnDefinition = "integer references logger(id) on delete cascade", foreign = true, canBeNull = false)
    private Logger logger;

    LoggerSetEntry() {

    }

    public LoggerSetEntry(DeviceSet deviceSet, Logger logger) {
        this.deviceSet = deviceSet;
        this.logger = logger;
    }

    public DeviceSet getDeviceSet() {
        return deviceSet;
    }

    /**
     * Get the primary key.
     *
     * @return the primary key
     */
    public int getId() {
        return id;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setDeviceSet(DeviceSet loggerSet) {
        this.deviceSet = loggerSet;
    }

    /**
     * Set the primary key.
     *
     * @param id the primary key
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }
}
