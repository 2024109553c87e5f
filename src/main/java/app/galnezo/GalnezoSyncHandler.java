/*
 * Binds to GalnezoService and, once the service connects, starts a LIST or REACHABLE sync or only
 * connects for CONNECT_GALNEZO. Service messages arrive in onMessage, and state events are turned
 * into DataListener progress, status and signal calls. pendingLoggerIds starts as the requested
 * IDs, loses each logger that finishes successfully, and what is left at SYNC_FINISHED is stored
 * as a project setting and passed to the listener. setLoggerIds, setOnlyProgram and setReadoutOnly
 * must be called before bindGalnezo, because onGalnezoConnected starts the sync from those fields.
 */
package app.galnezo;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.Message;

import app.dravevo.GalnezoState;
import app.dravevo.StateChangeEvent;
import app.dravevo.TransferEvent;
import app.core.ProjectState;
import app.deployment.logger.LoggerDeployment2;
import app.measurement.signal.Measurement2;
import app.device.model.Identifiable;
import app.export.MeasurementHelper;
import app.resources.SyncStringIds;

import eu.alvavan.common.android.io.bluetooth.GalnezoException;
import eu.alvavan.common.android.io.bluetooth.GalnezoService;
import eu.alvavan.common.android.io.bluetooth.ConnectMode;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Drives a sync through GalnezoService. It turns service state events into DataListener calls and
 * tracks which requested loggers have not finished.
 */
public class GalnezoSyncHandler extends GalnezoClient {

    /**
     * Requested loggers not yet finished successfully; refilled from the ID array on every
     * startSyncOverGalnezo.
     */
    private Set<Integer> pendingLoggerIds = new HashSet<>();
    private int[] loggerIds;
    private boolean onlyProgram;

    private GalnezoCommand syncMode;
    /**
     * -1 means no search, -2 marks a reachable search (kept across loggers of that run), any other
     * value is the logger named by the latest SEARCHSPECIFIC event; foundLoggerId is -1 until a
     * FOUND event arrives.
     */
    private int searchLoggerId = -1;
    private int currentLoggerId = -1;
    private int foundLoggerId = -1;
    /**
     * Number of SEARCHSPECIFIC events since the last start, shown as "(n/total)" by
     * getProgressSuffix.
     */
    private int progressCount = 0;
    private boolean readoutOnly;


    public GalnezoSyncHandler(GalnezoCommand mode, Context context, DataListener syncListener) {
        super(context, syncListener);
        syncMode = mode;
    }

    /**
     * Finds the logger's current deployment in this project, creating one if absent, and stops if
     * creation or the latest-measurement lookup yields null. The stored start date only moves
     * forward: with 10:00 selected, a measurement starting at 10:05 is taken, one at 09:55 is
     * ignored.
     */
    private void syncTimeFromLogger(int loggerId) {
        Identifiable loggerDeployment =
                (LoggerDeployment2) ProjectState.getInstance().getCorrelationStore().findCurrentDeploymentForProjectAndSerialNo(ProjectState.getInstance().getProjectId(), loggerId);

        if (loggerDeployment == null) {
            loggerDeployment = ProjectState.getInstance().getCorrelationStore().createLoggerDeployment(ProjectState.getInstance().getProjectId(), loggerId);
            if (loggerDeployment == null) {
                return;
            }
        }

        Measurement2<Date, ?> measurement = (Measurement2<Date, ?>) ProjectState.getInstance().getSoundStore().getLatestMeasurement(loggerDeployment.getId());
        if (measurement == null) {
            return;
        }

        Date prevMeasDate = ProjectState.getInstance().getSelectedDate();

        if (prevMeasDate == null || measurement.getMeasStartTime().after(prevMeasDate)) {
            log.info("setting new time to CL" + measurement.getMeasStartTime());
            ProjectState.getInstance().setMeasStartDate(measurement.getMeasStartTime());
        }
    }


