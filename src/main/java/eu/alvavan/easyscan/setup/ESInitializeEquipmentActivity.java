/*
 * Lets the user register the red and blue sensors once Bluetooth is ready. Stored serial numbers
 * prefill an AddSensorsFragment, with 0 standing in when a setting is absent, and saving that
 * fragment restarts the app.
 */
package eu.alvavan.easyscan.setup;

import app.core.ProjectState;
import app.ui.setup.SetupActivity;

import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.setup.sensors.AddSensorsFragment;

public class ESInitializeEquipmentActivity extends SetupActivity implements AddSensorsFragment.OnSensorsSavedListener {
    @Override
    public void onSensorsSaved() {
        restartApp();
    }

    @Override
    public void onBluetoothReady() {
        super.onBluetoothReady();

        Integer redSerial = loadSensorId("redSensor");
        Integer blueSerial = loadSensorId("blueSensor");

        showFragment(R.id.initialize_gear_container, AddSensorsFragment.newInstance(redSerial, blueSerial), true, true);
    }

    /**
     * Returns the stored setting, or 0 when it is unset; newInstance passes the serials on only
     * when both are nonzero.
     */
    public Integer loadSensorId(String key) {
        Integer serialNo = (Integer) ProjectState.getInstance().getSetting(key);
        if(serialNo != null) {
            return serialNo;
        }
        return 0;
    }
}
