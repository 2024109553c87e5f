/*
 * Drives the protocol between the app and a galnezo device and the loggers and Alpha devices it
 * reaches, turning high-level requests into numbered commands queued on the GalnezoClient. Replies
 * arrive through the SessionListener callbacks, and onRecordData dispatches them by command number
 * to handlers, which fire events on the listener list. During a synchronization each sync-related
 * reply calls runSyncStep, a state machine that resumes at syncStep, sends the next command and
 * stops until the following reply. Because replies carry no request context, shared fields such as
 * syncStep, loggerFound, lastCommand, transmitState and the update positions tie each reply back
 * to the request that caused it. Two Timers report wakeup and connection-test countdown progress
 * once per second.
 */
package app.dravevo;

import app.audio.codec.Adpcm16Decoder;
import app.audio.codec.AdpcmDecoder;
import app.comm.device.CommUtil;
import app.comm.device.ConnectionStatus;
import app.comm.device.Device;
import app.device.type.AlphaModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Device communication between Galnezo and Alpha/Zonescan
 * Additional to a GalnezoClient, it knows all protocol details and creates messages important attributes
 */
public class ZonescanCommunication implements SessionListener {
    private static final Logger LOG = LoggerFactory.getLogger(ZonescanCommunication.class);

    /**
     * Sound transmission lifecycle: sendTransmitSound sets TRANSMITTING_SOUND, the last sound
     * frame switches to TRANSMITTING_LEVEL, and a stop asked for during sound waits in
     * WAITING_FOR_STOP_TRANSMITTING until that last frame.
     */
    public enum TransmitState {OFF, TRANSMITTING_SOUND, TRANSMITTING_LEVEL, WAITING_FOR_STOP_TRANSMITTING}

    /**
     * Selects the branches taken after the galnezo cache CRC check (reply 23) and after a modem
     * reply to command 1 during an update.
     */
    public enum GalnezoType {LOGGER, GALNEZO, ALPHAV2, ALPHA_GSM, ALPHA_ETHERNET}

    /**
     * Every outgoing request is queued through this client; its replies come back through
     * onRecordData.
     */
    GalnezoClient galnezo;
    boolean galnezoConnected = false;
    /**
     * Last link state reported to listeners; handleGalnezoState compares against it so status text
     * is fired only on a change.
     */
    private LinkState connState = LinkState.DISCONNECTED;
    /**
     * Set by connectTo; onSessionStart uses it to decide between starting the galnezo info request
     * and only enabling fast polling.
     */
    private boolean autoConnect;
    /**
     * True during a connection test; handleModemReply then routes replies to commands 23 and 24 to
     * the test, and command 20 replies go to handleConnectionTestStatus.
     */
    private boolean remoteLogger;
    /**
     * Chooses the per-repeat duration in startRemoteTest, 1200 ms when true and 11000 ms when
     * false.
     */
    private boolean remoteActive;
    /**
     * Set in connectTo and handleGalnezoInfo and cleared by the first accepted command 21 reply;
     * while set, a 54 reply sets the radio state and a ready 45 reply sends the settings command.
     */
    private boolean calibrating;
    private GalnezoListenerList listener = new GalnezoListenerList();
    /**
     * Updated from the replies to commands 1, 45 and the calibrating 21 reply; its firmware
     * revision gates several protocol variants.
     */
    private GalnezoStatus galnezoInfo = new GalnezoStatus();
    /**
     * last Command sent via  SendCommand
     */
    private int lastCommand;
    /**
     * if true wait for Replay on sent Logger or Galnezo command
     */
    private boolean waitReply;
    /**
     * Target of the device read and write chains driven by requestDeviceValue and
     * writeDeviceValue.
     */
    private DeviceConfig deviceInfo;
    /**
     * When true, each command 20 reply outside a sync queues another status request, so the logger
     * is polled continuously.
     */
    private boolean connectionTest;
    private boolean syncRunning;

    private int deviceId;
    /**
     * Id of the logger being synchronized; in search mode it stays 0 until a command 50 reply
     * names one.
     */
    private int loggerFound;
    /**
     * False when the found logger is not in syncList, which makes LOGGERLOCK skip reporting it.
     */
    private boolean loggerInSyncList;
    private GalnezoCache syncSettings;
    /**
     * Settings held for a sync requested while a stopping sync still runs; runSyncStep starts them
     * once the old sync ends.
     */
    private GalnezoCache pendingSyncSettings;
    private boolean syncRestartPending;
    /**
     * Step at which runSyncStep resumes when the next sync-related reply arrives.
     */
    private SyncStep syncStep;
    private int connectionTestId;
    /**
     * Index of the 256-byte signal block being read; GETCORRSETTINGS sets it to -1 so the first
     * increment yields block 0.
     */
    private int corrIndex;
    /**
     * When true, time or correlation settings are written in SETRADIOPARAMS even if nothing else
     * differs.
     */
    private boolean resyncNeeded;
    /**
     * Latest LoggerStatus parsed during a sync from a 20 or 51 reply; most sync decisions compare
     * against it.
     */
    private LoggerStatus lastDescriptor;
    /**
     * One record per logged day, filled by handleLoggerState and later by amplitude distribution
     * replies; null when no history was read.
     */
    private SatelliteRecord[] histogramBins;
    private SignalHeader signalReading;
    private int ampDistIndex;

    /**
     * Phase of the running update, reported inside each FirmwareUpdateStatus.
     */
    private GalnezoOperation loggerState;
    /**
     * Outcome reported with LOGGER_FINISHED: NOT_FOUND until GETLOGGERSTATE sets
     * ERROR_WHILE_SYNCHRONIZING, and SUCCESSFUL once a lock command is acknowledged with ack 0.
     */
    private StateChangeEvent.TransferResult syncResult;
    private ConnectionTest statusMessage;

    /**
     * Position in syncList when loggers are visited by list rather than by search.
     */
    private int syncIndex;
    /**
     * Counter index of the last counter request; handleCounters only reports replies for index 13.
     */
    private int lastCounterRequest;
    /**
     * Last reported level; set to -1 when level reading starts so the first reading always differs
     * and is reported.
     */
    private int lastLevel;
    /**
     * Set by sendSwitchOn and sendSwitchOff so the command 70 reply can be reported as the
     * matching power state.
     */
    private int switchState;
    private int targetDevice;
    /**
     * Wakeup duration in seconds; zero makes WakeupProgressTask cancel itself on its next tick.
     */
    private int wakeupTotal;
    private int wakeupElapsed;
    private int retryCount;
    private int countdownElapsed;
    private int countdownSeconds;
    /**
     * Chooses whether a logger version read during an update is reported as the new or the current
     * version, and whether completion reports 100 percent.
     */
    private boolean loggerFirmwareEqualAlpha;
    private ArrayList<Integer> syncList;
    private ValueList valueList;
    private int updateId;
    private int transferPos;
    /**
     * Byte positions in the firmware transfer: updatePos is confirmed progress, transferPos the
     * end of the last block requested.
     */
    private int updatePos;
    private int updateTotal;
    private int expectedCrc;
    private int updateCrc;
    private int blockSize;

    private GalnezoType connectionType;
    /**
     * While true, onRecordData first offers every reply to handleUpdateReply.
     */
    private boolean operationActive;
    /**
     * One-shot follow-up for the reply to the next modem command 1; handlePendingAction resets it
     * to NONE.
     */
    PendingAction pendingAction;
    private TransmitState transmitState;
    /**
     * Name shown with each status text; cleared when the session ends or fails.
     */
    private String connectionName = null;

    private Timer countdownTimer;
    private boolean stopRequested;
    private Timer repeatTimer;

    public ZonescanCommunication(Device connection) {
        galnezo = new GalnezoClient(connection);
        // Shared timer for wakeup progress ticks; cancelTimers ends its thread.
        repeatTimer = new Timer();
        LOG.info("ZonescanCommunication");
    }

    public GalnezoClient getGalnezo() {
        return galnezo;
    }

    /**
     * Unregisters the given listener from the listener list.
     */
    public void sendStatus(LoggerListener loggerListener) {
        listener.removeListener(loggerListener);
    }

    public TransmitState getTransmitState(){
        return transmitState;
    }
    /**
     * Registers the given listener on the listener list.
     */
    public void sendStatusUpdate(LoggerListener loggerListener) {
        listener.addListener(loggerListener);
    }

    /**
     * Synchronized like startSync and requestStopSync, which change the flag under the same lock.
     */
    public synchronized boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Sends the 16-bit value little-endian as modem command 0x47; initDevice passes -1, giving
     * bytes 0xff 0xff, and handleValues passes the next key to page through the value list.
     */
    private boolean sendVolume(int volume) {
        int[] data = {volume & 0xff, (volume >> 8) & 0xff};
        return sendCommand(targetDevice, 0x47, 2, 0x44, data, 200, true);
    }

    /**
     * The reply to command 36 is reported by handleModemReply as a wakeup event.
     */
    public void sendParameter(int deviceId, int value) {
        sendCommand(deviceId, 36, 2, 0, new int[]{value & 0xff, (value >> 8) & 0xff}, 200, true);
    }

    /**
     * Starts the modem as the GSM model and arms READ_MODEMINITRESULT, so the reply to command 1
     * triggers command 35 to targetDevice instead of a found event.
     */
    public void sendSwitchCommand(int base) {
        startModem(base, AlphaModel.AL820_GSM, PendingAction.READ_MODEMINITRESULT);
    }

    public void startDevice(int deviceId, AlphaModel model) {
        startModem(deviceId, model, PendingAction.NONE);
    }

