/*
 * Runs an Android service that owns one ZonescanCommunication over a BluetoothConnection, drives
 * it for bound clients and relays each of its events to every registered Messenger as a Message. A
 * request such as startSync runs at once when the link is READY. Otherwise it is stored as a
 * PendingAction, a connection is opened, and the ServiceListener runs the action when the link
 * reports READY. Logger data arriving through onSatellite is imported by SyncTask jobs on a thread
 * pool, and at SYNC_FINISHED the listener waits for those jobs and saves the database. A
 * notification shows link battery and firmware while connected, and a CountdownThread stops the
 * service once no client is bound and no sync is running.
 */
package eu.alvavan.common.android.io.bluetooth;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import app.bluetooth.BluetoothConnection;
import app.core.ProjectState;
import app.leak.calc.PrefUtils;
import app.resources.IconRes;
import app.export.MeasurementHelper;
import app.galnezo.SyncSettings;
import app.audio.SoundPlayer;
import app.device.type.AlphaModel;
import app.device.model.OperatingType;
import app.dravevo.AlphaStateEvent;
import app.dravevo.ChannelTable;
import app.dravevo.GalnezoCache;
import app.dravevo.GalnezoState;
import app.dravevo.CommunicationWarningEvent;
import app.dravevo.ConfigEvent;
import app.dravevo.DeviceConfig;
import app.dravevo.DeviceTypes;
import app.dravevo.FrameEvent;
import app.dravevo.GalnezoOperation;
import app.dravevo.LevelEvent;
import app.dravevo.LinkEvent;
import app.dravevo.LinkPair;
import app.dravevo.LinkState;
import app.dravevo.LoggerStatus;
import app.dravevo.ParameterSetEvent;
import app.dravevo.RecordEvent;
import app.dravevo.SatelliteRecord;
import app.dravevo.ScheduleTable;
import app.dravevo.SearchResultEvent;
import app.dravevo.SequenceEvent;
import app.dravevo.SignalHeader;
import app.dravevo.StateChangeEvent;
import app.dravevo.StatusAdapter;
import app.dravevo.StatusEvent;
import app.dravevo.StatusEvent2;
import app.dravevo.TransferEvent;
import app.dravevo.UpdateProgressEvent;
import app.dravevo.ValueListEvent;
import app.dravevo.ZonescanCommunication;
import app.deployment.Deployment;
import app.schedule.ScheduleProvider;
import app.comm.device.CommUtil;
import app.axis.DateUtil;

import eu.alvavan.common.android.model.db.Logger;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.Project;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * The communication service is the bridge between activity and the ZonescanCommunication.
 * It shows a status notification and keeps the ZonescanCommunication alive in case the activity is
 * lost. It stops itself after a timeout when no client is bound and no synchronization is active.
 */
public class GalnezoService extends Service {
    /* Constants */
    public final static int MSG_DATA = 2; // data update

    /* Attributes */
    private final IBinder binder = new LocalBinder();
    /**
     * Created with getClass(), so a subclass logs under its own class name.
     */
    protected final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(getClass());
    /**
     * Every read and write of this list happens inside synchronized(clients), because clients
     * register from their side while broadcast runs on listener and pool threads.
     */
    private final ArrayList<Messenger> clients = new ArrayList<>();
    /**
     * Its receivers are registered in onCreate and unregistered in onDestroy, and each new
     * ZonescanCommunication is built on it.
     */
    private final BluetoothConnection manager = new BluetoothConnection();
    /**
     * Created in onCreate and released in onDestroy. It plays a sound for state events only while
     * the current sync request has repeat set.
     */
    private SoundPlayer dataLogger;

    /**
     * Serial numbers walked by startLoggerUpdate. loggerUpdateIndex points at the next one to
     * update.
     */
    private int[] loggerIds;
    /**
     * These index and parameter fields are only read in executePendingAction, where they become
     * the arguments of the deferred link command.
     */
    private int alphaIndex;
    private int testIndex;
    private int testParam;
    private int loggerIndex;
    private int loggerUpdateIndex;
    private int installationMode;
    private int wakeupValue;
    private final int countdownMs = 15000;
    private final ServiceListener eventListener = new ServiceListener();
    private DeviceTypes alphaDevice;
    private AlphaModel alphaSettings;
    private ExecutorService executor;
    private CountdownThread countdownThread;
    /* true when there is an active conversation with a client (e.g. the activity) */
    protected boolean bound;
    /* The current state of the ZonescanCommunication. Should follow the state of the ZonescanCommunication. */
    protected LinkState connectionState = LinkState.DISCONNECTED;
    /* An open technical connection to the ZonescanCommunication */
    protected ZonescanCommunication galnezo;
    /**
     * Encoded as major times 100 plus minor, so 123 is shown in the notification as 1.23.
     */
    private int firmwareVersion;
    /* Last known Battery Level */
    private int batteryLevel = -1;
    /**
     * Read by SyncTask to load the project that the imported measurements belong to.
     */
    private int projectId;
    /**
     * True when synchronized data is only shown. In that case onSatellite submits no SyncTask and
     * onTable does not wait for database jobs.
     */
    private boolean skipDatabaseUpdate;
    /**
     * Kept so the listener can reconnect to the same link when it drops during a sync.
     */
    private String linkName;
    /* Set if an action is to be taken as soon the ZonescanCommunication is connected. */
    private PendingAction pendingAction;
    private DeviceConfig alphaParameter;
    private GalnezoCache syncRequest;
    /* True when the Notification is shown. */
    private boolean notificationShown;
    /* True when data is read from loggers. */
    private boolean syncActive;
    /* list of added and connecting loggers for reconnect */
    private Set<Integer> selectedLoggerIds;
    /**
     * Counts reconnect attempts during one sync. It is reset to zero whenever the link reports
     * READY and is capped at 5 by onLink.
     */
    private int reconnectCount = 0;
    /* Tasks that update the local database are saved here */
    private Collection<Future<Void>> dbUpdateTasks = new LinkedList<>();

