/*
 * Keeps a set of LoggerListener objects and turns each fire call into one callback on every
 * registered listener, usually wrapping the arguments in a single event object shared by all
 * receivers. Every fire method works in two phases: it copies the list into an array while holding
 * the Vector's monitor, then calls the listeners after leaving it, on the caller's thread and in
 * registration order. Adding and removing take the same monitor, so a change made during a
 * dispatch takes effect on the next fire call, not the one already running.
 */
package app.dravevo;

import java.util.Vector;

public class GalnezoListenerList {

    /**
     * All of the listeners in the list via a Vector since it's thread safe
     */
    private Vector<LoggerListener> listeners = new Vector<LoggerListener>();

    /**
     * Vector.remove drops the first equal entry and does nothing when the listener is absent; a
     * listener removed during a dispatch still receives that dispatch because the array was copied
     * first.
     */
    public void removeListener(LoggerListener l) {
        // Taking the same monitor as the snapshot step means a removal lands either wholly before
        // or wholly after any copy.
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public void addListener(LoggerListener l) {
        // The contains check and the add run under one lock, so two threads adding the same
        // listener cannot both pass the check and register it twice.
        synchronized (listeners) {
            // If the listener is already in the list, don't add it again
            if (l != null && !listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    /**
     * Send a message to each listener that's in the list. We don't synchronize
     * the full firing since we don't want to hold up the add/remove.
     */
    public void fireSoundData(Object source, int channel, int[] soundData, int step) {
        // The snapshot stays null when nobody listens, so the method returns before allocating an
        // event; the same pattern repeats in every fire method below.
        LoggerListener[] array;
        synchronized (listeners) {
            // The isEmpty check and toArray happen under one lock, so the list cannot change
            // between them.
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                // toArray fills an array of exactly the current size; listeners are then called
                // from this private copy, so one that adds or removes listeners during its
                // callback cannot disturb the loop.
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        // One SequenceEvent with channel, soundData and step is built per call and shared by every
        // listener's onSequenceEvent.
        SequenceEvent evt = new SequenceEvent(source, channel, soundData, step);
        // A runtime exception thrown by one listener leaves this loop, so listeners later in the
        // array miss the event.
        for (LoggerListener l : array) {
            l.onSequenceEvent(evt);
        }
    }

    /**
     * Sends a bare onStop callback to each listener, without an event object.
     */
    public void fireGalnezoEnd(Object source) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        for (LoggerListener l : array) {
            l.onStop();
        }
    }

    /**
     * Delivers the ValueList to onValues inside one ValueListEvent that all listeners share.
     */
    public void fireResponse(Object source, ValueList valueList) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        ValueListEvent evt = new ValueListEvent(source, valueList);
        for (LoggerListener l : array) {
            l.onValues(evt);
        }
    }

    /**
     * Takes no source and calls onConnect with no arguments on each listener.
     */
    public void fireCompleted() {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        for (LoggerListener l : array) {
            l.onConnect();
        }
    }

    /**
     * Hands the DeviceConfig to onConfigEvent inside one ConfigEvent.
     */
    public void fireTransfer(Object source, DeviceConfig config) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        ConfigEvent evt = new ConfigEvent(source, config);
        for (LoggerListener l : array) {
            l.onConfigEvent(evt);
        }
    }

    /**
     * Calls onStart on each listener, with no event object.
     */
    public void fireSearchDone(Object source) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        for (LoggerListener l : array) {
            l.onStart();
        }
    }

    /**
     * Delivers the AlphaState to onAlpha wrapped in one AlphaStateEvent.
     */
    public void fireFound(Object source, AlphaState state) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        AlphaStateEvent evt = new AlphaStateEvent(source, state);
        for (LoggerListener l : array) {
            l.onAlpha(evt);
        }
    }

