/*
 * Groups the data sources of one schedule behind abstract getters, and finds concrete providers
 * through a single static ProviderRegistry. Every static lookup delegates to that registry, so
 * setRegistry must run first. Until then the field is null and any lookup throws
 * NullPointerException. Each lookup casts the registry's wildcard result to the caller's type
 * arguments without a check, so a mismatch shows up only where the typed result is used.
 */
package app.schedule;

import androidx.annotation.NonNull;

import app.axis.AxisType;
import app.deployment.Deployment;
import app.schedule.source.CellSource;
import app.schedule.source.DateSource;
import app.schedule.source.GridSource;
import app.schedule.source.ItemSource;
import app.schedule.source.SourceWithAlarms;
import app.schedule.source.SourceWithCells;
import app.schedule.source.SourceWithDates;
import app.schedule.source.SourceWithGroups;
import app.schedule.source.SourceWithLinks;
import app.schedule.source.SourceWithRanges;
import app.schedule.source.SourceWithSlots;
import app.schedule.source.SourceWithTimeZone;
import app.schedule.source.SourceWithTimes;
import app.schedule.source.ValueSource;
import app.schedule.source.ViewSource;

import java.util.TimeZone;

public abstract class ScheduleProvider<DA, DT, TI> {
    protected ScheduleProvider() {
    }

    public abstract GridSource<DA, DT> getFilter();

    public abstract CellSource<DA> getDataSource();

    public abstract ItemSource getSettings();

    @NonNull
    public abstract AxisType<DA, DT, TI> getMetadata();

    public abstract SourceWithCells<?, DA, DT, TI> getCells();

    public abstract SourceWithAlarms<DT, TI> getAlarms();

    public abstract DateSource<DT> getSortOrder();

    public abstract SourceWithDates<DA, DT> getRowAdapter();

    public abstract SourceWithTimes<DT> getColumnAdapter();

    public abstract SourceWithTimeZone<?, DA, DT> getAdapter();

    public abstract SourceWithRanges<DA, DT, TI> getRanges();

    public abstract ViewSource<DT> getViews();

    public abstract ValueSource<DT> getValues();

    public abstract SourceWithLinks<?, DA, DT, TI> getLinks();

    public abstract SourceWithGroups<DA, DT> getGroups();

    public abstract SourceWithSlots<DT, TI> getSlots();

    private static ProviderRegistry registry = null;

    @Deprecated
    public static final <DA, DT, TI> ScheduleProvider<DA, DT, TI> forDefaultZone() {
        // Passes the ID of the JVM's default time zone to findByName, the same path as
        // forTimeZoneId.
        return forTimeZoneId(TimeZone.getDefault().getID());
    }

    public static final <DA, DT, TI> ScheduleProvider<DA, DT, TI> forIndex(int index) {
        return (ScheduleProvider<DA, DT, TI>) registry.findByIndex(index);
    }

    public static final <DA, DT, TI> ScheduleProvider<DA, DT, TI> forTimeZoneSource(Deployment<?> deploy) {
        // The provider is chosen by the deployment's time zone ID, and that ID is handed to the
        // registry as it is.
        String id = deploy.getTimeZoneId();
        return forTimeZoneId(id);
    }

    public static final <DA, DT, TI> ScheduleProvider<DA, DT, TI> forTimeZoneId(String zoneId) {
        return (ScheduleProvider<DA, DT, TI>) registry.findByName(zoneId);
    }

    public static void setRegistry(ProviderRegistry registry) {
        // Every later lookup uses the new registry; providers already returned keep working as
        // before.
        ScheduleProvider.registry = registry;
    }
}
