/*
 * Tracks which listening measurement each on-screen sound bar belongs to, keyed by bar index in
 * insertion order. It also keeps a separate list of measurement ids for getUnexcludedMeasIds to
 * leave out. When the first bar is dropped, shiftBarIds renumbers the rest so the keys keep
 * matching bar positions.
 */
package eu.alvavan.common.android.ui.listening.session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoundBarMeasMapping {

    private Map<Integer, Integer> barIdToMeasId = new LinkedHashMap<>();
    /**
     * clear() leaves this list intact, so exclusions survive a reset of the mapping.
     */
    private List<Integer> excludedMeasIds = new ArrayList<>();

    private Logger logger = LoggerFactory.getLogger(SoundBarMeasMapping.class);


    public void excludeMeasId(int measurementId) {
        excludedMeasIds.add(measurementId);
    }

    public void clear() {
        barIdToMeasId.clear();
    }

    public Integer getMeasIdForBar(int barId) {
        if (barIdToMeasId.containsKey(barId)) {
            Integer measurementId = barIdToMeasId.get(barId);
            if (measurementId != null) {
                logger.info("meas id " + measurementId + " for sound bar id " + barId);
                return measurementId;
            }
        }
        return null;
    }

    /**
     * Returns mapped measurement ids in insertion order, skipping excluded ones; a measurement
     * mapped to two bars appears twice.
     */
    public List<Integer> getUnexcludedMeasIds(){
        List<Integer> perState = new ArrayList<>();
        Iterator it = barIdToMeasId.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> currentPair = (Map.Entry) it.next();
            Integer measKey = currentPair.getValue();
            if (!excludedMeasIds.contains(measKey)) {
                perState.add(measKey);
            }
        }
        return perState;
    }
    /**
     * Scans the entries in order and returns the first bar mapped to this measurement, or null.
     */
    public Integer getBarIdForMeasId(int measurementId) {
        Iterator it = barIdToMeasId.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> currentPair = (Map.Entry) it.next();
            if (currentPair.getValue().intValue() == measurementId) {

                logger.info("sound bar id " + currentPair.getKey() + " for meas id " + measurementId);
                return currentPair.getKey();
            }
        }

        return null;
    }


    public void mapBarToMeas(int barId, int measurementId) {
        logger.info("sound bar id " + barId + " mapped to " + measurementId);
        // Overwrites any measurement already mapped to this bar.
        barIdToMeasId.put(barId, measurementId);
    }

    /**
     * Example: {0→11, 1→12, 2→13} becomes {0→12, 1→13}; the entry for bar 0 is dropped and every
     * other key moves down by one.
     */
    public void shiftBarIds() {
        Map<Integer, Integer> mapping = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> entry : barIdToMeasId.entrySet()) {
            Integer barId = entry.getKey();
            if (barId > 0) {
                mapping.put(barId - 1, entry.getValue());
            }
        }
        barIdToMeasId = mapping;
        logger.info("updated sound bar mapping " + barIdToMeasId.toString());
    }

}