    /**
     * Calls onDisconnect on each listener, with no event object.
     */
    public void fireWakeup(Object source) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        for (LoggerListener l : array) {
            l.onDisconnect();
        }
    }

    /**
     * Builds one LinkEvent from the LinkState and the text and passes it to onLink.
     */
    public void fireStatusText(Object source, LinkState state, String text) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        LinkEvent evt = new LinkEvent(source, state, text);
        for (LoggerListener l : array) {
            l.onLink(evt);
        }
    }

    /**
     * Delivers the LoggerRecord to onSettings inside one RecordEvent.
     */
    public void fireTimeSet(Object source, LoggerRecord record) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        RecordEvent evt = new RecordEvent(source, record);
        for (LoggerListener l : array) {
            l.onSettings(evt);
        }
    }

    /**
     * Wraps status in a StatusEvent2 for onConfig. All listeners share the same GalnezoStatus
     * object.
     */
    public void fireStatus(Object source, GalnezoStatus status) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        // The event holds the GalnezoStatus object itself, so a listener that keeps the event sees
        // later update calls made on that object.
        StatusEvent2 evt = new StatusEvent2(source, status);
        for (LoggerListener l : array) {
            l.onConfig(evt);
        }
    }

    /**
     * Wraps the ClockEvent in a GalnezoEvent for onError.
     */
    public void fireClock(Object source, ClockEvent clock) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        // The ClockEvent is passed by reference, so every listener reads the same reply data.
        GalnezoEvent evt = new GalnezoEvent(source, clock);
        for (LoggerListener l : array) {
            l.onError(evt);
        }
    }

    /**
     * The warnings value becomes the warningCode of one CommunicationWarningEvent, delivered to
     * onAlarm.
     */
    public void fireWarning(Object source, int warnings) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        CommunicationWarningEvent evt = new CommunicationWarningEvent(source, warnings);
        for (LoggerListener l : array) {
            l.onAlarm(evt);
        }
    }

    /**
     * Delivers the ConnectionTest to onMeasurement inside one ParameterSetEvent.
     */
    public void fireParameterSet(Object source, ConnectionTest parameters) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        ParameterSetEvent evt = new ParameterSetEvent(source, parameters);
        for (LoggerListener l : array) {
            l.onMeasurement(evt);
        }
    }

    /**
     * Forwards progress, both offsets, total and count unchanged into one TransferEvent for
     * onSequence; the offsets stay long, so values beyond the int range are not cut down here.
     */
    public void fireHistogram(Object source, int progress, long loggerOffset, long galnezoOffset, int total, int count) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        TransferEvent evt = new TransferEvent(source, progress, loggerOffset, galnezoOffset, total, count);
        for (LoggerListener l : array) {
            l.onSequence(evt);
        }
    }

    /**
     * Delivers the LoggerStatus to onStatus in a StatusEvent, a different type from the
     * StatusEvent2 that fireStatus builds for GalnezoStatus.
     */
    public void fireLogger(Object source, LoggerStatus status) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        StatusEvent evt = new StatusEvent(source, status);
        for (LoggerListener l : array) {
            l.onStatus(evt);
        }
    }

    /**
     * Passes the six version values to one VersionEvent in the order minor, major, bus, raw,
     * registration, page, then calls onVersion; because all six are int, the compiler would not
     * catch a swapped pair here.
     */
    public void fireProgress(Object source, int minor, int major, int bus, int raw, int registration, int page) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        VersionEvent evt = new VersionEvent(source, minor, major, bus, raw, registration, page);
        for (LoggerListener l : array) {
            l.onVersion(evt);
        }
    }

    /**
     * Delivers the sound sample array to onChannel inside one SoundSignalEvent.
     */
    public void fireSoundSignal(Object source, int[] soundData) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        SoundSignalEvent evt = new SoundSignalEvent(source, soundData);
        for (LoggerListener l : array) {
            l.onChannel(evt);
        }
    }

    /**
     * Builds one FrameEvent for onRecord; the constructor takes frameNo before remainingFrames,
     * both int, so their order must match.
     */
    public void fireFrame(Object source, int frameNo, int remainingFrames, int[] soundData) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        FrameEvent evt = new FrameEvent(source, frameNo, remainingFrames, soundData);
        for (LoggerListener l : array) {
            l.onRecord(evt);
        }
    }

    /**
     * Delivers a level and its block number to onSchedule inside one LevelEvent.
     */
    public void fireLevel(Object source, int level, int blockNo) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        LevelEvent evt = new LevelEvent(source, level, blockNo);
        for (LoggerListener l : array) {
            l.onSchedule(evt);
        }
    }

    /**
     * Takes no source and calls onReset with no arguments on each listener.
     */
    public void fireSyncEnd() {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        for (LoggerListener l : array) {
            l.onReset();
        }
    }

    /**
     * Packs the source index, the satellite records, the SignalHeader and the LoggerStatus into
     * one SearchResultEvent for onSatellite; a null record array is accepted, since the event then
     * reports zero results.
     */
    public void fireSearchResult(Object source, int commIdx, SatelliteRecord[] satelliteRecord, SignalHeader galnezo, LoggerStatus logger) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        SearchResultEvent evt = new SearchResultEvent(source, commIdx, satelliteRecord, galnezo, logger);
        for (LoggerListener l : array) {
            l.onSatellite(evt);
        }
    }

    /**
     * Reports an ongoing step by delegating with result IN_PROGRESS; the six-argument form carries
     * SUCCESSFUL, NOT_FOUND or ERROR_WHILE_SYNCHRONIZING.
     */
    public void fireStateChange(Object source, GalnezoState state, int step, int count, int total) {
        fireStateChange(source, state, step, count, total, StateChangeEvent.TransferResult.IN_PROGRESS );
    }

    /**
     * Builds one StateChangeEvent for onTable; step is stored as the event's progress, and count
     * and total are passed in the order the constructor declares.
     */
    public void fireStateChange(Object source, GalnezoState state, int step, int count, int total, StateChangeEvent.TransferResult result) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        StateChangeEvent evt = new StateChangeEvent(source, state, step, count, total, result);
        for (LoggerListener l : array) {
            l.onTable(evt);
        }
    }

    /**
     * Delivers the FirmwareUpdateStatus and the progress value to onLinkInfo inside one
     * UpdateProgressEvent.
     */
    public void fireSyncProgress(Object source, FirmwareUpdateStatus status, int progress) {
        LoggerListener[] array;
        synchronized (listeners) {
            if( listeners.isEmpty() ) {
                array = null;
            }else {
                array = listeners.toArray(new LoggerListener[listeners.size()]);
            }
        }
        // Send it out after releasing the lock
        if( array == null ) {
            return;
        }
        UpdateProgressEvent evt = new UpdateProgressEvent(source, status, progress);
        for (LoggerListener l : array) {
            l.onLinkInfo(evt);
        }
    }

}