    /**
     * The Ethernet model uses command 0x20 expecting 0x40 reply bytes; every other model uses
     * command 0x01 expecting 0x10.
     */
    public void startModem(int base, AlphaModel model, PendingAction action) {
        pendingAction = action;
        if (action != PendingAction.NONE) {
            targetDevice = base;
        }
        if (model == AlphaModel.AL820_ETH) {
            sendCommand(base, 0x20, 0, 0x40, null, 333, true);
        } else
            sendCommand(base, 0x01, 0, 0x10, null, 333, true);
    }

    public void sendClear(int deviceId) {
        sendCommand(deviceId, 37, 0, 0, null, 200, true);
    }

    /**
     * The reply to command 9 is reported as the galnezo end event by handleModemReply.
     */
    public void sendRestart(int deviceId) {
        sendCommand(deviceId, 9, 0, 0, null, 200, true);
    }

    /**
     * The running WakeupProgressTask sees wakeupTotal at 0 on its next tick and cancels itself.
     */
    public void stopWakeup() {
        wakeupTotal = 0;
        galnezo.setWakeup(false);
    }

    /**
     * Ends the timer threads. Called when the service drops this communication; it schedules no
     * task afterwards.
     */
    public void cancelTimers() {
        repeatTimer.cancel();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    public void beginConnectMode(GalnezoType type, DeviceTypes version, int resync) {
        this.connectionType = type;
        this.operationActive = true;
        this.loggerFirmwareEqualAlpha = false;
        throw null;
    }

    /**
     * A request while a sync runs is accepted only after requestStopSync: the settings are parked
     * and runSyncStep restarts with them when the old sync ends; without a stop it returns false.
     */
    public synchronized boolean startSync(GalnezoCache settings) {
        if (syncRunning) {
            if (stopRequested) {
                syncRestartPending = true;
                LOG.info("restarted Sync");
                pendingSyncSettings = settings;
                listener.fireStateChange(this, GalnezoState.WAITING_FOR_PREVIOUS_SYNC_TO_END, 0, 0, 0);
                return true;
            }
        } else {
            syncSettings = settings;
            syncRunning = true;
            stopRequested = false;
            syncRestartPending = false;
            syncStep = SyncStep.STARTSYNC;
            connectionTest = false;
            remoteLogger = false;
            LOG.info("Start Synchronization");
            galnezo.setFastPolling(true);
            // Runs the first step right away, which sends the first command; later steps run from
            // onRecordData.
            runSyncStep(true);
            return true;
        }
        return false;
    }

    /**
     * Only raises the flag; runSyncStep acts on it at the next sync-related reply.
     */
    public synchronized void requestStopSync() {
        LOG.info("Stop Sync");
        stopRequested = true;
    }

    /**
     * Runs the synchronization state machine until a command is sent or the sync ends.
     *
     * @param success whether the last reply was successful
     * @return true while the sync is still running
     */
    synchronized boolean runSyncStep(boolean success) {
        boolean keepRunning = true;
        syncLoop:
        while (true) {
            // A stop is honoured between steps. In SEARCHLOGGER with searchReachable the galnezo
            // is told to stop searching. In LOGGERLOCK the current logger is still reported, but
            // keepRunning is already false, so that case breaks out instead of starting the next
            // logger.
            if (stopRequested) {
                if (syncStep == SyncStep.SEARCHLOGGER && syncSettings.autoStart) {
                    sendStopSync();
                }
                if (syncStep != SyncStep.LOGGERLOCK) {
                    keepRunning = false;
                    break;
                }
                keepRunning = false;
            }
            switch (syncStep) {
                case STARTSYNC:
                    LOG.info("STARTSYNC");
                    // A new sync always walks its page list from index 0.
                    syncIndex = 0;
                    syncList = syncSettings.getPages();
                    loggerInSyncList = true;
                    // On a full sync the galnezo clock is set first; the reply to command 2
                    // resumes at SETCOMMLINKTIME.
                    if (syncSettings.isDirty()) {
                        sendGalnezoTime();
                        syncStep = SyncStep.SETCOMMLINKTIME;
                        break syncLoop;
                    }
                    // fall through
                case SETCOMMLINKTIME:
                    // syncSettings.loggerId is taken as the wakeup duration in seconds; a positive
                    // value sends the wakeup and waits for the 39 or 62 reply.
                    int wakeupSeconds = syncSettings.loggerId;
                    if (wakeupSeconds > 0) {
                        syncStep = SyncStep.WAKEUP;
                        sendWakeup(wakeupSeconds);
                        listener.fireStateChange(this, GalnezoState.WAKEUP, 0, 0, 0);
                        break syncLoop;
                    }
                    // fall through
                case WAKEUP:
                    LOG.info("WAKEUP");
                    // fall through
                case STARTNEXTLOGGERSYNC:
                    // Clears the previous logger's history and signal so they are not reported
                    // with the next logger.
                    histogramBins = null;
                    signalReading = null;
                    resyncNeeded = syncSettings.isDirty();
                    LOG.info("STARTNEXTLOGGERSYNC");
                    if (stopRequested) {
                        if (syncSettings.autoStart) {
                            sendStopSync();
                        }
                        listener.fireStateChange(this, GalnezoState.SYNC_FINISHED, 0, 0, 0);
                    } else if (syncList.size() == 0) {
                        listener.fireStateChange(this, GalnezoState.SYNC_FINISHED, 0, 0, 0);
                    } else {
                        syncResult = StateChangeEvent.TransferResult.NOT_FOUND;
                        // In search mode loggerFound starts at 0 and is filled from the command-50
                        // reply by handleSearchResult. The busy flag is dropped while the galnezo
                        // searches.
                        if (syncSettings.autoStart) {
                            syncStep = SyncStep.SEARCHLOGGER;
                            loggerFound = 0;
                            galnezo.setFastPolling(false);
                            startSearch(syncSettings.repeat);
                            if (loggerInSyncList) {
                                listener.fireStateChange(this, GalnezoState.SEARCHREACHABLE, 0, 0, 0);
                            }
                            break syncLoop;
                        }
                        // List mode, for example syncList [101, 102]: index 0 queries 101,
                        // LOGGERLOCK raises syncIndex to 1 and queries 102, and at index 2 the
                        // sync finishes.
                        if (syncIndex < syncList.size()) {
                            int nextLogger = syncList.get(syncIndex).intValue();
                            loggerFound = nextLogger;
                            loggerInSyncList = true;
                            syncStep = SyncStep.GETLOGGERSTATE;
                            retryCount = 0;
                            // With repeat, command 51 is used so handleLoggerState also reads the
                            // daily history; otherwise command 20 only refreshes lastDescriptor.
                            if (syncSettings.repeat) {
                                sendDeviceQuery(nextLogger);
                            } else {
                                sendStatusRequest(nextLogger);
                            }
                            listener.fireStateChange(this, GalnezoState.SEARCHSPECIFIC, loggerFound, 0, 0);
                            break syncLoop;
                        }
                        listener.fireStateChange(this, GalnezoState.SYNC_FINISHED, 0, 0, 0);
                    }
                    keepRunning = false;
                    break syncLoop;
                case SEARCHLOGGER:
                    // No logger found yet: each 50 reply leads to another 50 request, and
                    // handleSearchResult fills loggerFound once a logger answers.
                    if (loggerFound == 0) {
                        if (stopRequested) {
                            if (syncSettings.autoStart) {
                                sendStopSync();
                            }
                            listener.fireStateChange(this, GalnezoState.SYNC_FINISHED, 0, 0, 0);
                            keepRunning = false;
                            break syncLoop;
                        }
                        sendSyncRequest();
                        break syncLoop;
                    }
                    loggerInSyncList = isInSyncList(loggerFound);
                    LOG.info("Logger found: " + loggerFound + " in sync list: " + loggerInSyncList);
                    // A logger outside the list only gets a lock command without acknowledge, and
                    // LOGGERLOCK does not report it because loggerInSyncList is false.
                    if (!loggerInSyncList) {
                        syncStep = SyncStep.LOGGERLOCK;
                        sendLoggerCommand(loggerFound, syncSettings.index, false, false, false);
                        break syncLoop;
                    }
                    galnezo.setFastPolling(true);
                    syncStep = SyncStep.GETLOGGERSTATE;
                    // fall through
                case GETLOGGERSTATE:
                    LOG.info("GETLOGGERSTATE");
                    syncResult = StateChangeEvent.TransferResult.ERROR_WHILE_SYNCHRONIZING;
                    // A logger clock more than 60 s from now forces a resync; for example a
                    // timestamp 90 s off gives 90 > 60.
                    if (Math.abs(new Date().getTime() - lastDescriptor.timestamp.getTime()) / 1000L > 60L) {
                        resyncNeeded = true;
                    }
                    // The first history record's scale is reported as the level, or -1 when no
                    // history was read.
                    int level = histogramBins != null ? histogramBins[0].getScale() : -1;
                    listener.fireStateChange(this, GalnezoState.FOUND, loggerFound, level, 0);
                    syncStep = SyncStep.GETAMPDIST;
                    ampDistIndex = 0;
                    // fall through
                case GETAMPDIST:
                    LOG.info("GETAMPDIST " + ampDistIndex);
                    // Distribution 0 arrived inside the 51 reply, so only indices 1 to rawCount-1
                    // are requested; with rawCount 3 indices 1 and 2 are fetched, then the step
                    // moves on.
                    if (syncSettings.repeat && lastDescriptor.rawCount > ampDistIndex + 1) {
                        ampDistIndex++;
                        LOG.info("Get AmpDist " + loggerFound + " " + (ampDistIndex + 1) + "/" + lastDescriptor.rawCount);
                        sendAmpDistRequest(loggerFound, ampDistIndex);
                        listener.fireStateChange(this, GalnezoState.READING_HISTOGRAM, loggerFound, ampDistIndex, lastDescriptor.rawCount);
                        break syncLoop;
                    }
                    // The signal is read only when strict mode is set and the logger reports it
                    // enabled.
                    if (syncSettings.strict && lastDescriptor.enabled) {
                        syncStep = SyncStep.GETCORRSETTINGS;
                        // Galnezo version 234 and above reads the signal header with command 81,
                        // older ones with command 40. Both replies are parsed by
                        // handleSignalHeader.
                        if (galnezoInfo.getFirmwareRev() >= 234) {
                            sendDeviceDataRequest(loggerFound);
                        } else {
                            sendHistogramRequest(loggerFound);
                        }
                        break syncLoop;
                    }
                    syncStep = SyncStep.SETLOGGERPARAMS;
                    // Amplitude settings are written only when they differ from the logger's;
                    // otherwise the loop re-enters the switch at SETLOGGERPARAMS without waiting
                    // for a reply.
                    if (!ampSettingsEqual(syncSettings, lastDescriptor)) {
                        sendAmpSettings(loggerFound, syncSettings);
                        break syncLoop;
                    }
                    continue;
                case GETCORRSETTINGS:
                    LOG.info("GETCORRSETTINGS");
                    corrIndex = -1;
                    syncStep = SyncStep.GETCORRSIGNAL;
                    // fall through
                case GETCORRSIGNAL:
                    corrIndex++;
                    LOG.info("GETCORRSIGNAL " + corrIndex);
                    // Block count is totalBytes/256, so 1024 bytes gives blocks 0 to 3;
                    // compression codes 1 to 5 use the addressed read with a flag telling whether
                    // more blocks follow, other codes the block-index read.
                    if (corrIndex < signalReading.getTotalBytes() / 256) {
                        if (signalReading.getCompressionCode() != 1 && signalReading.getCompressionCode() != 2 && signalReading.getCompressionCode() != 5
                                && signalReading.getCompressionCode() != 3 && signalReading.getCompressionCode() != 4) {
                            sendSignalBlockRequest(loggerFound, corrIndex);
                        } else {
                            sendTimeSettingsA(loggerFound, corrIndex * 256, corrIndex + 1 < signalReading.getTotalBytes() / 256);
                        }
                        // Progress in percent: (corrIndex+1) * 25600 / totalBytes, so block 0 of
                        // 1024 bytes gives 25.
                        listener.fireStateChange(this, GalnezoState.READINGSOUNDSIGNAL, loggerFound, (corrIndex + 1) * 25600 / signalReading.getTotalBytes(), 0);
                        break syncLoop;
                    }
                    syncStep = SyncStep.SETLOGGERPARAMS;
                    if (!ampSettingsEqual(syncSettings, lastDescriptor)) {
                        sendAmpSettings(loggerFound, syncSettings);
                        break syncLoop;
                    }
                    continue;
                case SETLOGGERPARAMS:
                    LOG.info("SETLOGGERPARAMS");
                    syncStep = SyncStep.SETRADIOPARAMS;
                    // With the default channel table only signal and noise are written, and only
                    // when they differ. A custom table needs logger firmware 53 or later and
                    // galnezo version 232 or later. Otherwise only signal and noise are sent and
                    // warning 1 is raised.
                    if (syncSettings.channelTable.isDefault()) {
                        if (!radioSettingsEqual(syncSettings, lastDescriptor)) {
                            sendTimeSettings(loggerFound, syncSettings);
                            break syncLoop;
                        }
                    } else {
                        if (lastDescriptor.cycleLength >= 53 && galnezoInfo.getFirmwareRev() >= 232) {
                            sendLoggerSettings(loggerFound, syncSettings);
                            break syncLoop;
                        }
                        sendTimeSettings(loggerFound, syncSettings);
                        listener.fireWarning(this, 1);
                        break syncLoop;
                    }
                    // fall through
                case SETRADIOPARAMS:
                    LOG.info("SETRADIOPARAMS");
                    // An active setting always forces the write; active sends correlation settings
                    // (42), otherwise the time step uses command 16.
                    resyncNeeded = resyncNeeded || syncSettings.active;
                    if (resyncNeeded) {
                        if (syncSettings.active) {
                            syncStep = SyncStep.SETCORRELATION;
                            sendSetCorrelation(loggerFound, syncSettings);
                            break syncLoop;
                        }
                        syncStep = SyncStep.SETTIME;
                        sendConfigReqA(loggerFound);
                        break syncLoop;
                    }
                    // fall through
                case SETTIME:
                case SETCORRELATION:
                    LOG.info("" + syncStep);
                    // Locked settings read counter set 13 before locking; the reply resumes at
                    // GETCOUNTERS.
                    if (syncSettings.isLocked()) {
                        sendCounterRequest(loggerFound, 13, null);
                        syncStep = SyncStep.GETCOUNTERS;
                        LOG.info("Reading counters");
                        break syncLoop;
                    }
                    // fall through
                case GETCOUNTERS:
                    syncStep = SyncStep.LOGGERLOCK;
                    // The final lock acknowledges, keeps data and resets counters; its ack-0 reply
                    // marks syncResult SUCCESSFUL.
                    sendLoggerCommand(loggerFound, syncSettings.index, true, true, true);
                    break syncLoop;
                case LOGGERLOCK:
                    LOG.info("LOGGERLOCK");
                    if (loggerInSyncList) {
                        if (syncSettings.autoStart && success) {
                            // In search mode a synchronized logger is removed so later searches do
                            // not sync it again; list mode walks the list by syncIndex instead.
                            syncList.remove(Integer.valueOf(loggerFound));
                        }
                        if (success) {
                            if (histogramBins != null || signalReading != null) {
                                listener.fireSearchResult(this, loggerFound, histogramBins, signalReading, lastDescriptor);
                            }
                        }
                        listener.fireStateChange(this, GalnezoState.LOGGER_FINISHED, loggerFound, 0, 0, syncResult);
                    }
                    // keepRunning is false here only after a stop, so the finished logger is still
                    // reported but no next logger starts.
                    if (keepRunning) {
                        syncStep = SyncStep.STARTNEXTLOGGERSYNC;
                        syncIndex++;
                        continue;
                    }
                    break syncLoop;
                default:
                    break syncLoop;
            }
        }
        if (!keepRunning) {
            // Cleared before a pending restart so startSync takes its fresh-start branch.
            syncRunning = false;
            if (syncRestartPending) {
                LOG.info("starting Sync again");
                startSync(pendingSyncSettings);
                return true;
            }
            syncStep = SyncStep.SYNCEND;
            galnezo.setFastPolling(false);
            LOG.info("SYNCEND");
        }
        return keepRunning;
    }

    /**
     * switchState 6 makes the command 70 reply report SWITCHING_ON.
     */
    public void sendSwitchOn(int deviceId) {
        int[] data = {0x03, 0x06, 0x01, 0x00};
        switchState = 6;
        sendCommand(deviceId, 0x46, 4, 0, data, 333, true);
    }

    /**
     * switchState 2 makes the command 70 reply report OFF.
     */
    public void sendSwitchOff(int deviceId) {
        int[] data = new int[2];
        data[0] = 0x01;
        data[1] = 0x02;
        switchState = 2;
        sendCommand(deviceId, 0x46, 2, 0, data, 333, true);
    }

    /**
     * Starts the read chain at command 3; each reply is parsed by handleDeviceValue, which
     * requests the next value until the chain ends.
     */
    public void setDevice(int deviceId, AlphaModel model) {
        deviceInfo = new DeviceConfig(deviceId, model);
        requestDeviceValue(0);
    }

    /**
     * Starts the write chain at command 2; each acknowledged write triggers the next through
     * handleModemReply.
     */
    public void setDeviceConfig(DeviceConfig config) {
        deviceInfo = config;
        writeDeviceValue(0);
    }

    /**
     * Starts paging the value list with key -1; handleValues appends each page and requests the
     * next.
     */
    public void initDevice(int id) {
        targetDevice = id;
        valueList = new ValueList();
        sendVolume(-1);
    }

    public void connect(String name) {
        connectTo(name, true);
    }

    public void queryLogger(int id) {
        remoteLogger = false;
        connectionTest = false;
        sendStatusRequest(id);
    }

    /**
     * With connectionTest set, each status reply queues another request, so the logger is
     * monitored until another mode clears the flag.
     */
    public void monitorLogger(int id) {
        deviceId = id;
        remoteLogger = false;
        connectionTest = true;
        sendStatusRequest(id);
    }

    /**
     * Starts by looking for the master with a status request; handleConnectionTestStatus then
     * starts the timed remote test.
     */
    public void startConnectionTest(int viaDevice, int testId, int mode) {
        deviceId = viaDevice;
        this.connectionTestId = testId;
        remoteLogger = true;
        statusMessage = new ConnectionTest();
        statusMessage.setMode(mode);
        statusMessage.setState(ConnectionTest.TestState.SEARCHING_MASTER);
        listener.fireParameterSet(this, statusMessage);
        connectionTest = false;
        remoteActive = false;
        LOG.info("Connection Test " + testId + " via " + viaDevice);
        sendStatusRequest(deviceId);
    }

    /**
     * Status request, command 20, with the 4-byte id and a 13000 wait.
     */
    void sendStatusRequest(int deviceId) {
        galnezo.queueCommand(20, 4, deviceIdBytes(deviceId), 13000);
    }

    void sendLevelRequest(int base) {
        galnezo.queueCommandData(0x3f, 4, deviceIdBytes(base));
    }

    void sendConfigReqA(int base) {
        galnezo.queueCommandDefaultDelay(16, 4, deviceIdBytes(base), true);
    }

    /**
     * Search poll, command 50; its reply is parsed by handleSearchResult.
     */
    void sendSyncRequest() {
        galnezo.queueCommandEmpty(50, true);
    }

    void sendStopSync() {
        galnezo.queueRequest(6);
    }

    /**
     * Search mode 2 asks for amplitude distributions, 0 for none.
     */
    void startSearch(boolean ampDist) {
        int[] data = {ampDist ? 2 : 0};
        galnezo.queueCommandData(5, 1, data);
    }

    /**
     * Revisions below 236 first queue a priority command 3, and revisions 233 and above send the
     * duration with a wait of seconds*1000+1000, so 30 s waits 31000 like the fixed command 39.
     * Progress then ticks once per second.
     */
    public void sendWakeup(int seconds) {
        if (seconds < 1) {
            return;
        }
        wakeupTotal = seconds;
        if (galnezoInfo.getFirmwareRev() < 236) {
            galnezo.queuePriorityCommand(3, 2, new int[]{12, 128}, 1000);
        }
        if (galnezoInfo.getFirmwareRev() < 233) {
            // older Commlinks only support a fixed wakeup of 30 seconds
            galnezo.queueWithTimeout(39, 31000);
            if (seconds != 30) {
                listener.fireWarning(this, 2);
                wakeupTotal = 30;
            }
        } else {
            int[] data = new int[2];
            writeInt16(data, 0, seconds);
            galnezo.queueCommand(62, 2, data, seconds * 1000 + 1000);
        }
        wakeupElapsed = 0;
        repeatTimer.schedule(new WakeupProgressTask(), 1000L, 1000L);
    }

    void sendDeviceQuery(int operation) {
        galnezo.queueCommandDefaultDelay(51, 4, deviceIdBytes(operation), true);
    }

    void sendDeviceDataRequest(int operation) {
        galnezo.queueCommandDefaultDelay(81, 4, deviceIdBytes(operation), true);
    }

    /**
     * Five bytes: logger id followed by the distribution index.
     */
    void sendAmpDistRequest(int operation, int value) {
        int[] data = newPacket(operation, 5);
        data[4] = value;
        galnezo.queueCommandDefaultDelay(49, 5, data, true);
    }

    void sendSignalBlockRequest(int operation, int block) {
        int[] data = newPacket(operation, 5);
        data[4] = block;
        galnezo.queueCommandDefaultDelay(41, 5, data, true);
    }

    void sendHistogramRequest(int operation) {
        galnezo.queueCommandDefaultDelay(40, 4, deviceIdBytes(operation), true);
    }

    void requestCalibration() {
        galnezo.queueRequest(54);
    }

    void requestGalnezoState() {
        galnezo.queueRequest(45);
    }

    void requestGalnezoInfo() {
        galnezo.queueRequest(1);
    }

    /**
     * Six bytes: id followed by the 16-bit value, command 21.
     */
    public void sendSettings(int operation, int value) {
        int[] data = newPacket(operation, 6);
        writeInt16(data, 4, value);
        galnezo.queueCommandData(21, 6, data);
    }

    /**
     * Eight bytes: id, mode, then the acknowledge, keep-data and reset-counters flags as 0 or 1.
     */
    void sendLoggerCommand(int operation, int mode, boolean acknowledge, boolean keepData, boolean resetCounters) {
        int[] data = newPacket(operation, 8);
        data[4] = mode;
        data[5] = acknowledge ? 1 : 0;
        data[6] = keepData ? 1 : 0;
        data[7] = resetCounters ? 1 : 0;
        galnezo.queueCommandData(8, 8, data);
    }

    /**
     * Twenty bytes: id, counter index, then 15 bytes preset to 0x55 and overwritten by at most 15
     * serial values; a 20-value serial copies only its first 15.
     */
    public void sendCounterRequest(int operation, int counterIndex, int[] serial) {
        int[] data = newPacket(operation, 20);
        data[4] = counterIndex;
        lastCounterRequest = counterIndex;
        for (int j = 5; j < 20; j++) {
            data[j] = 0x55;
        }
        if (serial != null) {
            int length = serial.length;
            if (length > 15) {
                length = 15;
            }
            System.arraycopy(serial, 0, data, 5, length);
        }
        galnezo.queueCommandDefaultDelay(53, 20, data, true);
    }

    /**
     * Nine bytes: id, 32-bit byte address and a flag set while more blocks follow, command 82.
     */
    void sendTimeSettingsA(int base, int address, boolean more) {
        int[] data = newPacket(base, 9);
        writeInt32(data, 4, address);
        data[8] = more ? 1 : 0;
        LOG.info("Queue Read SPI");
        galnezo.queueCommandDefaultDelay(82, 9, data, true);
    }

    /**
     * Eight bytes: id, then 16-bit start and stop frequency, command 38.
     */
    void sendTimeSettings(int base, GalnezoCache settings) {
        int[] data = newPacket(base, 8);
        writeInt16(data, 4, settings.startFrequency);
        writeInt16(data, 6, settings.stopFrequency);
        galnezo.queueCommandDefaultDelay(38, 8, data, true);
    }

    /**
     * Eleven bytes: id, 16-bit limit, count, mode, 16-bit priority and channel, command 42.
     */
    void sendSetCorrelation(int base, GalnezoCache set) {
        int[] data = newPacket(base, 11);
        writeInt16(data, 4, set.limit);
        data[6] = set.count;
        data[7] = set.mode;
        writeInt16(data, 8, (set.priority));
        data[10] = set.channel;
        LOG.debug("sendSetCorrelation " + CommUtil.toHex(set.limit) + " durationFac=" + set.channel + " sampfact=" + set.count + " blockPause=" + set.priority + " blocks=" + set.mode);
        galnezo.queueCommandDefaultDelay(42, 11, data, true);
    }

    /**
     * Twelve bytes: id, 16-bit timeout and retries, interval, offset and a zero 16-bit field,
     * command 52.
     */
    void sendAmpSettings(int deviceId, GalnezoCache settings) {
        int[] data = newPacket(deviceId, 12);
        writeInt16(data, 4, settings.timeout);
        writeInt16(data, 6, settings.retries);
        data[8] = settings.interval;
        data[9] = settings.offset;
        writeInt16(data, 10, 0); //clear Alarm
        galnezo.queueCommandDefaultDelay(52, 12, data, true);
    }

    /**
     * Pairs each cached setting with the logger field it is written to, so an unchanged logger
     * needs no write.
     */
    boolean ampSettingsEqual(GalnezoCache settings, LoggerStatus status) {
        return settings.timeout == status.rawPressure && settings.retries == status.rawHumidity
                && settings.interval == status.rawLight && settings.offset == status.phase;
    }

    boolean radioSettingsEqual(GalnezoCache settings, LoggerStatus status) {
        return settings.startFrequency == status.rawSignal && settings.stopFrequency == status.rawNoise;
    }

    boolean isInSyncList(int id) {
        return syncList.contains(id);
    }

    /**
     * Byte 6 packs bandwidth into the low two bits and the channel mask into the upper six;
     * bandwidth 1 with mask 3 gives 1 + 12 = 13. The queue is cleared and this command put first,
     * so it goes out before any pending request.
     */
    public void sendTransmitSound(int operation, int signalLength, int channelMask, int frequency, int bandwidth, int vol) {
        transmitState = TransmitState.TRANSMITTING_SOUND;
        deviceId = operation;
        int[] data = newPacket(operation, 8);
        data[4] = signalLength;
        data[5] = frequency;
        data[6] = ((bandwidth & 3) + ((channelMask << 2) & 0xfc));
        data[7] = vol;
        galnezo.clearQueue();
        galnezo.queueCommandFront(58, 8, data, 11000, true);
    }

    /**
     * During sound a stop only marks WAITING_FOR_STOP_TRANSMITTING; handleSoundData sets OFF after
     * the last frame and calls this again, which then sends 0x54.
     */
    public void stopTransmit() {
        if (transmitState == TransmitState.TRANSMITTING_SOUND || transmitState == TransmitState.WAITING_FOR_STOP_TRANSMITTING) {
            transmitState = TransmitState.WAITING_FOR_STOP_TRANSMITTING;
        } else {
            transmitState = TransmitState.OFF;
            if (deviceId > 0) {
                galnezo.queueCommandData(0x54, 4, deviceIdBytes(deviceId));
            }
        }
    }

    void sendLoggerSettings(int operation, GalnezoCache set) {
        sendLoggerInfo(operation, set.channelTable);
    }

    /**
     * Thirty-five bytes: id followed by the first 31 values of the channel table, command 0x3d.
     */
    public void sendLoggerInfo(int operation, ChannelTable channels) {
        int data[] = newPacket(operation, 35);
        System.arraycopy(channels.toArray(), 0, data, 4, 31);
        galnezo.queueCommandDefaultDelay(0x3d, 35, data, true);
    }

    /**
     * Wraps a device command inside galnezo command 64: id, 16-bit timeout, payload length plus
     * one for the command byte, expected reply length, command, then payload. sendVolume, for
     * example, builds 11 bytes with byte 6 set to 3. lastCommand lets handleModemReply interpret
     * the reply.
     */
    boolean sendCommand(int deviceId, int command, int length, int replyLength, int[] data, int timeout, boolean waitReply) {
        int total = length + 9;
        this.waitReply = waitReply;
        int[] packet = new int[total];
        writeId(packet, deviceId);
        writeInt16(packet, 4, timeout);
        packet[6] = length + 1;
        packet[7] = replyLength;
        packet[8] = command;
        lastCommand = command;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                packet[i + 9] = data[i];
            }
        }
        // The wait handed to the galnezo is timeout * 32, for example 200 gives 6400.
        return galnezo.queueCommand(64, total, packet, timeout * 32);
    }

    /**
     * Little-endian, least significant byte first, each element masked to 0..255.
     */
    void writeInt32(int[] data, int pos, int value) {
        data[pos] = value & 0xff;
        data[pos + 1] = (value >> 8) & 0xff;
        data[pos + 2] = (value >> 16) & 0xff;
        data[pos + 3] = (value >> 24) & 0xff;
    }

    /**
     * Same little-endian layout as writeInt32 at position 0; every packet begins with the id this
     * way.
     */
    void writeId(int[] data, int id) {
        data[0] = id & 0xff;
        data[1] = (id >> 8) & 0xff;
        data[2] = (id >> 16) & 0xff;
        data[3] = (id >> 24) & 0xff;
    }

    void writeInt16(int[] data, int pos, int value) {
        data[pos] = value & 0xff;
        data[pos + 1] = (value >> 8) & 0xff;
    }

    int[] deviceIdBytes(int id) {
        return newPacket(id, 4);
    }

    int[] newPacket(int id, int length) {
        int[] data = new int[length];
        writeId(data, id);
        return data;
    }

    /**
     * Reads the remote result, expecting 36 bytes; the reply reaches handleRemoteState because
     * remoteLogger is set.
     */
    private void requestRemoteResult() {
        sendCommand(deviceId, 24, 0, 36, null, 333, true);
    }

    /**
     * Example: inactive with 3 repeats gives 33000 ms, countdownSeconds (33000+1000)/1000 = 34 and
     * a timeout field of 1000, which sendCommand passes to the galnezo as 32000.
     */
    private void startRemoteTest() {
        int duration = (remoteActive ? 1200 : 11000) * statusMessage.getRepeatCount();
        countdownSeconds = (duration + 1000) / 1000;
        int[] data = newPacket(connectionTestId, 7);
        int timeout = duration / 33;
        writeInt16(data, 4, timeout);
        data[6] = statusMessage.getChannel();
        sendCommand(deviceId, 23, 7, 0, data, timeout, true);
    }

    /**
     * The countdown timer is created once and reused for every test; cancelTimers ends it.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        countdownElapsed = 0;
        statusMessage.setTestDuration(countdownSeconds);
        statusMessage.setState(ConnectionTest.TestState.WAITING);
        listener.fireParameterSet(this, statusMessage);
        countdownTimer.schedule(new CountdownTask(), 1000L, 1000L);
    }

    /**
     * Seven bytes: day, month counted from 1, 16-bit year, 16-bit minutes since midnight and
     * second; 14:05:30 gives 845 minutes and 30.
     */
    private void sendGalnezoTime() {
        int[] data = new int[7];
        Calendar calendar = new GregorianCalendar();
        data[0] = calendar.get(Calendar.DAY_OF_MONTH);
        data[1] = calendar.get(Calendar.MONTH) + 1;
        writeInt16(data, 2, calendar.get(Calendar.YEAR));
        writeInt16(data, 4, calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
        data[6] = calendar.get(Calendar.SECOND);
        galnezo.queueCommandDefaultDelay(2, 7, data, true);
    }

    /**
     * Always resets pendingAction, so an armed action runs on only one command 1 reply.
     */
    private boolean handlePendingAction() {
        boolean handled = true;
        switch (pendingAction) {
            case READ_MODEMINITRESULT:
                sendCommand(targetDevice, 35, 0, 32, null, 200, true);
                break;
            default:
                handled = false;
                break;
        }
        pendingAction = PendingAction.NONE;
        return handled;
    }

    /**
     * Ack 8 means the master was not reached, so the status request is repeated; any other reply
     * configures the test and starts it.
     */
    private void handleConnectionTestStatus(ClockEvent message) {
        if (message.ack == 8) {
            sendStatusRequest(deviceId);
            return;
        }
        statusMessage.processResponse(message);
        startRemoteTest();
    }

    /**
     * A fresh header per read, so blocks of an earlier signal are never mixed in;
     * handleSignalBlock fills it by corrIndex.
     */
    private void handleSignalHeader(ClockEvent message) {
        signalReading = new SignalHeader();
        signalReading.readHeader(message);
    }

    private void handleSignalBlock(ClockEvent message) {
        signalReading.readBlock(message, corrIndex);
    }

    /**
     * An id of 0 leaves loggerFound 0, so runSyncStep polls again; a logger outside the list is
     * only recorded, and runSyncStep then locks it without reading it.
     */
    private void handleSearchResult(ClockEvent message) {
        int id = message.readInt32(0);
        loggerFound = id;
        if (id != 0 && isInSyncList(id)) {
            handleLoggerState(message);
        }
    }

    /**
     * The date is at byte 230 of 50 and 51 replies and at byte 0 of 49 replies; the spectrum goes
     * into the record with that date, and a date without record is ignored.
     */
    private void readAmpDist(ClockEvent message, SatelliteRecord[] records) {
        int command = message.command;
        int offset;
        if (command == 50 || command == 51) {
            offset = 230;
        } else if (command == 49) {
            offset = 0;
        } else {
            return;
        }
        int day = message.readUInt8(offset + 0);
        int month = message.readUInt8(offset + 1);
        int year = message.readUInt16(offset + 2);
        SatelliteRecord match = null;
        for (SatelliteRecord record : records) {
            if (record.matchesDate(year, month, day)) {
                match = record;
                break;
            }
        }
        if (match == null) {
            return;
        }
        match.readSpectrum(message, offset);
    }

    /**
     * Each accepted reply queues the next level request, so levels are polled until transmitState
     * changes; only changed levels are reported, the first value as sqrt(raw/1024), so 1048576
     * gives 32.
     */
    private void handleLevel(ClockEvent message) {
        if (transmitState == TransmitState.TRANSMITTING_LEVEL && message.ack == 0) {
            int level = message.readUInt16(4);
            if (level != lastLevel) {
                lastLevel = level;
                listener.fireLevel(this, (int) Math.sqrt(message.readUInt32(0) / 1024.0), level);
            }
            sendLevelRequest(deviceId);
        }
    }

    /**
     * The size field counts two bytes beyond the values, so size 10 appends 8 bytes taken from
     * byte 4 on and requests the page at the returned key; size 2 or less ends paging and reports
     * the list.
     */
    private void handleValues(ClockEvent message) {
        if (message.dataLength < 4) {
            return;
        }
        int count = 0;
        int size = message.readUInt16(0);
        if (size >= 2) {
            count = size - 2;
        }
        int nextKey = message.readInt16(2);
        if (count > 0) {
            valueList.appendValues(message.getDataRange(4, count + 4));
            sendVolume(nextKey);
        } else {
            listener.fireResponse(this, valueList);
        }
    }

    /**
     * During calibration the reply updates galnezoInfo and ends calibration; afterwards each
     * accepted reply is forwarded as sound signal data.
     */
    private void handleConfig(ClockEvent message) {
        if (message.ack == 0) {
            if (calibrating) {
                calibrating = false;
                galnezoInfo.update(message);
                LOG.info("Calibration: " + galnezoInfo.getCalibrationText());
            } else {
                listener.fireSoundSignal(this, message.getData());
            }
        }
    }

    /**
     * With repeat, rawRange gives the number of days. The date at byte 36 is the newest day and
     * each 6-byte record from byte 40 steps one day back, so day 2 uses bytes 52 to 57.
     * Distribution 0 is read from the same reply.
     */
    private void handleLoggerState(ClockEvent message) {
        LoggerStatus status = lastDescriptor = new LoggerStatus(message);
        if (syncSettings.repeat) {
            int days = status.rawRange;
            if (days > 0) {
                histogramBins = new SatelliteRecord[days];
                Date date = message.readDate(36);
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                int headerWord1 = message.readUInt16(20);
                int headerWord2 = message.readUInt16(22);
                int headerByte1 = message.readUInt8(24);
                int headerByte2 = message.readUInt8(25);
                for (int i = 0; i < lastDescriptor.rawRange; i++) {
                    int offset = i * 6;
                    histogramBins[i] = new SatelliteRecord(calendar.get(Calendar.YEAR), 1 + calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH), headerWord1, headerWord2, headerByte1, headerByte2,
                            message.readUInt8(offset + 40), message.readUInt8(offset + 41) / 2.0,
                            toVoltage(message.readUInt8(offset + 42)), toTemperature(message.readUInt8(offset + 43)),
                            toTemperature(message.readUInt8(offset + 44)), message.readUInt8(offset + 45));
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                if (lastDescriptor.rawCount > 0) {
                    readAmpDist(message, histogramBins);
                }
                return;
            }
        }
        histogramBins = null;
    }

    /**
     * Four 32- and 16-bit counters starting at byte 0; other counter sets are ignored.
     */
    private void handleCounters(ClockEvent message) {
        if (message.ack != 0) {
            return;
        }
        if (lastCounterRequest == 13) {
            listener.fireHistogram(this, loggerFound, message.readUInt32(0), message.readUInt32(4), message.readUInt16(8), message.readUInt16(10));
            LOG.info("Counters RXSearch: " + message.readUInt32(0) + " RXCount: " + message.readUInt32(4) + " corr: "
                    + message.readUInt16(8) + " listen: " + message.readUInt16(10));
        }
    }

    /**
     * Consumes update replies; returns false for commands it does not own so the normal dispatch
     * handles them. Modem replies (64) are delegated to handleUpdateState.
     */
    private boolean handleUpdateReply(ClockEvent message) {
        int command = message.command;
        boolean handled = true;
        if (command == 64) {
            handleUpdateState(message);
            return true;
        }
        int ack = message.ack;
        if (ack != 0) {
            // A failed status read is retried up to five times with progress retryCount*100/6, for
            // example 50 after the third; the sixth failure ends with ERROR.
            if (command == 20) {
                if (++retryCount < 6) {
                    sendStatusRequest(updateId);
                    FirmwareUpdateStatus status = new FirmwareUpdateStatus(updateId, loggerState);
                    listener.fireSyncProgress(this, status, retryCount * 100 / 6);
                } else {
                    operationActive = false;
                    listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, GalnezoOperation.ERROR), -1);
                }
            } else if (command == 25) {
                // A non-zero ack to command 25 is treated as the logger restarting after the
                // update, so the logger is searched again and its version is later reported as the
                // new one.
                loggerFirmwareEqualAlpha = true;
                retryCount = 0;
                loggerState = GalnezoOperation.SEARCH_LOGGER_AFTER_UPDATE;
                sendStatusRequest(updateId);
                listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, loggerState), -1);
            } else {
                operationActive = false;
                listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, GalnezoOperation.ERROR), -1);
            }
            return true;
        }
        switch (command) {
            case 8:
                operationActive = false;
                listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, GalnezoOperation.COMPLETED), loggerFirmwareEqualAlpha ? 100 : -1);
                break;
            case 500:
                listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, loggerState), message.readUInt8(0));
                break;
            // The logger's cycleLength and flagA fields are reported as major and minor version.
            case 20: {
                LoggerStatus loggerStatus = new LoggerStatus(message);
                FirmwareUpdateStatus status = new FirmwareUpdateStatus(updateId, loggerState);
                if (loggerFirmwareEqualAlpha) {
                    status.setNewMajorVersion(loggerStatus.cycleLength);
                    status.setNewMinorVersion(loggerStatus.flagA);
                } else {
                    status.setCurrentMajorVersion(loggerStatus.cycleLength);
                    status.setCurrentMinorVersion(loggerStatus.flagA);
                }
                listener.fireSyncProgress(this, status, -1);
                sendSettings(updateId, 61440);
                break;
            }
            case 21: {
                // Version bytes 1 and 2 and a 16-bit build at byte 3 are reported to the
                // listeners.
                int versionMajor = message.readUInt8(1);
                int versionMinor = message.readUInt8(2);
                int build = message.readUInt16(3);
                listener.fireProgress(this, updateId, -1, -1, versionMajor, versionMinor, build);
                if (!loggerFirmwareEqualAlpha) {
                    throw null;
                }
                sendLoggerCommand(updateId, 2, false, false, false);
                break;
            }
            // A matching CRC on the galnezo cache moves on to the logger or galnezo update,
            // depending on connectionType. A mismatch erases the cache, and the reply to 27
            // restarts the transfer from position 0.
            case 23:
                if (expectedCrc == message.readUInt16(0)) {
                    if (connectionType == GalnezoType.LOGGER) {
                        loggerState = GalnezoOperation.SEARCH_LOGGER;
                        retryCount = 0;
                        sendStatusRequest(updateId);
                        listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, loggerState), -1);
                    } else if (connectionType == GalnezoType.GALNEZO) {
                        loggerState = GalnezoOperation.UPDATE_GALNEZO;
                        int[] data = new int[2];
                        writeInt16(data, 0, expectedCrc);
                        galnezo.queueCommand(30, 2, data, 1000);
                        listener.fireSyncProgress(this, new FirmwareUpdateStatus(-1, loggerState), -1);
                    }
                } else {
                    galnezo.queueRequest(27);
                    loggerState = GalnezoOperation.ERASE_GALNEZO_CACHE;
                }
                break;
            // Retries are switched off before asking the logger for its cache CRC with command 26.
            case 24:
                galnezo.setRetry(false);
                galnezo.queueCommand(26, 4, newPacket(updateId, 4), 5000);
                loggerState = GalnezoOperation.GET_LOGGER_CACHE_CRC;
                listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, loggerState), -1);
                break;
            // A matching logger CRC starts the logger update with command 25; a mismatch ends the
            // update with ERROR.
            case 26:
                if (message.readUInt16(0) == expectedCrc) {
                    int[] data = newPacket(updateId, 6);
                    writeInt16(data, 4, expectedCrc);
                    galnezo.queueCommand(25, 6, data, 10000);
                    loggerState = GalnezoOperation.UPDATE_LOGGER;
                    listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, loggerState), -1);
                } else {
                    operationActive = false;
                    listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, GalnezoOperation.ERROR), -1);
                }
                break;
            // The cache is erased, so the transfer restarts from position 0 with fast polling.
            case 27:
                loggerState = GalnezoOperation.TRANSFER_TO_GALNEZO;
                updatePos = 0;
                transferPos = 0;
                galnezo.setFastPolling(true);
                sendTransferStep();
                break;
            // Command 43 confirms 32 more bytes; command 44 repeats the current step without
            // advancing.
            case 43:
                updatePos += 32;
                transferPos += 32;
                sendTransferStep();
                break;
            case 44:
                sendTransferStep();
                break;
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * A non-zero state marks the remote active before the next test starts, while a zero state
     * clears it only after startRemoteTest, so it affects the following test. The 2 s sleep blocks
     * the calling thread while the result is shown.
     */
    private void handleRemoteState(ClockEvent message) {
        int state = (int) message.readUInt32(0);
        LOG.info("remoteLoggerState: " + state);
        if (state != 0) {
            remoteActive = true;
        }
        statusMessage.processDetails(message);
        statusMessage.setState(ConnectionTest.TestState.RESULT);
        listener.fireParameterSet(this, statusMessage);
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }
        startRemoteTest();
        if (state == 0) {
            remoteActive = false;
        }
    }

    /**
     * Modem replies during an update are interpreted by lastCommand, since the reply itself
     * carries only the wrapper command 64.
     */
    private void handleUpdateState(ClockEvent message) {
        int ack = message.ack;
        if (ack == 0) {
            switch (lastCommand) {
                case 1:
                    if (connectionType == GalnezoType.ALPHAV2) {
                        int[] data = {196, 236};
                        sendCommand(updateId, 60, 2, 0, data, 200, true);
                    } else if (connectionType == GalnezoType.ALPHA_GSM) {
                        sendCommand(updateId, 50, 0, 0, null, 200, true);
                    }
                    break;
                case 50:
                    throw null;
                case 55:
                    // A CRC mismatch steps the position back 64 bytes so that range is sent again.
                    if (message.readUInt16(0) != updateCrc) {
                        updatePos -= 64;
                        LOG.warn("Update CrC wrong Updatepos: " + updatePos);
                    }
                    if (!reportProgress()) {
                        galnezo.setFastPolling(false);
                        sendCommand(updateId, 52, 0, 2, null, 200, true);
                    }
                    break;
                case 52:
                    message.readUInt16(0);
                    throw null;
                case 53:
                    loggerState = GalnezoOperation.COMPLETED;
                    operationActive = false;
                    listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, loggerState), -1);
                    break;
                case 60:
                    throw null;
                case 61: {
                    // The confirmed position arrives in 4-byte words, and the local position only
                    // moves back; updatePos 1024 with a reply of 200 gives 800.
                    int confirmedPos = message.readInt32(0) * 4;
                    if (updatePos != confirmedPos && updatePos > confirmedPos) {
                        updatePos = confirmedPos;
                    }
                    if (!reportAlphaProgress()) {
                        galnezo.setFastPolling(false);
                        loggerState = GalnezoOperation.UPDATE_ALPHA;
                        sendCommand(updateId, 62, 0, 2, null, 500, true);
                        listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, loggerState), -1);
                    }
                    break;
                }
                case 62:
                    loggerState = GalnezoOperation.COMPLETED;
                    operationActive = false;
                    listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, loggerState), -1);
                    break;
                default:
                    break;
            }
        } else {
            // Ack 8 to the final commands 62 or 53 still counts as completed; any other error ends
            // the update with ERROR.
            if ((lastCommand == 62 || lastCommand == 53) && ack == 8) {
                loggerState = GalnezoOperation.COMPLETED;
                operationActive = false;
            } else {
                loggerState = GalnezoOperation.ERROR;
                operationActive = false;
            }
            listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, loggerState), -1);
        }
    }

    private void sendTransferStep() {
        LOG.debug("UpdateTransferToGalnezo");
        if (updatePos < updateTotal) {
            throw null;
        }
        // Once the whole image is confirmed, the galnezo cache CRC is requested with command 23,
        // whose reply is checked against expectedCrc.
        if (updatePos == updateTotal) {
            galnezo.setFastPolling(false);
            galnezo.queueRequest(23);
            return;
        }
        if (transferPos == updatePos + blockSize) {
            throw null;
        }
        // The low 16 bits of the new end position are sent as command 0x2c.
        transferPos = updatePos + blockSize;
        int buffer[] = new int[2];
        buffer[0] = transferPos & 0xff;
        buffer[1] = (transferPos >> 8) & 0xff;
        galnezo.queueCommandData(0x2c, 2, buffer);
    }

    private boolean reportProgress() {
        // Capped at 100, so 5000 of 4000 bytes reports 100 instead of 125; the path that returns
        // false tells the caller the transfer is done.
        int percent = updatePos * 100 / updateTotal;
        if (percent > 100) {
            percent = 100;
        }
        listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, loggerState), percent);
        if (updatePos < updateTotal) {
            throw null;
        }
        if (updatePos < updateTotal) {
            throw null;
        }
        return false;
    }

    private boolean reportAlphaProgress() {
        // Same capped percentage as reportProgress; reaching the end returns false, which starts
        // the final command 62.
        int percent = updatePos * 100 / updateTotal;
        if (percent > 100) {
            percent = 100;
        }
        listener.fireSyncProgress(this, new FirmwareUpdateStatus(updateId, loggerState), percent);
        if (updatePos < updateTotal) {
            int block = updatePos / 4;
            throw null;
        }
        return false;
    }

    private void handleSoundData(ClockEvent message) {
        int ack = message.ack;
        int remaining = 0;
        // An error ack is reported as a negative frame index; only ack 8 leaves the transmit state
        // unchanged, and since its frame is not decoded remaining stays 0 and the end handling
        // below runs.
        if (ack != 0) {
            if (ack != 8) {
                transmitState = TransmitState.OFF;
            }
            listener.fireFrame(this, -ack, 0, null);
            if (message.ack != 8) {
                return;
            }
        }
        if (message.ack == 0) {
            int header = message.readUInt16(0);
            // Top four header bits hold remaining frames plus one, and 0 there means unknown;
            // 0x3005 gives 2 remaining frames at index 5, while 0x0005 gives Integer.MAX_VALUE at
            // index 5.
            remaining = ((header >> 12) & 0xf) - 1;
            if (remaining < 0) {
                remaining = Integer.MAX_VALUE;
            }
            int index = header & 0xfff;
            int predictor = message.readInt16(2);
            int step = message.readUInt16(4);
            int count = message.dataLength - 6;
            if (count < 1) {
                return;
            }
            // Each byte holds two 4-bit samples, low nibble first; the first nibble is decoded
            // with the transmitted predictor and step, which seed the decoder for the rest.
            int[] samples = new int[count * 2];
            int first = message.readUInt8(6);
            AdpcmDecoder decoder = new Adpcm16Decoder();
            samples[0] = decoder.decodeNibble(first & 0xf, predictor, step);
            samples[1] = decoder.decode((first >> 4) & 0xf);
            for (int i = 1; i < count; i++) {
                int value = message.readUInt8(i + 6);
                int pos = i * 2;
                samples[pos] = decoder.decode(value & 0xf);
                samples[pos + 1] = decoder.decode((value >> 4) & 0xf);
            }
            listener.fireFrame(this, index, remaining, samples);
        }
        // After the last frame sound transmission turns into level polling, or a deferred stop
        // sends its stop command.
        if (remaining == 0) {
            switch (transmitState) {
                case TRANSMITTING_SOUND:
                    LOG.info("Start reading level");
                    transmitState = TransmitState.TRANSMITTING_LEVEL;
                    lastLevel = -1;
                    sendLevelRequest(deviceId);
                    break;
                case WAITING_FOR_STOP_TRANSMITTING:
                    transmitState = TransmitState.OFF;
                    stopTransmit();
                    break;
                default:
                    break;
            }
            listener.fireSyncEnd();
        }
    }

    /**
     * During a connection test only the replies to 23 and 24 are used: 23 starts the countdown and
     * 24 delivers the result.
     */
    private void handleModemReply(ClockEvent message) {
        if (remoteLogger) {
            if (lastCommand == 23) {
                startCountdown();
            } else if (lastCommand == 24) {
                handleRemoteState(message);
            }
            return;
        }
        boolean handled = false;
        if (waitReply) {
            // A failed device command ends the exchange with a completed event; the ack is not
            // reported.
            if (message.ack != 0) {
                listener.fireCompleted();
                return;
            }
            handled = true;
            switch (lastCommand) {
                case 1:
                    if (!handlePendingAction()) {
                        listener.fireFound(this, new AlphaState(message));
                    }
                    break;
                case 2:
                case 4:
                case 16:
                case 18:
                case 20:
                case 22:
                case 29:
                    // Replies to writes continue the write chain, and replies to reads are parsed
                    // before the next read.
                    writeDeviceValue(lastCommand);
                    break;
                case 3:
                case 15:
                case 17:
                case 19:
                case 21:
                case 28:
                case 30:
                    handleDeviceValue(message);
                    break;
                case 9:
                    listener.fireGalnezoEnd(this);
                    break;
                case 31:
                    listener.fireSearchDone(this);
                    break;
                case 36:
                    listener.fireWakeup(this);
                    break;
                case 70:
                    handleRemoteSwitch(message);
                    break;
                case 71:
                    handleValues(message);
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        // Replies to other commands, or commands sent without waiting, are forwarded raw with the
        // command number and ack.
        if (!handled) {
            listener.fireSoundData(this, lastCommand, message.getData(), message.ack);
        }
    }

    /**
     * Reports the power state set by the last switch command; state 3 reports the data carried in
     * the reply.
     */
    private void handleRemoteSwitch(ClockEvent frame) {
        switch (switchState) {
            case 2:
                listener.fireTimeSet(this, new LoggerRecord(LoggerRecord.PowerState.OFF));
                break;
            case 3:
                listener.fireTimeSet(this, new LoggerRecord(frame));
                break;
            case 6:
                listener.fireTimeSet(this, new LoggerRecord(LoggerRecord.PowerState.SWITCHING_ON));
                break;
        }
    }

    /**
     * When requestDeviceValue has no next command, the filled device config is reported.
     */
    private void handleDeviceValue(ClockEvent message) {
        deviceInfo.parseResponse(lastCommand, message);
        if (!requestDeviceValue(lastCommand)) {
            listener.fireTransfer(this, deviceInfo);
        }
    }

    private void handleAmpDist(ClockEvent message) {
        readAmpDist(message, histogramBins);
    }

    /**
     * While no sound is transmitted each accepted reply queues the next state request, so the
     * galnezo is polled continuously; the clock is reset when it differs by more than 60 s or is
     * flagged invalid.
     */
    private void handleGalnezoState(ClockEvent message) {
        if (message.ack != 0) {
            return;
        }
        galnezoInfo.update(message);
        if (calibrating && galnezoInfo.isReady()) {
            // Once ready during calibration the settings command 21 is sent; mode 1 gets 6144,
            // other modes 4096, and its reply ends calibration.
            sendSettings(1, galnezoInfo.getMode() == 1 ? 6144 : 4096);
        }
        long timeDiff = Math.abs(new Date().getTime() - galnezoInfo.getTimestamp().getTime());
        LOG.debug("TimeDiff " + timeDiff + " TimeOK: " + galnezoInfo.isTimeValid());
        if (transmitState == TransmitState.OFF) {
            if (timeDiff > 60000L || !galnezoInfo.isTimeValid()) {
                sendGalnezoTime();
            }
            requestGalnezoState();
        }
        listener.fireStatus(this, galnezoInfo);
        if (!calibrating && galnezoInfo.isReady()) {
            if (connState != LinkState.READY) {
                connState = LinkState.READY;
                listener.fireStatusText(this, connState, connectionName);
            }
        }
        if (!galnezoInfo.isReady()) {
            if (connState != LinkState.INITIALIZING) {
                connState = LinkState.INITIALIZING;
                listener.fireStatusText(this, connState, connectionName);
            }
        }
    }

    private void setRadioState(int state) {
        galnezoInfo.setRadioState(state);
        requestGalnezoState();
    }

    /**
     * Read chain driven by the previous command: 0 to 3, 3 to 15, 15 to 17, 17 to 19, 19 to 21, 21
     * to 28, 28 to 30, then end. Unset cases keep command 28 and 108 reply bytes. Returns false at
     * the end or without a config.
     */
    private boolean requestDeviceValue(int value) {
        DeviceConfig config = deviceInfo;
        if (config == null) {
            return false;
        }
        int replyLength = 108;
        int command = 28;
        int timeout;
        if (value == 0) {
            replyLength = 84;
            command = 3;
            timeout = 360;
        } else {
            switch (value) {
                case 3:
                    replyLength = 82;
                    command = 15;
                    break;
                case 15:
                    replyLength = 64;
                    command = 17;
                    break;
                case 17:
                    command = 19;
                    break;
                case 19:
                    replyLength = 64;
                    command = 21;
                    break;
                case 21:
                    break;
                case 28:
                    replyLength = 60;
                    command = 30;
                    break;
                default:
                    replyLength = 0;
                    command = 0;
                    break;
            }
            timeout = 200;
        }
        if (command == 0) {
            return false;
        }
        return sendCommand(config.getDeviceId(), command, 0, replyLength, null, timeout, true);
    }

    /**
     * Write chain: 0 to 2, then 4, 16, 18, 20, 22, 29 and 31; the reply to 31 fires the search
     * done event. A null request from the config also stops the chain.
     */
    private boolean writeDeviceValue(int value) {
        DeviceConfig config = deviceInfo;
        if (config == null) {
            return false;
        }
        int command = 29;
        int timeout;
        if (value == 0) {
            command = 2;
            timeout = 360;
        } else {
            switch (value) {
                case 2:
                    command = 4;
                    break;
                case 4:
                    command = 16;
                    break;
                case 16:
                    command = 18;
                    break;
                case 18:
                    command = 20;
                    break;
                case 20:
                    command = 22;
                    break;
                case 22:
                    break;
                case 29:
                    command = 31;
                    break;
                default:
                    command = 0;
                    break;
            }
            timeout = 200;
        }
        if (command == 0) {
            return false;
        }
        int[] data = config.buildRequest(command);
        if (data == null) {
            return false;
        }
        return sendCommand(deviceInfo.getDeviceId(), command, data.length, 0, data, timeout, true);
    }

    /**
     * Starts the initialization chain: command 54 sets the radio state, 45 reports the state, and
     * once ready the 21 reply ends calibration. Revision 236 logs as version 2.36.
     */
    private void handleGalnezoInfo(ClockEvent message) {
        galnezoInfo.reset();
        galnezoInfo.update(message);
        LOG.info("Galnezo Version: " + galnezoInfo.getFirmwareRev() / 100 + "." + galnezoInfo.getFirmwareRev() % 100);
        calibrating = true;
        requestCalibration();
    }

    @Override
    public void onConnectError(ConnectionStatus status) {
        // Maps the connection failure to the link state shown to listeners; unlisted failures
        // count as disconnected.
        switch (status) {
            case CONNECTIONDEVICE_NOT_AVAILABLE:
                connState = LinkState.BLUETOOTH_OFF;
                break;
            case REMOTE_DEVICE_NOT_IN_LIST:
                connState = LinkState.GALNEZO_NOT_PAIRED;
                break;
            case REMOTE_DEVICE_NOT_FOUND:
                connState = LinkState.GALNEZO_NOT_FOUND;
                break;
            default:
                connState = LinkState.DISCONNECTED;
                break;
        }
        listener.fireStatusText(this, connState, connectionName);
        connectionName = null;
    }

    /**
     * With autoConnect the galnezo info request starts the initialization; otherwise the link is
     * only marked busy.
     */
    @Override
    public void onSessionStart() {
        LOG.info("Galnezo connected");
        galnezoConnected = true;
        if (autoConnect) {
            requestGalnezoInfo();
        } else {
            galnezo.setFastPolling(true);
        }
        connState = LinkState.CONNECTED;
        listener.fireStatusText(this, connState, connectionName);
    }

    @Override
    public void onSessionEnd() {
        LOG.info("Galnezo disconnected");
        galnezoConnected = false;
        connState = LinkState.DISCONNECTED;
        listener.fireStatusText(this, connState, connectionName);
        connectionName = null;
    }

    /**
     * With paired devices, each entry is split at '|', and name is a regular expression that must
     * match one whole part. The second part becomes the connection name. No match leaves name null
     * and reports GALNEZO_NOT_PAIRED. A null device list means Bluetooth is off.
     */
    void connectTo(String name, boolean autoConnect) {
        // Example: name "Galnezo.*" against entry "dev1|Galnezo 12" matches the second part, so
        // the whole entry is connected and "Galnezo 12" becomes the connection name. The second
        // part becomes the name whichever part matched. Without an open port the name is used
        // directly.
        this.autoConnect = autoConnect;
        operationActive = false;
        transmitState = TransmitState.OFF;
        if (galnezo.isPortOpen()) {
            // Select Connection
            String[] devices = galnezo.getPortNames();

            if (devices == null) {
                connState = LinkState.BLUETOOTH_OFF;
                listener.fireStatusText(this, connState, "");
                return;
            }
            LOG.info("starting Communication");
            String devName = null;
            boolean nameFound = false;
            int i = 0;
            while (i < devices.length) {
                String[] nameArray = devices[i].split("\\|");
                int j = 0;
                while (j < nameArray.length) {
                    if (nameArray[j].matches(name)) {
                        devName = devices[i];
                        if (nameArray.length >= 2) {
                            connectionName = nameArray[1];
                        }
                        nameFound = true;
                        break;
                    }
                    j++;
                }
                if (nameFound) {
                    break;
                }
                i++;

            }
            if (!nameFound) {
                LOG.warn("Link '" + name + "' not found in " + Arrays.toString(devices));
            }
            name = devName;
        } else {
            connectionName = name;
        }
        if (null != name) {
            galnezo.connect(name, this);
            connState = LinkState.CONNECTING;
            // Set before connecting so the first replies after the session starts follow the
            // calibration path.
            calibrating = true;
            listener.fireStatusText(this, connState, connectionName);
        } else {
            connState = LinkState.GALNEZO_NOT_PAIRED;
            listener.fireStatusText(this, connState, connectionName);
        }
    }

    /**
     * react on any Bt message comming over connection
     * handle state mashinery from any obtained data and finally forward it to UI
     */
    @Override
    public void onRecordData(ClockEvent message) {
        // Error messages are forwarded untouched; during an update operation its replies are
        // consumed before the normal dispatch.
        if (message.isError()) {
            listener.fireClock(this, message);
            return;
        }
        if (operationActive && handleUpdateReply(message)) {
            return;
        }
        // true if the reply advances the synchronization
        boolean continueSync;
        switch (message.command) {
            // The galnezo info reply starts calibration and never advances a sync.
            case 1:
                handleGalnezoInfo(message);
                continueSync = false;
                break;
            case 2:
                // sendGalnezoTime is also called from handleGalnezoState, so a time reply only
                // advances the sync while the sync is waiting in SETCOMMLINKTIME.
                continueSync = syncStep == SyncStep.SETCOMMLINKTIME;
                break;
            case 5:
            case 16:
            case 38:
            case 42:
            case 52:
            case 61:
                continueSync = true;
                break;
            case 8:
                // Only an acknowledged lock marks the logger as successfully synchronized.
                if (message.ack == 0) {
                    syncResult = StateChangeEvent.TransferResult.SUCCESSFUL;
                }
                continueSync = true;
                break;
            case 20:
                // Outside a sync a status reply is reported, and it drives monitoring and the
                // connection test; inside a sync it only refreshes lastDescriptor.
                if (!syncRunning) {
                    listener.fireLogger(this, new LoggerStatus(message));
                    if (connectionTest) {
                        sendStatusRequest(deviceId);
                    }
                    if (remoteLogger) {
                        handleConnectionTestStatus(message);
                    }
                    continueSync = false;
                } else {
                    lastDescriptor = new LoggerStatus(message);
                    continueSync = true;
                }
                break;
            case 21:
                handleConfig(message);
                continueSync = false;
                break;
            case 39:
            case 62:
                // The wakeup has finished, so the progress task stops on its next tick; outside a
                // sync a final wakeup event is fired.
                wakeupTotal = 0;
                if (!syncRunning) {
                    listener.fireStateChange(this, GalnezoState.WAKEUP, 0, -1, 0);
                }
                continueSync = true;
                break;
            case 40:
            case 81:
                if (message.ack == 0) {
                    handleSignalHeader(message);
                }
                continueSync = true;
                break;
            case 41:
            case 82:
                if (message.ack == 0) {
                    handleSignalBlock(message);
                }
                continueSync = true;
                break;
            case 45:
                handleGalnezoState(message);
                continueSync = false;
                break;
            case 49:
                if (message.ack == 0) {
                    handleAmpDist(message);
                }
                continueSync = true;
                break;
            case 50:
                if (message.ack == 0) {
                    handleSearchResult(message);
                }
                continueSync = true;
                break;
            case 51:
                if (message.ack == 0) {
                    handleLoggerState(message);
                }
                continueSync = true;
                break;
            case 53:
                handleCounters(message);
                continueSync = true;
                break;
            case 54:
                // While calibrating, this reply sets the radio state (ack 5 gives 0, anything else
                // gives 1), and setRadioState then requests the galnezo state.
                if (calibrating) {
                    setRadioState(message.ack == 5 ? 0 : 1);
                } else {
                    listener.fireTimeSet(this, new LoggerRecord(message));
                }
                continueSync = false;
                break;
            case 58:
                // Command 58 acknowledges sendTransmitSound; the client is then set to command 59,
                // whose replies handleSoundData decodes.
                galnezo.setCommand(59);
                continueSync = false;
                break;
            case 59:
                handleSoundData(message);
                continueSync = false;
                break;
            case 63:
                handleLevel(message);
                continueSync = false;
                break;
            case 64:
                handleModemReply(message);
                continueSync = false;
                break;
            default:
                continueSync = false;
                break;
        }
        // A failed logger query (51 or 20) is retried with command 51 twice; the third failure,
        // any other failed command, or a stop goes straight to LOGGERLOCK, which with success
        // false reports nothing.
        if (message.ack != 0 && syncRunning && continueSync) {
            int command = message.command;
            if ((command != 51 && command != 20) || stopRequested) {
                syncStep = SyncStep.LOGGERLOCK;
            } else if (++retryCount < 3) {
                sendDeviceQuery(loggerFound);
                continueSync = false;
            } else {
                syncStep = SyncStep.LOGGERLOCK;
            }
        }
        if (continueSync && syncRunning) {
            // The return value keeps syncRunning in step with the state machine, including a
            // restart from a pending sync.
            syncRunning = runSyncStep(message.ack == 0);
        }
    }

    private double toTemperature(int value) {
        // Half-degree steps from -30; a raw value of 100 gives 20.0.
        return value / 2.0 - 30.0;
    }

    private double toVoltage(int value) {
        // Raw 0 gives (0 + 2730) * 3 / 4095 = 2.0; each raw step adds 10 to the scaled value.
        return (value * 10.0 + 2730.0) * 3.0 / 4095.0;
    }

    /**
     * Counts down the test time each second; when it expires the task cancels itself and requests
     * the remote result. A duration of 34 s requests the result on the 34th tick.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            int seconds = countdownSeconds;
            if (seconds == 0) {
                cancel();
                return;
            }
            countdownElapsed++;
            statusMessage.setTestDuration(seconds - countdownElapsed);
            listener.fireParameterSet(this, statusMessage);
            if (countdownElapsed >= seconds) {
                cancel();
                requestRemoteResult();
            }
        }
    }

    /**
     * Reports wakeup progress once per second as a percentage; with 30 s, tick 15 reports 50, and
     * tick 30 cancels the task.
     */
    class WakeupProgressTask extends TimerTask {
        @Override
        public void run() {
            int total = wakeupTotal;
            if (total == 0) {
                cancel();
                return;
            }
            wakeupElapsed++;
            listener.fireStateChange(this, GalnezoState.WAKEUP, 0, wakeupElapsed * 100 / total, 0);
            if (wakeupElapsed >= total) {
                cancel();
            }
        }
    }

    private enum PendingAction {READ_MODEMINITRESULT, NONE}

    /**
     * Steps of runSyncStep, roughly in sending order; the switch falls through from one step to
     * the next when no command needs to be sent.
     */
    enum SyncStep {STARTSYNC, SETCOMMLINKTIME, WAKEUP, STARTNEXTLOGGERSYNC, SEARCHLOGGER, GETLOGGERSTATE, GETCOUNTERS, GETAMPDIST, GETCORRSETTINGS, GETCORRSIGNAL, SETLOGGERPARAMS, SETRADIOPARAMS, SETTIME, SETCORRELATION, LOGGERLOCK, SYNCEND,}

}
