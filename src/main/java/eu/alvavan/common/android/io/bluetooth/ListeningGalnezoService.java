/*
 * Streams sound from one sensor over a galnezo link: prepareListening connects or syncs a short
 * channel table, then startListening queries the sensor, and sendDataMessage, on a status from the
 * same sensor number, requests sound transmission. onLoggerEvent filters each frame with
 * listenFilter, plays it, appends it to the level and raw buffers and folds it into a running RMS
 * broadcast as code 6. A timeout, the last frame or stopListening hands both buffers to a
 * SignalSaveThread that writes to the database. Steps that come too early are parked in the
 * pending fields or startPending, then replayed from executePendingAction, sendDataMessage,
 * onReadyForSync or SYNC_FINISHED.
 */
package eu.alvavan.common.android.io.bluetooth;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import app.audio.AudioStreamer;
import app.audio.WavExporter;
import app.axis.DateUtil;
import app.chart.ArrayDataCurve;
import app.chart.DataCurve;
import app.dravevo.ChannelTable;
import app.dravevo.GalnezoCache;
import app.dravevo.GalnezoState;
import app.dravevo.FrameEvent;
import app.dravevo.LevelEvent;
import app.dravevo.LinkState;
import app.dravevo.LoggerStatus;
import app.dravevo.RecordBuffer;
import app.dravevo.StateChangeEvent;
import app.dravevo.ZonescanCommunication;
import app.core.ProjectState;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.LoggerDevice;
import app.export.MeasurementHelper;
import app.signal.stream.FirFilter;
import app.stats.ArrayStats;

import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.model.db.helper.DatabaseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Streams sound frames from one sensor over the galnezo, filters them, plays them back and
 * records them. Steps that cannot run yet are queued in the three pending-action fields and
 * replayed from the galnezo callbacks.
 */
public class ListeningGalnezoService extends GalnezoService
{
    private final IBinder binder = new LocalBinder();
    /**
     * Set when prepare or start had to wait for a connection; executePendingAction replays it once
     * and then resets it to NOTHING.
     */
    private ListeningGalnezoService.PendingConnectAction pendingConnectAction = PendingConnectAction.NOTHING;
    /**
     * START_LISTENING means the next status from the right sensor triggers sendTransmitSound; with
     * NOTHING, such a status is passed on to the base class.
     */
    private ListeningGalnezoService.PendingSyncAction pendingSyncAction = PendingSyncAction.NOTHING;
    /**
     * Holds a prepare or start that arrived while the galnezo was still transmitting;
     * onReadyForSync replays it and then clears it.
     */
    private ListeningGalnezoService.PendingListenAction pendingGalnezoAction = PendingListenAction.NOTHING;
    private String sensorName;
    private boolean listening;
    private boolean saveSignals;
    /**
     * True from a prepareListening with a sensor number above zero until SYNC_FINISHED; while it
     * is true, startListening only sets startPending.
     */
    private boolean preparing;
    private boolean startPending;
    private int sensorNo;
    /**
     * Index of the last accepted frame; startListening sets it to -1, so a first frame numbered 0
     * counts as no gap.
     */
    private int lastFrameIndex;
    /**
     * Counts status replies from a different logger number since the last startListening; see
     * sendDataMessage.
     */
    private int mismatchCount;
    private AudioStreamer playback;
    private FirFilter listenFilter = new FirFilter("ListenFilter");
    private RecordBuffer levelBuffer = null;
    private RecordBuffer rawBuffer = null;
    /**
     * sumOfSquares and sampleCount carry over between frames, so one RMS block of 1024 samples can
     * span several frames.
     */
    private double sumOfSquares;
    private int sampleCount;

    /**
     * @param newValue new listening state
     * @return true when value has changed
     */
    private synchronized boolean compareAndSetListening(final boolean newValue)
    {
        // Reading and writing under the instance lock means only one of two concurrent calls with
        // the same value sees a change, so start and stop run their bodies once per transition.
        if (this.listening == newValue)
        {
            return false;
        }
        this.listening = newValue;
        return true;
    }

    /**
     * Saves the level and raw buffers current at call time on a background thread; the thread
     * reads saveSignals only when it runs.
     */
    private void finishRecording()
    {
        // Only the level buffer gets an end time; the thread captures the current rawBuffer when
        // it is constructed, so a later startListening that replaces the buffers does not change
        // what gets saved.
        levelBuffer.setEndTime(Calendar.getInstance().getTime());
        SignalSaveThread thr = new SignalSaveThread(sensorNo, levelBuffer);
        thr.start();
    }

