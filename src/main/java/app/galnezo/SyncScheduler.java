/*
 * Plans when loggers measure and when their radio window is open, writes the result as
 * SyncSettings for the project, and starts or stops sync through GalnezoSyncHandler. Radio window
 * and measurement start are kept in default SharedPreferences along with a hash of the logger IDs,
 * so a later instance restores them and skips the logger wakeup while the same loggers are still
 * listening. Call scheduleSync or storeReadoutSettings before startSync, and stopSync then release
 * when done. getTotalOffset and secondsUntilMeasurement need a measurement start from the
 * preferences or a quick schedule.
 */
package app.galnezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.axis.DateUtil;
import app.comm.device.CommUtil;
import app.core.ProjectState;
import app.export.MeasurementHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;
import eu.alvavan.common.android.util.helper.CommonUtilConstants;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class SyncScheduler {

    private static final long MILLIS_PER_MINUTE = 60 * 1000;
    private GalnezoSyncHandler syncHandler;
    private Logger logger = LoggerFactory.getLogger(SyncScheduler.class);

    private Context context;

    /**
     * Longest recording in seconds, set only by quick scheduling and added by getTotalOffset.
     */
    private int timeOffset = 0;

    private Date measurementStartTime;
    private boolean fastSampling;
    private SyncSettings syncParams;
    /**
     * Loaded once in the constructor; saveRadioWindow writes the preference but not this field, so
     * isRadioActive compares against the loaded value.
     */
    private int loggerSerialsHash;
    private Date radioStartTime;
    private Date radioEndTime;

    public void setFastSampling(boolean fastSampling) {
        this.fastSampling = fastSampling;
    }

    public SyncScheduler(Context context) {
        this.context = context;
    }

    /**
     * Result is cut to the whole minute: at 10:17:42 with 3 minutes it gives 10:20:00.
     */
    private Date timeAfterMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Arrays.hashCode depends on order, so the same IDs in another order count as changed loggers.
     * The window must have started and must stay open 40 seconds per logger plus 10 beyond now:
     * with 3 loggers it must last 130 more seconds.
     */
    private boolean isRadioActive(int[] loggerIds) {
        int hashCode = Arrays.hashCode(loggerIds);
        if (hashCode != loggerSerialsHash) {
            logger.debug("isRadioActiveNow: loggers changed");
            return false;
        }

        Date start = new Date();
        Date end = DateUtil.addSeconds(start, loggerIds.length * 40 + 10);
        boolean result = radioStartTime != null && radioStartTime.before(start) && radioEndTime != null && radioEndTime.after(end);


        logger.debug("isRadioActiveNow: " + result + " at " + DateUtil.formatTimestamp(start) + " until "
                + DateUtil.formatTimestamp(end) + " radio " + radioStartTime + " - " + radioEndTime);
        return result;
    }


    private void saveRadioWindow(int[] loggerIds) {

        // Nothing is stored unless all three times are set, e.g. after storeReadoutSettings with
        // no quick schedule before it.
        if (radioStartTime != null &&  radioEndTime != null && measurementStartTime != null) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();

            editor.putLong("radioStartTime", radioStartTime.getTime());
            editor.putLong("radioEndTime", radioEndTime.getTime());
            editor.putLong("measurementStartTime", measurementStartTime.getTime());
            editor.putInt("loggerSerialsHashCode", Arrays.hashCode(loggerIds));
            editor.apply();

            logger.info("Saved radio win " + DateUtil.formatTimeShort(radioStartTime) + "-" + DateUtil.formatTimeShort(radioEndTime)
            + " meas: " + DateUtil.formatTimeShort(measurementStartTime));
        }
    }

    /**
     * Preference access needs the context, so those methods cannot be used after this.
     */
    public void release() {
        if (syncHandler != null) {
            syncHandler.clearListener();
        }
        context = null;
    }


    /**
     * A quick sync records noise for 60 seconds. Otherwise 120 seconds are added when the start is
     * under 10 minutes away and 3600 seconds when it is further, e.g. a start 5 minutes ahead ends
     * 2 minutes after it.
     */
    private void configureRadioWindow(SyncSettings syncSettings, Date radioStart, boolean quickSync) {
        syncSettings.setNoiseEnabled(true);
        syncSettings.setNoiseStart(radioStart);

        Date end;
        if (quickSync) {
            end = DateUtil.addSeconds(radioStart, 60);
        } else {
            int minutes = radioStart.getTime() - new Date().getTime() < 10 * MILLIS_PER_MINUTE ? 2 * 60 : 60 * 60;
            end = DateUtil.addSeconds(radioStart, minutes);
        }

        syncSettings.setNoiseInterval(MeasurementHelper.calculateNoiseInterval(radioStart, end));
        syncSettings.setNoiseEnd(end);
    }

    /**
     * Fast sampling uses signal type 0 for 10 seconds, normal sampling type 2 for 20 seconds, with
     * one correlation type.
     */
    private void configureReadout(SyncSettings settings, Date start) {
        settings.setCorrelationRecording(true);
        settings.setCorrelationStart(start);

        if (fastSampling) {
            settings.setSignalType(0);
            settings.setCorrelationDuration(10);
        } else {
            settings.setSignalType(2);
            settings.setCorrelationDuration(20);
        }

        settings.setCorrelationTypes(1);

        //set sampling factor from selected factor at PP

        String selectedSamplingFactor = CommonAndroidUtil.getPreferenceValue(context, CommonUtilConstants.SELECTED_SAMPLING_FACTOR_PREF_KEY);
        //fallback for default value: an unset preference reads as the empty string

        if (selectedSamplingFactor != null && !selectedSamplingFactor.isEmpty()) {
            // A stored value that is not an integer throws NumberFormatException here.
            int selectedSamplingFactorInt = Integer.parseInt(selectedSamplingFactor);

            settings.setSampleFactor(selectedSamplingFactorInt);
        } else {
            settings.setSampleFactor(12);
        }

        logger.info("Sync selected sampling factor " + selectedSamplingFactor);

        //2 seconds pause between correlations
        settings.setCorrelationPause(2);
    }

    private void setMeasurementStartTime(Date measurementStartTime) {
        this.measurementStartTime = measurementStartTime;
    }

    private void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    /**
     * Start is cut to the minute and the end lies duration minutes later: 10:23:45 with 20 gives
     * 10:23:00 to 10:43:00.
     */
    private void setRadioWindow(SyncSettings syncSettings, Date start, int duration) {

        syncSettings.setRadioWindowEnabled(true);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        radioStartTime = calendar.getTime();
        radioEndTime = DateUtil.addMinutes(radioStartTime, duration);

        syncSettings.setRadioStart(radioStartTime);
        syncSettings.setRadioEnd(radioEndTime);
    }

    /**
     * Returns true when the radio is not known to be open, in which case the loggers get the
     * default wakeup; an open window sets wakeup to 0.
     */
    private boolean updateRadioState(SyncSettings settings, int[] loggerIds) {
        if (isRadioActive(loggerIds)) {
            settings.setWakeupDuration(0);
            return false;
        } else {
            settings.setWakeupDuration(SyncSettings.DEFAULT_INTERVAL);
            return true;
        }
    }

    public int getTotalOffset() {
        // Throws IllegalStateException when no measurement start is known.
        return secondsUntilMeasurement() + timeOffset;
    }

    private void adjustSyncParams(SyncSettings settings, Date measurementTime) {

        if (settings.isNoiseEnabled()) {
            // Keeps the noise length rounded up to whole minutes and moves it to the new time:
            // 10:00 to 10:02:30 becomes 3 minutes, so a start at 11:00 ends at 11:03.
            int duration = (int) Math.ceil((settings.getNoiseEnd().getTime() - settings.getNoiseStart().getTime()) / 60000d);
            settings.setNoiseStart(measurementTime);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(measurementTime);
            calendar.add(Calendar.MINUTE, duration);
            settings.setNoiseEnd(calendar.getTime());
        }

        if (settings.isCorrelationRecording()) {
            settings.setCorrelationStart(measurementTime);
        }

        //if overlapping, set to noise start time
        if (settings.isCorrelationRecording()
                && settings.isNoiseEnabled()
                && settings.getNoiseStart().equals(settings.getCorrelationStart()))
            settings.setCorrelationStart(settings.getNoiseStart());

    }

    public int secondsUntilMeasurement() {
        Date now = new Date();
        if (measurementStartTime == null) {
            throw new IllegalStateException("no correlation programmed");
        } else {
            logger.info("StartSync Meas time " + CommUtil.formatUtc(DateUtil.toUtc(measurementStartTime)));
        }
        // Integer division drops partial seconds; a start already past gives a negative value.
        return (int) ((measurementStartTime.getTime() - now.getTime()) / 1000);
    }


    public void resetRadioTimes() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        // Zeros are read by the constructor as no stored window.
        editor.putLong("radioStartTime", 0);
        editor.putLong("radioEndTime", 0);
        editor.putLong("measurementStartTime", 0);
        editor.putInt("loggerSerialsHashCode", 0);
        editor.apply();

        logger.info("Reset Radio / Correlation (start / end) times to 0");
    }

    public SyncScheduler(Context context, DataListener syncListener) {
       this(context, GalnezoCommand.LIST, syncListener);

    }

    /**
     * Stored times are restored only if all three are non-zero; the logger hash is read in any
     * case.
     */
    public SyncScheduler(Context context, GalnezoCommand mode, DataListener syncListener) {

        this.context = context;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lRadioStartTime = sp.getLong("radioStartTime", 0);
        long lRadioEndTime = sp.getLong("radioEndTime", 0);
        long lMeasurementStartTime = sp.getLong("measurementStartTime", 0);

        loggerSerialsHash = sp.getInt("loggerSerialsHashCode" , 0);

        if (lRadioStartTime != 0 && lRadioEndTime != 0 && lMeasurementStartTime != 0) {
            radioStartTime = new Date(lRadioStartTime);
            radioEndTime = new Date(lRadioEndTime);
            setMeasurementStartTime(new Date(lMeasurementStartTime));
        }

        syncHandler = new GalnezoSyncHandler(mode, context, syncListener);
        logger.info("Created sync handler instance " + syncHandler.toString());
    }

    public void startSync(boolean noiseAlreadyScheduled, boolean realTime, int[] loggerIds)  {

        if (loggerIds == null || loggerIds.length == 0) {
            logger.error("No loggers to synchronize");
            return;
        }

        // Unbound: the values are kept and the sync starts in the handler's connect callback.
        // Bound and idle: starts at once with the link key from preferences. While a sync runs
        // nothing happens.
        if (!syncHandler.isConnected()) {
            syncHandler.setLoggerIds(loggerIds);
            syncHandler.setOnlyProgram(noiseAlreadyScheduled);
            syncHandler.setReadoutOnly(realTime);
            syncHandler.bindGalnezo();
        } else if (!syncHandler.isSyncInProgress()) {
            SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
            String galneZoPattern = sharedPreferences.getString("Link_Pref_Key", null);
            String linkPattern = MeasurementHelper.buildLinkPattern(context, galneZoPattern);

            syncHandler.startSyncOverGalnezo(ProjectState.getInstance().getProjectId(),
                    syncHandler.getSyncMode(), loggerIds, linkPattern, noiseAlreadyScheduled, realTime);
        } else {
            logger.info("Sync in progress");
        }
    }

    public void stopSync() {
        if (syncHandler != null) {
            // The handler is disconnected and unbound even when no sync was running.
            if (syncHandler.isSyncInProgress()) {
                syncHandler.stopSyncOverGalnezo();
            }
            syncHandler.disconnect();
            syncHandler.unbind();
        }
    }

    public void scheduleSync(int priorTime, boolean scheduleRadio, int[] loggerIds, boolean quickSync) {

        SyncSettings settings = syncParams == null ? new SyncSettings() : syncParams;

        // Must run before the radio times are cleared below, because isRadioActive reads them.
        boolean isRadioInactive = updateRadioState(settings, loggerIds);

        setMeasurementStartTime(null);
        radioStartTime = null;
        radioEndTime = null;

        settings.setLinkTime(false);

        int intervalMinutes;

        if (quickSync) {

            // Lead time is the current second plus 8 plus 5 per logger, plus the wakeup when the
            // radio is closed. At second 30 with 4 loggers and an open radio this is 58, rounded
            // up to 1 minute, so the measurement starts priorTime + 1 minutes from now on a minute
            // boundary.
            int radioStartSeconds = Calendar.getInstance().get(Calendar.SECOND) + 8 + 5 * loggerIds.length;
            if (isRadioInactive) {
                radioStartSeconds += settings.getWakeupDuration();
            }
            intervalMinutes = (int) Math.ceil(radioStartSeconds / 60d);

            setMeasurementStartTime(timeAfterMinutes(priorTime + intervalMinutes));

            if (syncParams == null) {
                if (scheduleRadio) {
                    configureRadioWindow(settings, measurementStartTime, quickSync);
                }

                configureReadout(settings, measurementStartTime);
            } else {
                adjustSyncParams(settings, measurementStartTime);
            }

            // Offset is the longer of the noise length and the correlation time, duration × types
            // + pause × (types − 1). With fresh settings, 60 seconds of noise beat 20 seconds of
            // correlation, so the radio window opens one minute after the measurement and lasts 20
            // minutes.
            setTimeOffset(Math.max(
                    settings.isNoiseEnabled() ? (int) Math.ceil((settings.getNoiseEnd().getTime() - settings.getNoiseStart().getTime()) / 1000d) : 0,
                    settings.isCorrelationRecording() ? settings.getCorrelationDuration() * settings.getCorrelationTypes()
                            + settings.getCorrelationPause() * (settings.getCorrelationTypes() - 1) : 0));

            setRadioWindow(settings, DateUtil.addMinutes(measurementStartTime, (int) Math.ceil(timeOffset / 60d)), 20);

            settings.setLinkTime(true);
            settings.save(ProjectState.getInstance().getProjectId());

            saveRadioWindow(loggerIds);
        } else {
            // With syncParams set no measurement start is set here, so getTotalOffset would throw
            // afterwards.
            if (syncParams == null) {

                setMeasurementStartTime(timeAfterMinutes(priorTime));

                if (scheduleRadio) {
                    configureRadioWindow(settings, measurementStartTime, false);
                }
                configureReadout(settings, measurementStartTime);
            }
            settings.save(ProjectState.getInstance().getProjectId());
            // A normal schedule clears the stored window, so the next schedule wakes the loggers
            // again.
            resetRadioTimes();
        }
    }

    public void storeReadoutSettings(int[] loggerIds, boolean scheduleRadio) {
        SyncSettings settings = syncParams == null ? new SyncSettings() : syncParams;
        settings.setLinkTime(false);
        if (scheduleRadio) {
            // The wakeup duration depends on the window stored before the new one replaces it; the
            // new window runs 20 minutes from the next whole minute.
            updateRadioState(settings, loggerIds);
            setRadioWindow(settings, DateUtil.addMinutes(new Date(), 1), 20);
            saveRadioWindow(loggerIds);
        }

        // In EASYSCAN, correlation and noise are turned off before saving, whatever the settings
        // held.
        if (CommonAndroidUtil.isApp(context, CommonAndroidUtil.App.EASYSCAN)) {
            settings.setCorrelationRecording(false);
            settings.setNoiseEnabled(false);
        }

        settings.save(ProjectState.getInstance().getProjectId());
        logger.debug("storeReadoutSettingsToDb wakeup "+ settings.getWakeupDuration());
    }

}
