package app.data.local.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.MeasurementPeriod;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.model.db.dao.MeasurementPeriodDao;

import app.comparators.EndDateComparator;
import app.axis.DateUtil;
import app.core.ProjectState;
import app.measurement.signal.Measurement2;
import app.schedule.source.SourceWithRanges;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Repository to access data models relating to Measurements
 */
public class MeasurementRepo implements SourceWithRanges<Date, Date, Date> {

    private final Logger log = LoggerFactory.getLogger(MeasurementRepo.class);

    @Override
    public void saveMeasurement(@NonNull Measurement2 measurement) {
        ProjectState.getDatabase().getDb().getMeasurementDao().create((Measurement) measurement);
    }

    @Override
    public int replaceDuplicateMeasurements(@NonNull Measurement2 meas) {
        RuntimeExceptionDao<Measurement, Integer> dao = ProjectState.getDatabase().getDb().getMeasurementDao();
        int replaced = 0;
        // meas must be a Measurement. Its date is used as both bounds, so only measurements of the
        // same date are checked.
        List<Measurement> sameDay = getMeasurementsBetweenDates(meas.getDeploymentId(), ((Measurement)meas).getMeasDate(), ((Measurement)meas).getMeasDate());
        for (Measurement m : sameDay) {
            // m.getId() is never null for stored rows. A meas without an id matches no row by id,
            // so every stored measurement with the same start time is replaced.
            if (!m.getId().equals(meas.getId()) // A different measurement
                    && m.getMeasStartTime().equals(meas.getMeasStartTime())) { // With the same start time
                dao.delete(m);
                replaced++;
            }
        }
        // Runs after the deletes. It inserts meas if new and updates it otherwise. The return
        // value counts only the deleted rows.
        dao.createOrUpdate((Measurement) meas);
        return replaced;
    }

    /**
     * Finder method for latest Measurement item
     *
     * @param deploymentId ID of matching logger deployment
     */
    @Override
    public Measurement getLatestMeasurement(int deploymentId) {
        Date d = ProjectState.getDatabase().getDb().getMeasurementDao().
                findMaxMeasurementDateForLoggerDeployment(deploymentId);
        // No measurement yet for this deployment.
        if (d == null) return null;
        return ProjectState.getDatabase().getDb().getMeasurementDao().
                findMeasurementForLoggerDeploymentAndDate(deploymentId, d);
    }

    /**
     * Finder method for Measurement item by date
     *
     * @param deploymentId ID of matching logger deployment
     * @param date         Measurement date
     */
    @Override
    public Measurement getMeasurementAtDate(int deploymentId, Date date) {
        return ProjectState.getDatabase().getDb().getMeasurementDao().
                findMeasurementForLoggerDeploymentAndDate(deploymentId, date);
    }

    /**
     * Finder method for Measurement item by date for matching timeslot
     *
     * @param deploymentId ID of matching logger deployment
     * @param startTime    Measurement start time
     * @param endTime      Measurement end time
     */
    @Override
    @Nullable
    public Measurement getMeasurementInTimeSlot(int deploymentId, Date startTime, Date endTime) {
        return ProjectState.getDatabase().getDb().getMeasurementDao().
                findMeasurementForLoggerDeploymentInTimeSlot(deploymentId, startTime, endTime);
    }

    /**
     * Finder method for Measurement item by primary key
     *
     * @param id ID of item
     */
    @Override
    public Measurement getMeasurementById(int id) {
        return ProjectState.getDatabase().getDb().getMeasurementDao().queryForId(id);
    }

    /**
     * Returns all measurements of the deployment between the given dates.
     *
     * @param deploymentId ID of matching logger deployment
     * @param startDate    Measurement start date
     * @param endDate      Measurement end date
     * @return List of matching measurements
     */
    @NonNull
    public List<Measurement> getMeasurementsBetweenDates(int deploymentId, Date startDate, Date endDate) {
        return ProjectState.getDatabase().getDb().getMeasurementDao().
                findMeasurementsForLoggerDeploymentBetweenDates(deploymentId, startDate, endDate);
    }

