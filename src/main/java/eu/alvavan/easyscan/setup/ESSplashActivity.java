/*
 * Decides after the splash screen whether to open the main menu or the equipment setup screen,
 * depending on whether both sensor serial numbers are stored as project settings. During that
 * check it also colors the two stored loggers red and blue if either lacks a color, so later
 * screens see colored devices.
 */
package eu.alvavan.easyscan.setup;

import android.content.Intent;

import app.core.ProjectState;
import app.ui.setup.SplashActivity;
import app.device.type.Color2;
import app.schedule.source.EntrySource;

import eu.alvavan.common.android.model.db.Logger;
import eu.alvavan.easyscan.R;

public class ESSplashActivity extends SplashActivity {
    private void navigateToMenu() {
        // finish removes the splash from the back stack, so Back does not return to it.
        startActivity(new Intent(getApplicationContext(), MenuActivity.class));
        finish();
    }

    private void navigateToEquipmentSetup() {
        startActivity(new Intent(getApplicationContext(), ESInitializeEquipmentActivity.class));
        finish();
    }

    @Override
    public void onSplashDone() {
        boolean hasSensors = checkSensorsAdded();
        if (hasSensors) {
            navigateToMenu();
        } else {
            navigateToEquipmentSetup();
        }
    }

    public boolean checkSensorsAdded(){
        Integer redSerialNo = (Integer) ProjectState.getInstance().getSetting("redSensor");
        Integer blueSerialNo = (Integer) ProjectState.getInstance().getSetting("blueSensor");
        if(redSerialNo != null && blueSerialNo != null) {
            EntrySource rangeStore = ProjectState.getInstance().getRangeStore();
            Logger redSensor = (Logger) rangeStore.findLoggerBySerialNo(redSerialNo);
            Logger blueSensor = (Logger) rangeStore.findLoggerBySerialNo(blueSerialNo);
            // Both colors are rewritten whenever either one is missing; if a logger is not found
            // in the store, the check still reports the sensors as added.
            if(redSensor!=null && blueSensor!=null && (redSensor.getDeviceColor()==null || blueSensor.getDeviceColor()==null) ) {
                redSensor.setDeviceColor(Color2.RED);
                blueSensor.setDeviceColor(Color2.BLUE);
                rangeStore.updateLogger(redSensor);
                rangeStore.updateLogger(blueSensor);
            }
            log.info("Sensors are already added");
            return true;
        }
        log.info("No sensors added");
        return false;
    }

    @Override
    public int getImageResId() {
        return R.drawable.easyscan_logo;
    }
}
