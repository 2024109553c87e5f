/*
 * Steps and outcomes of a run, delivered to listeners inside a StateChangeEvent by
 * fireStateChange.
 */
package app.dravevo;

public enum GalnezoState {
    WAKEUP,
    SEARCHREACHABLE,
    FOUND,
    READING_HISTOGRAM,
    SEARCHSPECIFIC,
    TIMESET,
    PARAMETERSET,
    READINGSOUNDSIGNAL,
    CORRELATIONPREPARED,
    
    LOGGER_FINISHED,
    MEASUREMENT_SKIPPED,
    DATA_AVAILABLE,
    SYNC_FINISHED,
    WAITING_FOR_PREVIOUS_SYNC_TO_END,
}