    private void handleSyncProgress(StateChangeEvent progressEvent) {

        GalnezoState state = progressEvent.getState();

        // Signal readout progress is not logged; every other state is logged with its result.
        if (state != GalnezoState.READINGSOUNDSIGNAL) {
            log.info("SyncProgress "+ state + " result " + progressEvent.getResult());
        }

        // Without a listener the event is dropped entirely, so no state below changes.
        if (listener == null) {
            log.info("Sync listener is null ");
            return;
        }

        switch (state) {

            case WAKEUP: {
                // Reports the first requested logger, so loggerIds must be set and non-empty; the
                // event total carries the signal level.
                getListener().onProgressResult(ResultCode.WAKEUP, this.loggerIds[0]);
                getListener().onSignalLevel(progressEvent.getTotal());
                break;
            }

            case SEARCHREACHABLE: {
                // Progress text from getReachableProgress: with 5 requested and 3 pending it reads
                // 3/5, and with none pending 5/5.
                getListener().onStatusText(getString(SyncStringIds.SEARCHING) + " " + getReachableProgress());
                searchLoggerId = -2;
                break;
            }

            case SEARCHSPECIFIC:
            {
                progressCount++;
                searchLoggerId = progressEvent.getProgress();
                getListener().onProgressResult(mapStatus(progressEvent, ResultCode.PROGRESS), progressEvent.getProgress());
                getListener().onStatusText(getString(SyncStringIds.SEARCHING) + " " + progressEvent.getProgress() + getProgressSuffix());
                break;
            }

            case FOUND: {

                getListener().onProgressResult(mapStatus(progressEvent, ResultCode.FOUND), progressEvent.getProgress());

                String text = getString(SyncStringIds.FOUND) + " " + progressEvent.getProgress();

                // A non-negative total is appended in parentheses, e.g. "1234 (7)".
                if (progressEvent.getTotal() >= 0) {
                    text = getString(SyncStringIds.FOUND) + " " + progressEvent.getProgress() + " (" + progressEvent.getTotal() + ")";
                }
                foundLoggerId = progressEvent.getProgress();
                getListener().onStatusText(text);
                break;
            }

            case READING_HISTOGRAM:
                getListener().onStatusText(getString(SyncStringIds.READING_HISTOGRAM) + " " + progressEvent.getTotal() + "/" + progressEvent.getCount());
                break;

            case READINGSOUNDSIGNAL:

                getListener().onDeviceFound(progressEvent.getTotal() + "%", progressEvent.getProgress());
                getListener().onStatusText(getString(SyncStringIds.READING_SOUND_SIGNAL) + " " + progressEvent.getTotal() + "%");
                break;

            case LOGGER_FINISHED:


                // In a specific search this is a failure when nothing was found or the found ID
                // differs from the searched one, e.g. searching 12 but finding 15. A reachable
                // search (-2) skips this check.
                if (searchLoggerId != -2 && (foundLoggerId < 0 || searchLoggerId != foundLoggerId)) {
                    getListener().onProgressResult(mapStatus(progressEvent, ResultCode.FAILURE), progressEvent.getProgress());
                    getListener().onStatusText(getString(SyncStringIds.LOGGER_FINISHED) + " " + progressEvent.getProgress()
                            + getString(SyncStringIds.FAILED_DETAIL));

                } else if (progressEvent.getResult() == StateChangeEvent.TransferResult.SUCCESSFUL) {
                    // In a reachable run without a FOUND event foundLoggerId is -1, so nothing is
                    // removed.
                    pendingLoggerIds.remove(foundLoggerId);
                    getListener().onStatusText(getString(SyncStringIds.LOGGER_FINISHED) + " " + progressEvent.getProgress() + " " + getString(SyncStringIds.SUCCESS));
                    getListener().onProgressResult(mapStatus(progressEvent, ResultCode.SUCCESS), progressEvent.getProgress());
                } else {
                    getListener().onStatusText(getString(SyncStringIds.LOGGER_FINISHED) + " " + progressEvent.getProgress() + " " + getString(SyncStringIds.ERROR));
                    // The reported code comes from mapStatus, so an ERROR_WHILE_SYNCHRONIZING
                    // result becomes FAILURE despite the SUCCESS default.
                    getListener().onProgressResult(mapStatus(progressEvent, ResultCode.SUCCESS), progressEvent.getProgress());
                }

                // The -2 marker survives so the rest of a reachable run keeps skipping the
                // mismatch check; the found ID is always cleared so the next logger needs its own
                // FOUND event.
                if (searchLoggerId != -2) {
                    searchLoggerId = -1;
                }
                foundLoggerId = -1;
                break;

            case DATA_AVAILABLE:
                // For this state the progress value is the logger serial number.
                syncTimeFromLogger(progressEvent.getProgress());
                log.info("DATA_AVAILABLE for logger " + progressEvent.getProgress());
                getListener().onProgressChanged(progressEvent.getProgress());
                break;

            case SYNC_FINISHED:
                log.info("SYNC Finished");
                // Stores the unreached loggers before the listener sees the final pending set.
                reportUnreachedLoggers();
                getListener().onChannelsChanged(pendingLoggerIds);
                getListener().onStatusText(onlyProgram ? getString(SyncStringIds.SYNC_FINISHED_ONLY_PROGRAM) : getString(SyncStringIds.SYNC_FINISHED));
                searchLoggerId = -1;
                foundLoggerId = -1;
                break;

            case WAITING_FOR_PREVIOUS_SYNC_TO_END:
                getListener().onStatusText(getString(SyncStringIds.WAITING_PREVIOUS_SYNC));
                break;

            default: {
                break;
            }
        }
    }