    /**
     * Squares each of the first len raw samples into sumOfSquares. After every 1024 samples it
     * takes the square root of their mean, stores it through levelBuffer.setMode, broadcasts it as
     * code 6 in arg1 and resets both counters. Example: 1024 samples all equal to 100 give a sum
     * of 10,240,000, a mean of 10,000 and an rms of 100.
     */
    private void accumulateLevels(final int[] data, final int len)
    {
        for (int i = 0; i < len; i++)
        {
            // Converting to double before multiplying keeps the square of a large sample from
            // overflowing int.
            sumOfSquares += (double) data[i] * data[i];

            sampleCount++;
            if (sampleCount >= 1024)
            {
                int rms = (int) Math.sqrt(sumOfSquares / sampleCount);
                sampleCount = 0;
                sumOfSquares = 0.0;
                levelBuffer.setMode(rms);
                broadcast(Message.obtain(null, 6, rms, 0));
            }
        }
    }

    /**
     * Callbacks from the AudioStreamer are forwarded to bound clients as code 20 on playback start
     * and code 21 with the repeat count in arg1.
     */
    private void registerPlaybackCallback()
    {
        playback.setCallback(new AudioStreamer.AudioStreamerCallback()
        {
            @Override
            public void onPlaybackStarted()
            {
                log.info("ListeningSyncHandler : Playback Started in Service");
                broadcast(Message.obtain(null, 20, 0, 0));
            }

            @Override
            public void onRepeat(final int count)
            {
                broadcast(Message.obtain(null, 21, count, 0));
            }
        });
    }

    @Override
    protected void sendDataMessage(LoggerStatus status)
    {
        // A status from another logger triggers a new query for sensorNo on the first two
        // mismatches; from the third mismatch on, code 5 with 3 is broadcast instead. The counter
        // is reset only in startListening.
        if (status.loggerNumber != sensorNo)
        {
            if (++mismatchCount > 2)
            {
                broadcast(Message.obtain(null, 5, Integer.valueOf(3)));
            }
            else
            {
                galnezo.queryLogger(sensorNo);
            }
            return;
        }

        // Only a status from the matching sensor reaches this point.
        switch (pendingSyncAction)
        {
            case NOTHING:
                super.sendDataMessage(status);
                break;
            case START_LISTENING:
                // The action is cleared before sending, so any further status reply goes to the
                // base class instead of requesting transmission a second time.
                pendingSyncAction = PendingSyncAction.NOTHING;

                final int sampleRate = 5;
                galnezo.sendTransmitSound(sensorNo, 0, sampleRate, 1, 0, 0x7F);
                break;
            default:
                pendingSyncAction = PendingSyncAction.NOTHING;
        }
    }

    @Override
    protected void onLoggerEvent(FrameEvent event)
    {
        // Frames that arrive before listening has started or after stopListening are dropped.
        if (!listening)
        {
            return;
        }

        final int frameNo = event.getFrameNo();
        // A negative frame number is treated as a receive timeout: the playback cycle ends and
        // whatever has been recorded is saved.
        if (frameNo < 0)
        {
            log.warn("sound receive timeout");
            playback.endCycle();
            finishRecording();
            return;
        }
        // A repeated frame number is ignored, so a duplicate delivery is neither played nor
        // recorded twice.
        if (frameNo == lastFrameIndex)
        {
            return;
        }
        final int[] startData = event.getSoundData();

        // Only the first accepted frame sets the start time; stopListening relies on a null start
        // time to skip saving a recording that never received data.
        if (levelBuffer.getStartTime() == null)
        {
            levelBuffer.setStartTime(Calendar.getInstance().getTime());
        }

        final int len = startData.length;
        // Gaps are padded so that playback and recording keep their timing. With lastFrameIndex 3
        // and frameNo 6, missingFrames is 2, and a filler curve of 2 × len points passes through
        // the filter, the player and both buffers before the new frame does.
        if (frameNo - lastFrameIndex > 1)
        {
            final int missingFrames = frameNo - lastFrameIndex - 1;
            log.warn(missingFrames + " Sound frame(s) missing");

            ArrayDataCurve curveMissing = new ArrayDataCurve(0.0,
                    0,
                    1 / 2048.0,    // TODO: eliminate magic number
                    len * missingFrames);

            DataCurve dc = listenFilter.filter(curveMissing);
            playback.writeBlock(dc);

            rawBuffer.append(dc.toIntArray());
            levelBuffer.append(dc.toIntArray());
        }
        lastFrameIndex = frameNo;

        ArrayDataCurve curve = new ArrayDataCurve(ArrayStats.toDoubles(startData),
                0,
                1 / 2048.0);    // TODO: eliminate magic number

        // The filtered output is what gets played and stored in levelBuffer, while rawBuffer and
        // the RMS use the unfiltered samples.
        DataCurve dc = listenFilter.filter(curve);

        // On frame 1 the kernel sum is logged, which lets the filter chosen by initFilter be
        // checked.
        if (frameNo == 1)
        {
            final double[] covn = listenFilter.getKernel();
            log.info("filterCoeff sum=" + ArrayStats.sum(listenFilter.getKernel(), 0, covn.length));
        }

        playback.writeBlock(dc);

        final int[] filteredLevels = dc.toIntArray();

        rawBuffer.append(startData);
        levelBuffer.append(filteredLevels);
        accumulateLevels(startData, len);

        final int remainingFrames = event.getRemainingFrames();
        // Zero remaining frames marks the final frame of the transmission, and the recording is
        // closed the same way as on a timeout.
        if (remainingFrames == 0)
        {
            log.info("sound receive ended");
            playback.endCycle();
            finishRecording();
        }
    }

