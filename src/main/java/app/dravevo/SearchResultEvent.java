/*
 * Carries one set of search results to onSatellite listeners: a source index, an array of
 * SatelliteRecord entries, a SignalHeader and a LoggerStatus, with bounds-checked access to the
 * entries.
 */
package app.dravevo;

import java.util.EventObject;

@SuppressWarnings("serial")
public class SearchResultEvent extends EventObject {

    private int sourceId;
    private SatelliteRecord[] results;
    private SignalHeader galnezo;
    private LoggerStatus logger;

    public SearchResultEvent(Object source, int commIdx, SatelliteRecord[] results, SignalHeader galnezo, LoggerStatus logger) {
        super(source);
        this.sourceId = commIdx;
        this.results = results;
        this.galnezo = galnezo;
        this.logger = logger;
    }

    public int getResultCount() {
        return results == null ? 0 : results.length;
    }

    public SignalHeader getGalnezo() {
        return galnezo;
    }

    public int getSourceId() {
        return sourceId;
    }

    public LoggerStatus getLogger() {
        return logger;
    }

    /**
     * Returns null instead of throwing for a null array or an index outside 0 to length-1; for
     * example, index 3 on a three-entry array gives null.
     */
    public SatelliteRecord getResult(int commIdx) {
        if (results == null || commIdx < 0 || commIdx >= results.length) {
            return null;
        }
        return results[commIdx];
    }

    @Override
    public String toString() {
        // Falls back to the source index when no LoggerStatus was given.
        return logger != null ? logger.toString() : sourceId + "";
    }

}