    private void setPendingLoggers(int[] ids) {
        pendingLoggerIds.clear();
        for (int id : ids) {
            pendingLoggerIds.add(id);
        }
    }

    private DataListener getListener() {
        return (DataListener) listener;
    }

    /**
     * NOT_FOUND and ERROR_WHILE_SYNCHRONIZING force FAILURE, IN_PROGRESS and SUCCESSFUL keep the
     * caller's default, and any other result becomes PROGRESS.
     */
    private ResultCode mapStatus(StateChangeEvent progressEvent, ResultCode galnezoResult) {
        switch (progressEvent.getResult()) {
            case NOT_FOUND:
            case ERROR_WHILE_SYNCHRONIZING:
                galnezoResult = ResultCode.FAILURE;
                break;

            case IN_PROGRESS:
            case SUCCESSFUL:
                break;

            default:
                galnezoResult = ResultCode.PROGRESS;
        }

        return galnezoResult;
    }

    private String getString(int resourceId) {
        return getContext().getResources().getString(resourceId);
    }


    private String getProgressSuffix() {
        // With 4 loggers after 2 searches this yields " (2/4)"; without loggerIds it is empty.
        return loggerIds != null ? " (" + progressCount + "/" + loggerIds.length + ")" : "";
    }

    private String getReachableProgress() {
        return pendingLoggerIds.isEmpty() ? loggerIds.length + "/" + loggerIds.length : (loggerIds.length - pendingLoggerIds.size() + 1) + "/" + loggerIds.length;
    }

    /**
     * Modes other than LIST and REACHABLE map to null, which is passed to the service unchanged.
     */
    private ConnectMode toBluetoothMode(GalnezoCommand cmd) {
        switch (cmd) {
            case LIST:
                return ConnectMode.LIST;
            case REACHABLE:
                return ConnectMode.REACHABLE;
            default:
                return null;
        }
    }

    void setLoggerIds(int[] loggerIds) {
        this.loggerIds = loggerIds;
    }

    public void setOnlyProgram(boolean onlyProgram) {
        this.onlyProgram = onlyProgram;
    }

    void setReadoutOnly(boolean readoutOnly) {
        this.readoutOnly = readoutOnly;
    }