    @Override
    protected void onAlphaEvent(LevelEvent event)
    {
        // Levels from these events share code 6 with the RMS values computed in accumulateLevels.
        broadcast(Message.obtain(null, 6, event.getLevel(), 0));
    }

    @Override
    protected void onReadyForSync()
    {
        // Replays a prepare or start that was deferred while the galnezo was transmitting.
        switch (this.pendingGalnezoAction)
        {
            case PREPARE_LISTENING:
                prepareListening(sensorName, sensorNo);
                break;

            case START_LISTENING:
                startListening(sensorNo);
                break;

            default:
                break;
        }
        pendingGalnezoAction = PendingListenAction.NOTHING;
    }

    @Override
    protected void onStateChanged(StateChangeEvent event)
    {
        super.onStateChanged(event);

        // The end of the sync started by configureSensor releases a start that was requested while
        // preparation was still running.
        if (event.getState() == GalnezoState.SYNC_FINISHED)
        {
            log.info("Sync Finished");
            preparing = false;
            if (startPending)
            {
                startPending = false;
                startListening(sensorNo);
            }
        }
    }

    /**
     * sets the filter coefficients to filter the signal.
     * All filtered to played and recorded signals will use this
     * filtering.
     *
     * @param fl minimum frequency
     * @param fh maximum frequency
     */
    public void initFilter(final int fl, final int fh)
    {
        log.info("filtering initialized with min freq :" + fl + " and max freq :" + fh);
        // listenFilter is applied to every received frame, so the new settings take effect on the
        // frames that follow.
        listenFilter.setLowIndex(fl);
        listenFilter.setHighIndex(fh);
        listenFilter.prepare();
        listenFilter.onStart();
    }

    /**
     * @return true when there is feedback data streaming
     */
    public boolean isListening()
    {
        return listening;
    }

    /**
     * Prepare galnezo device with provided serial number for listening
     *
     * @param loggerName name of the device to connect to
     * @param loggerNo sensor number
     */
    public void prepareListening(final String loggerName, final int loggerNo)
    {
        // Name and number are stored first, so a deferred replay from onReadyForSync or
        // executePendingAction uses them.
        sensorName = loggerName;
        sensorNo = loggerNo;
        // Only a sensor number above zero is synced; the end of that sync ends the preparation.
        preparing = loggerNo > 0;

        // While the galnezo is transmitting, the call is parked, and onReadyForSync runs it again
        // with the stored name and number.
        if (galnezo != null && galnezo.getTransmitState() != ZonescanCommunication.TransmitState.OFF)
        {
            // device is streaming, wait until this is finished before connect
            pendingGalnezoAction = PendingListenAction.PREPARE_LISTENING;
            return;
        }
        log.info("Prepare for listening " + loggerName + " Sensor; " + loggerNo);

        startPending = false;

        // With a ready link, only a positive sensor number needs a sync; for zero or below,
        // preparing is false and startListening proceeds at once.
        if (connectionState == LinkState.READY)
        {
            if (loggerNo > 0)
            {
                configureSensor();
            }
            // else: no sync needed
        }
        else if (loggerName != null)
        {
            // No second connection is started if one is already under way; in both cases
            // executePendingAction replays the preparation.
            if ((connectionState != LinkState.CONNECTING) && (connectionState != LinkState.CONNECTED))
            {
                connect(loggerName);
            }
            pendingConnectAction = PendingConnectAction.PREPARE_SENSOR_FOR_LISTENING;
        }
    }