    /**
     * Returns sound signal object with given Id from the repository
     *
     * @param soundSignalId Identifier of sound signal object
     * @return Sound signal model .
     */
    @Override
    public SoundSignal getSoundSignalById(@NonNull Integer soundSignalId) {
        return ProjectState.getDatabase().getDb().getSoundSignalDao().queryForId(soundSignalId);
    }

    /**
     * Saves a measurement period of a specific area to the database.<br>
     * If no stored period overlaps the given one, a new period is created. Otherwise all overlapping
     * periods are joined into the last one, which is extended to cover the given range.
     */
    @Override
    public void saveMeasurementPeriod(Date measurementPeriodStart, Date measurementPeriodEnd, int areaId, int timeZoneOffsetMillis) {
        // Only the overlap search uses these widened bounds. Stored periods keep the dates as
        // given.
        Date rangeStart = DateUtil.getRangeStart(measurementPeriodStart, timeZoneOffsetMillis);
        Date rangeEnd = DateUtil.getRangeEnd(measurementPeriodEnd, timeZoneOffsetMillis);

        MeasurementPeriodDao measPeriodDao = ProjectState.getDatabase().getDb().getMeasurementPeriodDao();

        List<MeasurementPeriod> measurementPeriods = measPeriodDao.
                findOverlappingPeriodsForArea(rangeStart, rangeEnd, areaId);
        try {
            // create
            if (measurementPeriods.isEmpty()) {
                // find area
                Area area = ProjectState.getDatabase().getDb().getAreaDao().queryForId(areaId);

                MeasurementPeriod measPeriod = new MeasurementPeriod();
                measPeriod.setArea(area);
                measPeriod.setStartDate(measurementPeriodStart);
                measPeriod.setEndDate(measurementPeriodEnd);
                log.info("creating {}", measPeriod);
                measPeriodDao.create(measPeriod);
            }
            // update
            else {
                // Sorted by end date, so the last entry is the period ending latest. That one is
                // kept and absorbs the others.
                Collections.sort(measurementPeriods, new EndDateComparator());
                // keep the last, and delete others
                int i = 0;
                // Non-empty comments are joined in end-date order. For example, "a" and "b" become
                // "a; b".
                String commentString = "";
                Date startTemp = measurementPeriodStart;
                for (MeasurementPeriod mp : measurementPeriods) {
                    log.debug("found {}", mp);
                    if (mp.getComment() != null && mp.getComment().length() > 0) {
                        if (commentString.length() > 0)
                            commentString += "; ";
                        commentString += mp.getComment();
                    }
                    // startTemp ends as the earliest of the given start and all overlapping
                    // starts.
                    if (mp.getStartDate().before(startTemp)) {
                        startTemp = mp.getStartDate();
                    }
                    if (i < measurementPeriods.size() - 1) {
                        // delete all but last measurement period
                        measPeriodDao.delete(mp);
                    }
                    i++;
                }
                MeasurementPeriod measPeriod = measurementPeriods.get(measurementPeriods.size() - 1);
                Date endDate = measPeriod.getEndDate();
                // A single overlapping period that already covers the given range is left
                // untouched, and nothing is written.
                if (measurementPeriods.size() > 1 ||
                        measurementPeriodStart.before(measPeriod.getStartDate()) ||
                        measurementPeriodEnd.after(endDate)) {
                    // if there is more than one period
                    // or the given start date is before the start of the last period
                    // or the given end date is after the end of the last period
                    // --> create joint period
                    Date end = endDate.after(measurementPeriodEnd) ? endDate : measurementPeriodEnd;
                    // make sure no comment gets overwritten
                    measPeriod.setStartDate(startTemp);
                    // The end becomes the later of the stored and given ends.
                    measPeriod.setEndDate(end);
                    // The kept period's own comment is part of commentString, so replacing it
                    // loses no comment.
                    measPeriod.setComment(commentString);
                    log.info("updating {}", measPeriod);
                    measPeriodDao.update(measPeriod);
                }
            }
        } catch (SQLException e) {
            log.error("SQL exception {}", e);
            // SQLException is rethrown unchecked, so callers see a RuntimeException.
            throw new RuntimeException(e);
        }
    }

}
