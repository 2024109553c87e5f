package eu.alvavan.easyscan.listening;

import app.core.ProjectState;

import eu.alvavan.common.android.ui.listening.model.ListeningRecord;
import eu.alvavan.common.android.ui.listening.soundbars.FilterPickerFragment;
import eu.alvavan.common.android.ui.util.PrefsHelper;
import eu.alvavan.easyscan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sensor Map Fragment to display the choice of red and blue sensors
 */
public class SensorMapFragment extends FilterPickerFragment {

    /**
     * Returns blue when blue has a value and red is NaN or at most blue, ties included. Red 3.0
     * with blue 5.0 gives blue; red 5.0 with blue 3.0 gives red; blue NaN gives red.
     */
    private int getStrongerSensorId() {
        // Both settings must be present as Integer; a missing value fails on unboxing.
        int redSensorId  = (Integer) ProjectState.getInstance().getSetting("redSensor");
        int blueSensorId = (Integer) ProjectState.getInstance().getSetting("blueSensor");

        double redSensorStrength = PrefsHelper.getDoublePref(getActivity(), redSensorId);
        double blueSensorStrength = PrefsHelper.getDoublePref(getActivity(), blueSensorId);

        if (!Double.isNaN(blueSensorStrength) &&
                (Double.isNaN(redSensorStrength) || !(redSensorStrength > blueSensorStrength))) {
            return blueSensorId;
        } else {
            return redSensorId;
        }
    }

    @Override
    protected Integer getSelectedFilterId() {
        return getStrongerSensorId();
    }

    @Override
    protected ListeningRecord[] getFilterItems() {
        List<ListeningRecord> listeningRecords = new ArrayList<>();

        int redSensorId = (Integer) ProjectState.getInstance().getSetting("redSensor");
        int blueSensorId = (Integer) ProjectState.getInstance().getSetting("blueSensor");

        ListeningRecord redSensorRecord = new ListeningRecord(
                getResources().getString(R.string.Red_Sensor), R.drawable.marker_red, redSensorId);
        ListeningRecord blueSensorRecord = new ListeningRecord(
                getResources().getString(R.string.Blue_Sensor), R.drawable.marker_blue, blueSensorId);

        // Red is always listed first and blue second.
        listeningRecords.add(redSensorRecord);
        listeningRecords.add(blueSensorRecord);

        return listeningRecords.toArray(new ListeningRecord[listeningRecords.size()]);
    }

}