    /**
     * Builds a channel table that starts at the current value from DateUtil.toMinutesOfDay.
     * Channel 0 covers two minutes at sample rate 1, channel 1 covers the following nine minutes
     * at rate 5, and channels 2 to 4 are reset. Example: a value of 600 gives channel 0 from 600
     * to 602 and channel 1 from 602 to 611. The table goes into a GalnezoCache for sensorNo only,
     * and startSync begins the sync whose SYNC_FINISHED ends preparing.
     */
    void configureSensor()
    {
        ChannelTable chtab = new ChannelTable();

        Date d = new Date();
        final int today = DateUtil.toMinutesOfDay(d);

        final int start1 = today;
        final int end1 = start1 + 2;
        final int sampleRate = 1;
        final int units = 0xff;
        chtab.setChannel(0, start1, end1, sampleRate, units);

        final int start2 = end1;
        final int end2 = start2 + 9;
        final int sampleRate2 = 5;
        chtab.setChannel(1, start2, end2, sampleRate2, units);

        for (int i = 2 ; i < 5 ; i++)
            chtab.resetChannel(i);

        chtab.setChannelCount(30);

        final ArrayList<Integer> loggerNumbers = new ArrayList<>();
        loggerNumbers.add(sensorNo);

        int hour12 = 0;
        boolean runStopMode = false;
        boolean autoOverCount = false;
        final int modeTHM = 0;
        final int rssiThr = 0;
        final int minTemp = 0;
        final int maxTemp = 0;
        final int rhThr = 0;
        final boolean powerControlled = true;

        GalnezoCache galnezoCache = new GalnezoCache(loggerNumbers,
                hour12,
                chtab,
                runStopMode,
                autoOverCount,
                modeTHM,
                rssiThr,
                minTemp,
                maxTemp,
                rhThr,
                modeTHM,
                powerControlled);

        galnezoCache.setDirty(true);

        this.galnezo.startSync(galnezoCache);
    }

    public void setSaveSignals(final boolean save)
    {
        // SignalSaveThread reads this when it runs, not when it is created, to decide whether the
        // raw samples are also exported as WAV.
        saveSignals = save;
    }

    /**
     * Start listening for sound signals from a corresponding sensor
     *
     * @param loggerNo sensor  number
     */
    public void startListening(final int loggerNo)
    {
        log.info("Start listening  Sensor: " + loggerNo + " still preparing: " + preparing);
        sensorNo = loggerNo;

        // During preparation the start is remembered, and onStateChanged runs it at SYNC_FINISHED.
        if (preparing)
        {
            startPending = true;
            return;
        }
        log.info("startListeningAfterPrepare on sensor no: " + loggerNo);

        if (galnezo != null && galnezo.getTransmitState() != ZonescanCommunication.TransmitState.OFF)
        {
            // device is streaming, wait until this is finished before connect
            pendingGalnezoAction = PendingListenAction.START_LISTENING;
            return;
        }

        // A second start while already listening does nothing.
        if (!compareAndSetListening(true))
        {
            return;
        }

        if (connectionState == LinkState.READY)
        {
            log.info("Connection to galnezo ready");
            // Each stream gets a new player with a boost of 16, new buffers constructed with 10 ×
            // 1024, and reset counters, so nothing from an earlier stream carries over.
            playback = new AudioStreamer();
            playback.setBoost(16.0f);

            lastFrameIndex = -1;

            pendingSyncAction = PendingSyncAction.START_LISTENING;
            mismatchCount = 0;

            sumOfSquares = 0.0;
            sampleCount = 0;

            registerPlaybackCallback();

            levelBuffer = new RecordBuffer(10 * 1024);
            rawBuffer = new RecordBuffer(10 * 1024);

            // The status reply to this query arrives in sendDataMessage, which sends the transmit
            // request because pendingSyncAction is now START_LISTENING.
            this.galnezo.queryLogger(loggerNo);
        }
        else if (sensorName != null)
        {   // need to connect first for listening
            // listening is reset so that the replay from executePendingAction passes
            // compareAndSetListening again.
            compareAndSetListening(false);
            if ((connectionState != LinkState.CONNECTING) && (connectionState != LinkState.CONNECTED))
            {
                connect(sensorName);
            }
            pendingConnectAction = PendingConnectAction.START_LISTENING;
        }
    }