    public void bindGalnezo() {
        startAndBind(GalnezoService.class);
    }

    /**
     * Does nothing until the service is bound. Mode, IDs, pending set and search counter are reset
     * before calling the service so its events are counted against this run; loggerIds must not be
     * null. The onlyProgram and readoutOnly arguments go to the service but do not update the
     * fields. A GalnezoException is reported as FAILURE with logger -1 plus error text.
     */
    void startSyncOverGalnezo(int projectId,
                               GalnezoCommand syncMode,
                               int[] loggerIds,
                               String pattern,
                               boolean onlyProgram,
                               boolean readoutOnly) {

        if (getService() != null) {
            try {
                this.syncMode = syncMode;
                this.loggerIds = loggerIds;
                setPendingLoggers(loggerIds);
                progressCount = 0;
                getService().startSync(projectId, toBluetoothMode(this.syncMode), loggerIds,
                        pattern, onlyProgram, readoutOnly);
                log.info("started synchronization mode {} over galnezo {} for only program {}",
                        this.syncMode, pattern, onlyProgram);
            } catch (GalnezoException e) {
                log.error(e.toString());
                if (listener != null) {
                    getListener().onProgressResult(ResultCode.FAILURE, -1);
                    getListener().onStatusText(getString(SyncStringIds.ERROR));
                }
            }
        }
    }

    void stopSyncOverGalnezo() {
        if (getService() != null) {
            // Aborts only if bound; no listener call is made here.
            getService().abortOperation();
            log.info("Synchronization stopped");
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // what 3 carries a StateChangeEvent, 1 a link status and 7 a TransferEvent; all other
        // codes go to the superclass.
        switch (msg.what) {
            case 3:
                handleSyncProgress((StateChangeEvent) msg.obj);
                break;
            case 1:
                handleLinkStatus(msg);
                break;
            case 7:
                forwardMeasurement((TransferEvent) msg.obj);
                break;
            default:
                super.onMessage(msg);
        }
    }


    /**
     * Registers replyMessenger if set, else messenger. LIST and REACHABLE then start with the
     * parameters stored before binding, and CONNECT_GALNEZO only connects. No link key means no
     * sync starts.
     */
    @Override
    protected void onGalnezoConnected(ComponentName className, IBinder binder) {

        log.info("onServiceConnected");
        // The binder is expected to be the service's LocalBinder; another binder type fails this
        // cast.
        setService(((GalnezoService.LocalBinder) binder).getService());

        if (getService() != null) {
            getService().registerClient(replyMessenger != null ?
                    replyMessenger : messenger);
        }

        // No sync starts without a link key, although the client is already registered.
        String galneZoPattern = MeasurementHelper.getLinkKey(getContext());

        if (galneZoPattern == null) {
            log.error("no galneZoPattern found");
            return;
        }

        String pattern = MeasurementHelper.buildLinkPattern(getContext(), galneZoPattern);
        // Other modes neither start a sync nor connect.
        switch (syncMode) {
            case LIST:
            case REACHABLE:
                startSyncOverGalnezo(ProjectState.getInstance().getProjectId(), syncMode, loggerIds, pattern, onlyProgram, readoutOnly);
                break;
            case CONNECT_GALNEZO:
                connect();
        }
    }

    GalnezoCommand getSyncMode() {
        return syncMode;
    }

    boolean isSyncInProgress() {
        // True only while bound, not idle and with a sync marked active.
        return getService() != null && !getService().isIdle() && getService().isSyncActive();
    }

    public void reportUnreachedLoggers() {
        if (pendingLoggerIds != null) {
            // An empty pending set is still stored, overwriting any earlier list.
            String concatenatedLoggerIds = MeasurementHelper.joinIds(pendingLoggerIds);
            ProjectState.getInstance().storeProjectSetting("loggerIds.not.reached", concatenatedLoggerIds);
        }
    }
}