    /**
     * Starts with no deferred action, so a READY report before any request does nothing.
     */
    public GalnezoService() {
        pendingAction = PendingAction.NOTHING;
    }

    /**
     * Builds the notification on the channel whose id is the app name, the channel onCreate
     * creates on Android O and later.
     */
    private void showNotification() {
        String name = CommonAndroidUtil.getAppName(getApplicationContext());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Masking the current time to its low 28 bits gives a non-negative int request code that
        // varies between calls.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, (int) (System.currentTimeMillis() & 0xfffffff), new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, name)
            .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? IconRes.ICON_LOLLIPOP : IconRes.ICON_LEGACY)
            .setContentTitle(name)
            .setContentIntent(pIntent);

        String text;
        // batteryLevel stays -1 until the link first reports its status. Until then only a plain
        // connected text is shown.
        if(batteryLevel != -1) {
            // Example: battery 87 and firmwareVersion 105 give "Galnezo Batt.: 87%  Vers.: 1.05".
            // The %02d keeps the minor part two digits wide.
            text = String.format("Galnezo Batt.: %d%%  Vers.: %d.%02d", batteryLevel, firmwareVersion/100, firmwareVersion%100);
        } else {
            text = "Galnezo connected";
        }
        notificationBuilder.setContentText(text)
            .setOngoing(false)
            .setColor(Color.parseColor("#0277BD"));