    /**
     * stop listening to sound signals
     */
    public void stopListening()
    {
        log.info("stopListening");
        // Returns at once when the service is not listening.
        if (!compareAndSetListening(false))
        {
            return;
        }
        pendingSyncAction = PendingSyncAction.NOTHING;

        if (galnezo != null)
        {
            galnezo.stopTransmit();
        }

        // The recording is saved here only when the player reports no repeats and at least one
        // frame has set a start time.
        if (playback != null && playback.getRepeatCount() == 0)
        {
            if (levelBuffer.getStartTime() != null)
            {
                finishRecording();
            }
        }
        if (playback != null)
        {
            // The player is released on every stop while its reference is kept; startListening
            // creates a new one.
            playback.release();
        }
    }


    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        log.info("onBind");
        bound = true;
        return binder;
    }

    @Override public void onDestroy()
    {
        log.info("onDestroy");
        // Stops the stream and saves any started recording before the base service is torn down.
        stopListening();
        super.onDestroy();
    }

    /**
     * Execute an action that has been queued because it could not be executed
     * before connecting
     */
    @Override
    protected void executePendingAction()
    {
        galnezo.getGalnezo().setConnected(true);

        log.debug("galnezoConnectionReady actionAfterConnect " + pendingConnectAction);

        // Each queued action runs once; the field is cleared afterwards, and the base class runs
        // its own pending work last.
        switch (pendingConnectAction)
        {
            case PREPARE_SENSOR_FOR_LISTENING:
                if (sensorNo > 0)
                {
                    configureSensor();
                }
                // else: no sync needed
                break;

            case START_LISTENING:
                startListening(sensorNo);
                break;

            default:
                break;
        }
        pendingConnectAction = PendingConnectAction.NOTHING;
        super.executePendingAction();
    }

    private enum PendingConnectAction
    {
        NOTHING,
        PREPARE_SENSOR_FOR_LISTENING,
        START_LISTENING,
    }

    /**
     * Action which is currently pending
     */
    private enum PendingSyncAction
    {
        NOTHING,
        START_LISTENING,
    }

    /**
     * Action which is currently pending
     */
    private enum PendingListenAction
    {
        NOTHING,
        PREPARE_LISTENING, // use this when the device is still transmitting
        START_LISTENING,   // start listening directly without syncing again
    }

    /**
     * @see android.os.Binder
     */
    public class LocalBinder extends Binder
    {
        public ListeningGalnezoService getService()
        {
            // Lets a client in the same process call the service's methods directly after binding.
            return ListeningGalnezoService.this;
        }
    }

    /**
     * save signal to database as a thread.
     */
    private class SignalSaveThread extends Thread
    {
        private final RecordBuffer buffer;
        /**
         * Captured when the thread object is created, so the raw samples belong to the same stream
         * as the level buffer passed in.
         */
        private final RecordBuffer raw = rawBuffer;
        private int sensorNumber;

        SignalSaveThread(final int loggerNo, final RecordBuffer levels)
        {
            buffer = levels;
            sensorNumber = loggerNo;
        }

        @Override public void run()
        {
            LoggerDevice logger = (LoggerDevice) ProjectState.getInstance().getRangeStore().findLoggerBySerialNo(sensorNumber);
            // Without a matching logger in the range store, nothing is saved and no message is
            // broadcast.
            if (logger == null)
            {
                log.error("logger {} not found", sensorNumber);
                return;
            }

            LoggerDeployment2 deployment = (LoggerDeployment2) ProjectState.getInstance().getCorrelationStore()
                    .findCurrentDeploymentForAreaAndSerialNo(ProjectState.getInstance().getAreaId(), logger.getSerialNo());

            // The measurement and the sound signal are both built from the level buffer; the
            // signal uses the same 2048 that appears as 1/2048.0 in onLoggerEvent.
            Measurement meas = MeasurementHelper.createListeningMeasurement(deployment, buffer);
            SoundSignal sig = MeasurementHelper.createSoundSignal(buffer, 2048.0);
            MeasurementHelper.saveListeningBlock(buffer, sig, meas);

            // After the block has been saved, clients receive code 23 with the new measurement id
            // in arg1.
            broadcast(Message.obtain(null, 23, meas.getId(), 0));

            DatabaseManager.getInstance().getDb().getSoundSignalDao().refresh(sig);

            // saveSignals is read at this point, so a change made after the recording ended still
            // applies.
            if (saveSignals)
            {
                WavExporter.exportLoggerWav(raw.getBuffer(), 2048, 16, 4, null, sig.getMeasStartTime(), sensorNumber, "");
            }
        }
    }
}