        if(notificationManager != null) {
            // The same fixed id is cancelled in hideNotification, so each call replaces the
            // previous notification instead of adding another.
            notificationManager.notify(57843909, notificationBuilder.build());
            notificationShown = true;
        }
    }

    /**
     * Synchronized so concurrent unbind, start-command and sync-finished paths never start two
     * countdowns. A new thread is made only when none exists or the last one has ended.
     */
    private synchronized void startCountdown() {
        if(countdownThread == null || !countdownThread.isAlive()) {
            countdownThread = new CountdownThread();
            countdownThread.start();
        }
    }

    /**
     * Each call starts connect mode for the next logger id and advances the index. Once every id
     * has been used, further calls do nothing.
     */
    private void startLoggerUpdate() {
        if(loggerUpdateIndex < loggerIds.length) {
            galnezo.beginConnectMode(ZonescanCommunication.GalnezoType.LOGGER, alphaDevice, loggerIds[loggerUpdateIndex++]);
        }
    }

    /**
     * syncActive is set before the sync starts so that an unbind in the meantime does not start
     * the stop countdown.
     */
    private void startSynchronization(GalnezoCache request) {
        syncActive = true;
        galnezo.startSync(request);
    }

    /**
     * Both bounds are inclusive. Example: checkRange(4, 5, 10, "radio window interval while
     * active") throws "radio window interval while active 4 is below allowed Minimum".
     */
    private void checkRange(int value, int min, int max, String message) throws GalnezoException {
        if(value < min) {
            throw new GalnezoException(message + " " + value + " is below allowed Minimum");
        }
        if(value > max) {
            throw new GalnezoException(message + " " + value + " is above allowed Maximum");
        }
    }

    /**
     * Removes a previously installed notification on this service.
     */
    private void hideNotification() {
        // The flag check makes repeated calls cheap, and the flag is cleared before cancelling so
        // the notification is not cancelled twice.
        if(notificationShown) {
            notificationShown = false;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                notificationManager.cancel(57843909);
            }
        }
    }

    /**
     * True when the service has a client to inform. It kills itself when this attribute is false and there is no synchronization active.
     *
     * @return True when there is a client that can be informed.
     */
    public boolean isBound() {
        return bound;
    }

    public boolean isSyncActive() {
        return syncActive;
    }

    /**
     * True when there is no link communication or the link reports that it is not busy.
     *
     * @return True when the service does not communicate with loggers.
     */
    public boolean isIdle() {
        // A null galnezo means no link object exists, for example after disconnect().
        return galnezo == null || galnezo.isStopRequested();
    }

    protected void sendDataMessage(LoggerStatus status) {
        // Sends the status to every client as a MSG_DATA message.
        broadcast(Message.obtain(null, MSG_DATA, status));
    }

    public void unregisterClient(Messenger messenger) {
        synchronized(clients) {
            clients.remove(messenger);
        }
    }

    protected void broadcast(Message msg) {
        synchronized(clients) {
            // Each client gets its own copy of the message.
            for(int i = clients.size() - 1; i >= 0; i--) {
                try {
                    Message copy = new Message();
                    copy.copyFrom(msg);
                    clients.get(i).send(copy);
                } catch(RemoteException e) {
                    // the client is dead.  Remove it from the list;
                    // we are going through the list from back to front
                    // so this is safe to do inside the loop.
                    clients.remove(i);
                }
            }
        }
    }

    public void startAlphaUpdate() {
        throw null;
    }

    /**
     * Executes the firmware update for the connected link.
     */
    public void startLinkUpdate() {
        // Uses the same connect mode as the logger update, with GALNEZO as the target type and 0
        // as the id.
        galnezo.beginConnectMode(ZonescanCommunication.GalnezoType.GALNEZO, alphaDevice, 0);
    }

    /**
     * Starts synchronization with the given loggers.
     *
     * @param projectId  the id of the project for which the loggers data is taken.
     * @param mode       REACHABLE allows connections only when the ZonescanCommunication status reports a connected logger
     *                   while LIST will try to connect to all serial numbers with the bluetooth
     * @param loggerIds  the serial numbers of the loggers to connect
     * @param linkName   the name of the link
     * @param update      when true, data is only shown, when false it is imported into the database.
     * @throws GalnezoException when the project is missing or a setting is out of range
     */
    public void startSync(int projectId, ConnectMode mode, int[] loggerIds, String linkName, boolean update, boolean setLinkTime) throws GalnezoException {
        // These fields are kept for later: SyncTask reads projectId, the listener reads
        // skipDatabaseUpdate, and reconnects use linkName.
        this.projectId = projectId;
        this.skipDatabaseUpdate = update;
        this.linkName = linkName;

        // The project is checked first, so a missing project throws before any other state is
        // built.
        Deployment<Date> project = ProjectState.getInstance().getCorrelationFactory().getValues().findProject(projectId);
        if(project == null) {
            throw new GalnezoException("Could not find project " + projectId);
        }
        // convert array of id ints to array of id Integers.
        ArrayList<Integer> loggerList = new ArrayList<>(loggerIds.length);
        // A synchronized set, since a reconnect in onLink hands it to replacePages on the listener
        // thread.
        selectedLoggerIds = Collections.synchronizedSet(new HashSet<Integer>());
        for(int id : loggerIds) {
            loggerList.add(id);
            selectedLoggerIds.add(id);
        }
        // Load Settings for Correlation Recording and Noise Measurement
        SyncSettings settings = new SyncSettings();
        settings.load(project.getId());
        int rxBegin;
        int rxEnd;
        int rxActive;
        int rxBroadcast;
        // With the radio window enabled, all four values come from settings and are checked. Start
        // and end are minutes of the day (0 to 1439), the active interval must be 5 to 10, and the
        // standby interval must be 30 to 180.
        if(settings.isRadioWindowEnabled()) {
            rxBegin = DateUtil.toMinutesOfDay(settings.getRadioStart());
            rxEnd = DateUtil.toMinutesOfDay(settings.getRadioEnd());
            rxActive = settings.getActiveInterval();
            rxBroadcast = settings.getStandbyInterval();
            checkRange(rxActive, 5, 10, "radio window interval while active");
            checkRange(rxBroadcast, 30, 180, "radio window interval during standby");
            checkRange(rxBegin, 0, 1439, "radio window start time");
            checkRange(rxEnd, 0, 1439, "radio window end time");
        } else {
            // When the window is disabled, these fixed values stand in. They are within the same
            // ranges.
            rxBegin = 1139;
            rxEnd = 1140;
            rxActive = 5;
            rxBroadcast = 30;
        }
        ChannelTable schedule = new ChannelTable();
        // The window is written as channel 0 of the table, and the standby interval is passed as
        // the channel count.
        schedule.setChannel(0, rxBegin, rxEnd, rxActive, 255);
        schedule.setChannelCount(rxBroadcast);
        log.info("StartSync isRadioWindowActive " + settings.isRadioWindowEnabled());
        log.info("StartSync Radio "+ CommUtil.formatMinutes(rxBegin)+"-"+CommUtil.formatMinutes(rxEnd)+"  standby interval " + rxBroadcast + "s  active interval " + rxActive+"s");

        int histoBegin;
        int histoEnd;
        int histoInterval;
        int histoCount;
        if(settings.isNoiseEnabled()) {
            histoBegin = DateUtil.toMinutesOfDay(settings.getNoiseStart());
            histoEnd = DateUtil.toMinutesOfDay(settings.getNoiseEnd());
            histoInterval = settings.getNoiseInterval();
            // Requiring an interval of at least 1 keeps the division in the next line from
            // dividing by zero.
            checkRange(histoInterval, 1, 65536, "noise measurement interval");
            // A window that crosses midnight wraps by adding 1440 minutes. Example: start 22:00
            // (1320) and end 02:00 (120) give -1200 + 1440 = 240 minutes, 14400 seconds, and 480
            // counts at a 30 s interval. The start and end ranges are checked only after this
            // count is computed.
            histoCount = (histoEnd - histoBegin < 0 ? histoEnd - histoBegin + 1440 : histoEnd - histoBegin) * 60 / histoInterval;
            checkRange(histoBegin, 0, 1439, "noise measurement start time");
            checkRange(histoEnd, 0, 1439, "noise measurement end time");
        } else if (!CommonAndroidUtil.isApp(getApplicationContext(), CommonAndroidUtil.App.ZONESCAN_SMART)) {
            // When noise measurement is off, the values used depend on whether the running app is
            // ZONESCAN_SMART. The count is 2 and the interval 30 in both cases.
            histoBegin = 3000;
            histoEnd = 3000;
            histoCount = 2;
            histoInterval = 30;
        } else {
            histoBegin = 120;
            histoEnd = 121;
            histoCount = 2;
            histoInterval = 30;
        }
        log.info("StartSync isNoiseMeasurementActive " + settings.isNoiseEnabled());
        log.info("StartSync Histo " + CommUtil.formatMinutes(histoBegin) + "-" + CommUtil.formatMinutes(histoEnd) + " interval=" + histoInterval+" count="+histoCount);

        int corrBegin;
        int corrBlocks;
        int corrBlockPause;
        int corrSamples;
        int corrSampleType;
        int corrSamplingFactor;
        int minutesLock;
        int minutesWakeup;
        // All correlation settings are range-checked even when correlation recording is off, so an
        // out-of-range value fails the whole sync.
        boolean corrActive = settings.isCorrelationRecording();
        corrBegin = DateUtil.toMinutesOfDay(settings.getCorrelationStart());
        checkRange(corrBegin, 0, 1439, "correlation start time");
        corrSamplingFactor = settings.getSampleFactor();
        checkRange(corrSamplingFactor, 4, 256, "correlation sampling factor");
        corrBlocks = settings.getCorrelationTypes();
        checkRange(corrBlocks, 1, 4, "correlation blocks count");
        corrBlockPause = settings.getCorrelationPause();
        checkRange(corrBlockPause, 1, 65535, "correlation blocks pause");
        // Sample rate for the factor times the configured duration, divided by 1024 in integer
        // arithmetic. The result must be 1 to 511.
        int durationSamples = (int) CommUtil.sampleRate(corrSamplingFactor) * settings.getCorrelationDuration() / 1024;
        checkRange(durationSamples, 1, 511, "correlation duration");
        corrSampleType= settings.getSignalType();
        checkRange(corrSampleType, 0, 5, "correlation signal type");
        // When recording is active, the sample count is divided by the bytes per sample of the
        // signal type. Otherwise the raw duration value is sent.
        if(corrActive) {
            corrSamples = durationSamples / SignalHeader.bytesFromCode(corrSampleType);
        } else {
            corrSamples = durationSamples;
        }
        minutesLock = settings.getLoggerLockMinutes();
        checkRange(minutesLock, 0, 255, "logger lock minutes");
        minutesWakeup = settings.getWakeupDuration();
        checkRange(minutesWakeup, 0, 180, "wakeup duration for loggers");
        log.info("StartSync isCorrelationRecordingActive " + settings.isCorrelationRecording());
        log.info("StartSync Corr "+CommUtil.formatMinutes(corrBegin)+" duration="+settings.getCorrelationDuration()+" sampfact="+ corrSamplingFactor +" type="+ corrSampleType +" blockPause="+ corrBlockPause +" blocks="+ corrBlocks);

        boolean driveby;
        // LIST and REACHABLE fix the mode. Any other mode follows the project's operating type,
        // giving drive-by only for DRIVEBY projects.
        switch(mode) {
            case LIST:
                driveby = false;
                break;
            case REACHABLE:
                driveby = true;
                break;
            default:
                driveby = project.getOperatingType() == OperatingType.DRIVEBY;
                break;
        }
        /* in driveby sync mode the logger has no wakeup */
        if(driveby) {
            minutesWakeup = 0;
        }
        log.info("StartSync Wakeup=" + minutesWakeup + " loggerLockMin="+minutesLock + " setLinkTime="+settings.isLinkTime());
        // The negation of skipDatabaseUpdate is passed in two places, once next to the noise
        // values and once next to the correlation values. The logger list and schedule table built
        // above are passed in as well.
        syncRequest = new GalnezoCache(loggerList, minutesWakeup, driveby, !(skipDatabaseUpdate), histoBegin, histoCount, histoInterval, 0, schedule,
                corrActive, !(skipDatabaseUpdate), corrBegin, corrSamplingFactor, corrBlocks, corrBlockPause,corrSamples, corrSampleType, minutesLock);

        // Locked follows the stored link-time setting, while dirty follows the caller's
        // setLinkTime argument.
        syncRequest.setLocked(settings.isLinkTime());

        syncRequest.setDirty(setLinkTime);
        // The sync starts now only when the link is READY. Otherwise it is deferred until onLink
        // sees READY, and connect is skipped if a connection is already under way.
        if(connectionState == LinkState.READY) {
            startSynchronization(syncRequest);
        } else {
            pendingAction = PendingAction.SYNCHRONIZE;
            if(connectionState != LinkState.CONNECTING && connectionState != LinkState.CONNECTED) {
                connect(linkName);
            }
        }
    }

    /**
     * Issues a cancel command to the ZonescanCommunication.
     */
    public void abortOperation() {
        if(galnezo != null) {
            // Only asks the link to stop. syncActive stays set until the link reports
            // SYNC_FINISHED through onTable.
            galnezo.requestStopSync();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        log.info("onBind");
        // Marking the service bound prevents a running countdown from stopping it when its wait
        // ends.
        bound = true;
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int threadCount = Runtime.getRuntime().availableProcessors();
        // Core and maximum size both equal the CPU count, and the queue holds up to 200 jobs. With
        // CallerRunsPolicy, a job submitted while the queue is full runs on the submitting thread,
        // which is the listener thread for onSatellite.
        executor = new ThreadPoolExecutor(threadCount, threadCount, 1,TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(200, false), new ThreadPoolExecutor.CallerRunsPolicy());
        manager.registerReceivers(getApplicationContext());
        String name = CommonAndroidUtil.getAppName(getApplicationContext());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. The channel id is the app name that
        // showNotification builds with.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(name, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Alvavan Notify Channel");
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        dataLogger = new SoundPlayer(this);
    }

    @Override
    public void onDestroy() {
        log.info("onDestroy");
        hideNotification();
        manager.unregisterReceivers();
        if(executor != null) {
            executor.shutdown();
        }
        // Stops the link's wakeup and timers but does not disconnect it here.
        if(galnezo != null) {
            galnezo.stopWakeup();
            galnezo.cancelTimers();
        }
        // Joining blocks destruction until a running countdown finishes its wait.
        if(countdownThread != null) {
            try {
                countdownThread.join();
            } catch(InterruptedException ignore) {
            }
        }
        if(dataLogger != null) {
            dataLogger.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        log.info("onRebind");
        bound = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.info("onStartCommand");
        // A start without a bound client or an active sync schedules the stop countdown.
        // START_NOT_STICKY means the system does not restart the service after killing it.
        if(!bound && !syncActive) {
            startCountdown();
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log.info("onUnbind");
        // The service stays alive during a sync. Otherwise the countdown stops it unless a client
        // binds again within the timeout.
        bound = false;
        if(!syncActive) {
            startCountdown();
        }
        // Returning true makes a later bind call onRebind, which sets bound again.
        return true; // in order to get calls to onRebind()
    }

    public void registerClient(Messenger messenger) {
        synchronized(clients) {
            clients.add(messenger);
        }
    }

    /**
     * Called from onLink when the link reports READY. Each action turns into one call on galnezo
     * using the index and parameter fields stored with the request.
     */
    protected void executePendingAction() {
        log.info("Galnezo connected doWhenConnected=" + pendingAction);
        switch(pendingAction) {
            case SYNCHRONIZE:
                startSynchronization(syncRequest);
                break;
            case LOGGER_STATE_CONTINOUS:
                galnezo.monitorLogger(loggerIndex);
                break;
            case CONNECTION_TEST:
                galnezo.startConnectionTest(loggerIndex, testIndex, testParam);
                break;
            case LOGGER_STATE_SINGLE:
                galnezo.queryLogger(loggerIndex);
                break;
            case START_LOGGER_UPDATE:
                startLoggerUpdate();
                break;
            case START_LINK_UPDATE:
                startLinkUpdate();
                break;
            case ALPHA_READ_MODEMINITRESULT:
                galnezo.sendSwitchCommand(alphaIndex);
                break;
            case ALPHA_STATE:
                galnezo.startDevice(alphaIndex, alphaSettings);
                break;
            case ALPHA_READ_PARAMETER:
                galnezo.setDevice(alphaIndex, alphaSettings);
                break;
            case ALPHA_WRITE_PARAMETER:
                galnezo.setDeviceConfig(alphaParameter);
                break;
            case ALPHA_SENDTESTMAIL:
                galnezo.sendRestart(alphaIndex);
                break;
            case ALPHA_SET_INSTALLATIONMODE:
                galnezo.sendParameter(alphaIndex, installationMode);
                break;
            case ALPHA_READ_LOGFILE:
                galnezo.initDevice(alphaIndex);
                break;
            case SEND_WAKEUP:
                galnezo.sendWakeup(wakeupValue);
                break;
            case ALPHA_START_ANTENNASEARCH:
                galnezo.sendClear(alphaIndex);
                break;
            case START_ALPHA_UPDATE:
                startAlphaUpdate();
                break;
            case ALPHA_START_GPS:
                galnezo.sendSwitchOn(alphaIndex);
                break;
            case ALPHA_STOP_GPS:
                galnezo.sendSwitchOff(alphaIndex);
                break;
        }
        // The action is cleared after it runs, so a later READY report does not repeat it. Values
        // without a case, such as NOTHING, only reset here.
        pendingAction = PendingAction.NOTHING;
    }

    public void connect(String linkName) {
        log.info("connectGalnezo");
        // The first connect builds a new ZonescanCommunication on the shared BluetoothConnection
        // and hands it the event listener before connecting.
        if(galnezo == null) {
            log.info("zonescanCommunication == null");
            galnezo = new ZonescanCommunication(manager);
            galnezo.sendStatusUpdate(eventListener);
            galnezo.connect(linkName);
        } else {
            // An existing link is reconnected only when it is not already connected or connecting.
            // Clients get the current state at once in either case.
            if(connectionState != LinkState.CONNECTED && connectionState != LinkState.CONNECTING) {
                log.warn("link not connected/connecting");
                galnezo.connect(linkName);
            }
            /* notify service client */
            broadcast(Message.obtain(null, 1, new LinkEvent(this, connectionState, linkName)));
        }
    }

    /**
     * Clears the pending action and state before tearing down, so nothing is run for this
     * connection later.
     */
    public void disconnect() {
        log.info("disconnectGalnezo");
        pendingAction = PendingAction.NOTHING;
        connectionState = LinkState.DISCONNECTED;
        if(galnezo != null) {
            galnezo.sendStatus(eventListener);
            galnezo.stopWakeup();
            galnezo.getGalnezo().disconnect(true);
            galnezo.cancelTimers();
            // Dropping the reference makes the next connect build a fresh ZonescanCommunication,
            // and isIdle reports true in the meantime.
            galnezo = null;
        }
    }

    /**
     * These empty protected hooks are called by the listener for record, schedule, reset and state
     * events, and a subclass can override them to react.
     */
    protected void onLoggerEvent(FrameEvent source) {
    }

    protected void onAlphaEvent(LevelEvent status) {
    }

    protected void onReadyForSync() {
    }

    protected void onStateChanged(StateChangeEvent source) {
    }

    /**
     * Lets an in-process client that binds call the service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public GalnezoService getService() {
            return GalnezoService.this;
        }
    }

    /**
     * Receives every event of the current ZonescanCommunication. Most events are forwarded to the
     * clients as Messages with a fixed what code. The rest update notification, battery, sync and
     * database state.
     */
    private class ServiceListener extends StatusAdapter  {
        /**
         * updates the battery level if new data are given and shows the notification when the
         * battery level changed more than one percent.
         *
         * @param live status of the connected ZonescanCommunication
         */
        private void updateBatteryLevel(StatusEvent2 live) {
            int currentLevel = live.getStatus().getBatteryLevel();
            // A negative reading is shown as 0 instead of -1, which would mean no level yet.
            if(currentLevel < 0) {
                batteryLevel = 0;
                showNotification();
                return;
            }
            if(batteryLevel == -1) {
                batteryLevel = currentLevel;
                showNotification();
                return;
            }
            // prevent notification refresh when the level dropped by no more than 1 percent
            if(batteryLevel - currentLevel > 1) {
                batteryLevel = currentLevel;
                showNotification();
            }
        }

        /**
         * Waits until all threads putting data into the database are finished and saves the database.
         */
        private void waitForDbUpdates() {

            /* wait for db update threads to finish */
            if(!dbUpdateTasks.isEmpty()) {
                // Runs on the listener thread and blocks it until every submitted import has
                // finished. A failed import is logged and does not stop the wait for the others.
                log.info("Waiting for db update threads to finish " + dbUpdateTasks.size());
                for(Future f : dbUpdateTasks) {
                    try {
                        f.get();
                    } catch(InterruptedException | ExecutionException e) {
                        log.error("database update interrupted " + ExceptionUtils.getStackTrace(e));
                    }
                }
                // The list is cleared so the next sync waits only for its own jobs. The database
                // is saved only when there were jobs to wait for.
                dbUpdateTasks.clear();
                log.info("Finished waiting for db update threads. ");
                CommonAndroidUtil.saveDB(GalnezoService.this, PrefUtils.getDatabaseName(GalnezoService.this), PrefUtils.getDatabaseVersion());
            }
        }

        @Override
        public void onStart() {
            broadcast(Message.obtain(null, 12, null));
        }

        @Override
        public void onStop() {
            broadcast(Message.obtain(null, 14, null));
        }

        @Override
        public void onSchedule(LevelEvent m) {
            onAlphaEvent(m);
        }

        @Override
        public void onAlpha(final AlphaStateEvent m) {
            broadcast(Message.obtain(null, 10, m.getAlpha()));
        }

        @Override
        public void onSettings(final RecordEvent record) {
            broadcast(Message.obtain(null, 19, record));
        }

        @Override
        public void onSequenceEvent(SequenceEvent e) {
            // Only the two sequence values below are forwarded. Any other sequence is ignored.
            switch(e.getSequence()) {
                case 35:
                    broadcast(Message.obtain(null, 18, new ScheduleTable(e.getPayload())));
                break;
                case 37:
                    broadcast(Message.obtain(null, 17, null));
                    break;
            }
        }

        @Override
        public void onRecord(FrameEvent event) {
            onLoggerEvent(event);
        }

        @Override
        public void onValues(final ValueListEvent result) {
            broadcast(Message.obtain(null, 15, result));
        }

        @Override
        public void onLink(LinkEvent m) {
            // The state is stored before the message goes out, so a client reacting to it sees the
            // same state through the service.
            connectionState = m.getState();
            broadcast(Message.obtain(null, 1, m));
            switch(connectionState) {
                case READY:
                    // On READY, the notification is shown and any deferred request runs.
                    showNotification();
                    executePendingAction();
                    reconnectCount = 0;
                    break;
                case CONNECTING:
                    // Resetting the level makes the next status report show a fresh battery value.
                    batteryLevel = -1;
                    break;
                case DISCONNECTED:
                    // DISCONNECTED hides the notification and then falls through to disconnect()
                    // like the three error states.
                    hideNotification();
                case GALNEZO_NOT_FOUND:
                case GALNEZO_NOT_PAIRED:
                case BLUETOOTH_OFF:
                    disconnect();
                    break;
            }
            // reconnect when the link disconnects during a synchronization that updates the database
            if(connectionState == LinkState.DISCONNECTED && syncRequest != null && syncRequest.repeat && syncActive) {
                if(reconnectCount < 5) {
                    syncRequest.replacePages(selectedLoggerIds);
                    pendingAction = PendingAction.SYNCHRONIZE;
                    connect(linkName);
                    reconnectCount++;
                    log.info("reconnecting link " + linkName + " try " + reconnectCount);
                }
            }
        }

        @Override
        public void onConnect() {
            broadcast(Message.obtain(null, 16, null));
        }

        @Override
        public void onDisconnect() {
            broadcast(Message.obtain(null, 13, null));
        }

        @Override
        public void onReset() {
            onReadyForSync();
        }

        @Override
        public void onTable(StateChangeEvent m) {
            // At SYNC_FINISHED, imports must finish before syncActive is cleared, so the database
            // is saved before the service can stop. The countdown starts only when no client is
            // bound.
            if(m.getState() == GalnezoState.SYNC_FINISHED) {
                if(!skipDatabaseUpdate) {
                    waitForDbUpdates();
                }
                log.info("SYNC_FINISHED");
                syncActive = false;
                if(!bound) {
                    startCountdown();
                }
            }
            // Every state event is forwarded, including SYNC_FINISHED, after the waiting above.
            broadcast(Message.obtain(null, 3, m));
            if(syncRequest != null && syncRequest.repeat) {
                dataLogger.playSound(m);
            }
            onStateChanged(m);
        }

        @Override
        public void onAlarm(CommunicationWarningEvent warning) {
            broadcast(Message.obtain(null, 5, warning.getWarningCode()));
        }

        /**
         * Relays the logger status from the ZonescanCommunication to the clients.
         *
         * @param status Current status.
         */
        @Override
        public void onStatus(StatusEvent status) {
            sendDataMessage(status.getStatus());
        }
        /*
         * Updates firmware version and battery level of the link.
         */
        @Override
        public void onConfig(StatusEvent2 e) {
            // The firmware version is stored before the battery update so that a refreshed
            // notification already shows it.
            firmwareVersion = e.getStatus().getFirmwareRev();
            updateBatteryLevel(e);
        }
        /*
         * Imports the received package into the database unless the database update is skipped.
         */
        @Override
        public void onSatellite(final SearchResultEvent data) {
            // A null event is only logged and dropped when importing. When the database update is
            // skipped, nothing at all is done with it.
            if(!skipDatabaseUpdate) {
                if(data == null) {
                    log.warn("SynchronizationDataEvent is null!");
                    return;
                }
                log.info("started database update for the logger " + data.getSourceId());
                SyncTask syncTask = new SyncTask(data);
                // The future is kept so waitForDbUpdates can wait for this import at
                // SYNC_FINISHED.
                dbUpdateTasks.add(executor.submit(syncTask));
            }
        }
        @Override
        public void onConfigEvent(ConfigEvent m) {
            broadcast(Message.obtain(null, 11, m));
        }
        /*
         * Relays the message from the ZonescanCommunication to the Activity.
         */
        @Override
        public void onLinkInfo(UpdateProgressEvent m) {
            log.info("Update: " + m.getStatus().getProgress() + " " + m.getProgress() + "%");
            broadcast(Message.obtain(null, 8, m));
            if(m.getStatus().getProgress() == GalnezoOperation.COMPLETED || m.getStatus().getProgress() == GalnezoOperation.ERROR) {
                throw null;
            }
        }
        /*
         * Relays the measurement from the ZonescanCommunication to the activity
         */
        @Override
        public void onMeasurement(final ParameterSetEvent r) {
            broadcast(Message.obtain(null, 9, r));
        }
        /*
         * Relays the message from the ZonescanCommunication to the
         * activity.
         */
        @Override
        public void onSequence(final TransferEvent m) {
            broadcast(Message.obtain(null, 7, m));
        }
    }

    /**
     * Waits for the timeout and stops the service when it is neither bound nor synchronizing.
     */
    private class CountdownThread extends Thread {
        /**
         * Wait time in milliseconds before the service checks whether it may stop.
         */
        private int timeout = 15000;

        CountdownThread() {
        }

        @Override
        public void run() {
            log.info("Countdown started");
            synchronized(this) {
                try {
                    // An interrupt ends the wait early. The bound and sync checks below still run.
                    wait(timeout);
                } catch(InterruptedException ignore) {
                }
            }
            log.info("Countdown stopped. isBound: " + bound + " syncActive: " + syncActive);
            // The flags are read again after the wait, so a client that bound or a sync that
            // started in the meantime keeps the service alive.
            if(!bound && !syncActive) {
                stopSelf();
            }
        }
    }

    /**
     * Imports the synchronization data of one logger into the database.
     */
    private class SyncTask implements Callable<Void> {
        /**
         * One logger's synchronization result: its source id, a list of records, an optional
         * correlation signal, and the logger status.
         */
        private final SearchResultEvent syncData;

        SyncTask(SearchResultEvent data) {
            syncData = data;
        }

        private void createSoundSignal(SignalHeader data, SoundSignal signal, LoggerDeployment deployment, Measurement measurement) {
            // Stores the correlation blocks for the measurement. The rest of the method only logs
            // a summary.
            MeasurementHelper.saveCorrelationBlocks(data, signal, measurement);
            int serialNo = deployment.getDevice() == null ? 0 : deployment.getDevice().getSerialNo();
            String samples;
            // The guard avoids indexing an empty block array and dividing by a zero sampling rate.
            // Example: 3 blocks of 8192 values at 4096 Hz log "3 * 2s".
            if(signal.getSignalBlocks() != null && signal.getSignalBlocks().length>0 && signal.getSamplingRate() !=0) {
                samples = signal.getSignalBlocks().length+" * "+ signal.getSignalBlocks()[0].getNumSignalValues()/signal.getSamplingRate()+"s";
            } else {
                samples = "0";
            }
            log.info("createSoundSignal for logger {} start at {}  freq {}Hz  length {}  type {}", serialNo, signal.getMeasStartTime(), signal.getSamplingRate(), samples, signal.getSoundSignalType());
        }

        /**
         * Reuses the previous deployment when the time lies strictly after its deploy time and
         * strictly before its collect time, or it has no collect time. Only otherwise does it
         * query the database. A null time gives no deployment.
         */
        private LoggerDeployment findDeployment(LoggerDeployment previous, Project project, int serialNo, Date coreTime) {
            if(coreTime == null) {
                return null;
            } else if(previous != null && previous.getDeployTime() != null && previous.getDeployTime().before(coreTime) && (previous.getCollectTime() == null || previous.getCollectTime().after(coreTime))) {
                return previous;
            } else {
                return ProjectState.getDatabase().getDb()
                        .getLoggerDeploymentDao()
                        .findLoggerDeploymentForProjectAndSerialNoAtTime(project.getId(), serialNo, coreTime);
            }
        }

        private boolean hasMatchingDeployment(Deployment project) {
            // True when any record's start time falls in a deployment of this logger in the
            // project. It decides whether unmatched records are reported as skipped.
            for(int i = 0; i < syncData.getResultCount(); i++) {
                SatelliteRecord response = syncData.getResult(i);
                if(ProjectState.getInstance().getCorrelationStore().findDeploymentForProjectAndSerialNoAtTime(project.getId(), syncData.getSourceId(), response.getStartTime()) != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Does nothing for null, which happens when no record matched a deployment.
         */
        private void updateDeployment(LoggerDeployment deployment) {
            if(deployment == null) {
                return;
            }
            LoggerStatus info = syncData.getLogger();
            Logger logger = deployment.getLogger();
            // Copies the logger status fields into the Logger row, then stamps the deployment with
            // the receive time.
            logger.setVersion(info.cycleLength);
            logger.setDeviceTime(info.timestamp);
            logger.setOperateStartTime(DateUtil.toDate(info.rawSignal));
            logger.setOperateStopTime(DateUtil.toDate(info.rawNoise));
            ProjectState.getInstance().getRangeStore().updateLogger(logger);
            // update deployment table
            deployment.setLastDataRcvd(new Date());
            ProjectState.getDatabase().getDb().getLoggerDeploymentDao().update(deployment);
        }
        /**
         * Runs on the executor. Each record becomes a measurement under the deployment active at
         * its start time. The correlation signal is attached to one measurement at most, and the
         * logger status goes to the last matched deployment.
         */
        @Override
        public Void call() {
            log.info("started database update for the logger " + syncData.getSourceId());

            // create a sound signal from the correlation data of the link
            SignalHeader data = syncData.getGalnezo();
            SoundSignal soundSignal = MeasurementHelper.toSoundSignal(data);
            // Create Measurements from synchronization data
            Project project = ProjectState.getDatabase().getDb().getProjectDao().queryForId(projectId);
            ScheduleProvider<Date, Date, Date> q = ProjectState.getInstance().getCorrelationFactory();
            // Computed once before the loop. If true, records without a deployment are dropped
            // without a skip event.
            boolean deploymentFound = hasMatchingDeployment(project);
            LoggerDeployment measurementDeployment;
            LoggerDeployment updateDeployment = null;
            LoggerDeployment coreDeployment = null;

            for(int i = 0; i < syncData.getResultCount(); i++) {
                SatelliteRecord response = syncData.getResult(i);
                // The previous match is passed in, so consecutive records from the same deployment
                // skip the database query.
                coreDeployment = findDeployment(coreDeployment, project, syncData.getSourceId(), response.getStartTime());
                if(coreDeployment == null) {
                    if(!deploymentFound) {
                        // issue event that the measured data is lost
                        StateChangeEvent noDeployment = new StateChangeEvent(this, GalnezoState.MEASUREMENT_SKIPPED, syncData.getSourceId(), 0, 0, StateChangeEvent.TransferResult.SUCCESSFUL);
                        noDeployment.setOwner(new LinkPair(response, data));
                        broadcast(Message.obtain(null, 3, noDeployment));
                    }
                } else {
                    Measurement m = MeasurementHelper.createLoggerMeasurement(coreDeployment, response, syncData.getSourceId());
                    // update schedule
                    q.getRanges().saveMeasurementPeriod(m.getMeasStartTime(), m.getMeasStartTime(), coreDeployment.getArea().getId(), 36 * 60);
                    updateDeployment = coreDeployment;
                    //histogram found
                    if(response.getScale() >= 0) {
                        MeasurementHelper.saveHistogram(response, m);
                    }
                    // determine if a correlation data set must be created and inserted
                    if(data != null) {
                        // check if measurement is between start and end of the links correlation data
                        Date startTime = data.getTime(0);
                        Date measuredTime = m.getMeasStartTime();
                        // The signal goes to the first measurement that is the last record, starts
                        // before the signal, or lies within 43200000 ms, twelve hours, of the
                        // signal start.
                        if(      (i == syncData.getResultCount() - 1)             // is last record
                            || (measuredTime.before(startTime))                    // created in the past
                            || (Math.abs(startTime.getTime() - measuredTime.getTime()) <= 43200000L)
                        ) {  // with half days timeframe
                            // correlation data set belongs to valid measurement
                            createSoundSignal(data, soundSignal, coreDeployment, m);
                            // Clearing data attaches the correlation signal only once, and the
                            // block after the loop sees that it was used.
                            data = null;
                        }
                    }
                }
            }
            // update logger status table
            updateDeployment(updateDeployment);

            // when signal core blocks given but no measurement was created
            if(data != null) {
                measurementDeployment = findDeployment(coreDeployment, project, syncData.getSourceId(), soundSignal.getMeasStartTime());
                if(measurementDeployment != null) {
                    // create new measurement with histogram initialized to zero
                    Measurement m = MeasurementHelper.createMeasurementWithoutHistogram(measurementDeployment, syncData.getLogger(), data, syncData.getSourceId());
                    // update schedule
                    q.getRanges().saveMeasurementPeriod(m.getMeasStartTime(), m.getMeasStartTime(), measurementDeployment.getArea().getId(), 36 * 60);
                    createSoundSignal(data, soundSignal, measurementDeployment, m);
                } else {
                    log.error("no deployment for logger " + syncData.getSourceId() + " at " + soundSignal.getMeasStartTime());
                }
            }
            // issue event that a new Measurement is available
            StateChangeEvent dataAvailable = new StateChangeEvent(this, GalnezoState.DATA_AVAILABLE, syncData.getSourceId(), 0, 0, StateChangeEvent.TransferResult.SUCCESSFUL);
            // Sent even when no record was stored, so clients can refresh after every import.
            broadcast(Message.obtain(null, 3, dataAvailable));
            // syncRequest is read from the pool thread, and the sound plays only when that request
            // has repeat set.
            if(syncRequest != null && syncRequest.repeat) {
                dataLogger.playSound(dataAvailable);
            }
            log.info("Finishing db update thread!!");
            return null;
        }
    }

    /**
     * Action to take as soon as the link is ready.
     */
    private enum PendingAction {
        /**
         * Each value except NOTHING and ALPHA_GPS_STATE has a case in executePendingAction, and
         * the value set by a request is run when the link becomes READY.
         */
        NOTHING, LOGGER_STATE_CONTINOUS, LOGGER_STATE_SINGLE, SYNCHRONIZE, START_LOGGER_UPDATE, START_LINK_UPDATE, START_ALPHA_UPDATE, CONNECTION_TEST,
        ALPHA_STATE, ALPHA_READ_PARAMETER, ALPHA_WRITE_PARAMETER, ALPHA_SENDTESTMAIL, ALPHA_SET_INSTALLATIONMODE, ALPHA_READ_LOGFILE,
        SEND_WAKEUP, ALPHA_START_ANTENNASEARCH, ALPHA_READ_MODEMINITRESULT, ALPHA_START_GPS, ALPHA_GPS_STATE, ALPHA_STOP_GPS;
    }

}
