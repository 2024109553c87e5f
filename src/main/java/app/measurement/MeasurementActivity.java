/*
 * Base activity for measurement screens, tracking a MeasurementState, an onlyProgram flag and a
 * CountdownTimer whose ticks become status text. onMeasurementStarted and onMeasurementCompleted
 * load the timer with a number of seconds and start it; when it finishes, refreshMeasurement runs.
 * refreshMeasurement, onMeasurementTimer and displayStatus are empty here and do nothing unless
 * overridden. Dialog answers are handled by key: "timer_expired" and "abort_measurement" reset
 * radio times and restart the app, and "enable_bluetooth" either restarts the app or turns
 * Bluetooth on. The timer listener is attached only between onPostResume and onPause, and state
 * and onlyProgram survive recreation through the saved bundle.
 */
package app.measurement;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.galnezo.SyncScheduler;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.ui.base.BaseActivity;
import app.ui.timer.CountdownTimer;
import app.ui.timer.TimerListener;

import java.util.Timer;
import java.util.TimerTask;

public class MeasurementActivity extends BaseActivity implements TimerListener {

    protected int retryCount;
    private CountdownTimer measurementController;

    /**
     * When true and the countdown is not running at onPostResume, refreshMeasurement is called.
     */
    protected boolean pendingRefresh = false;

    protected boolean onlyProgram = false;

    /**
     * While true, the back button opens the abort dialog instead of leaving the screen.
     */
    protected boolean measuring = false; // record current measuring

    /**
     * Passed as the repeat argument each time the countdown is set.
     */
    private int repeatCount = 1;


    /**
     * Enum describing the deployment states
     */
    public enum MeasurementState {
        START_MEASUREMENT, DEPLOYING, DEPLOYMENT_FINISHED, WAIT_FOR_REC_START, WAIT_FOR_REC_END
    }

    protected MeasurementState state = MeasurementState.START_MEASUREMENT;

    private void showStatus(String status) {
        displayStatus(status);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.TOOLBAR);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onStart(long totalTime) {
    }

    @Override
    public void onTick(String timeFormatted) {
        // runOnUiThread lets timer callbacks from any thread update the view; the text goes to the
        // overridable displayStatus.
        runOnUiThread(() -> showStatus(timeFormatted));
    }

    public void onSyncFailed() {
        // Radio times are reset before the restart, so the restarted app does not reuse them.
        new SyncScheduler(MeasurementActivity.this).resetRadioTimes();
        restartApp();
    }

    @Override
    public void onFinish() {
        refreshMeasurement();
    }

    @Override
    public void onSecondaryClick(String key) {
        super.onSecondaryClick(key);
        // Declining the Bluetooth prompt restarts the whole app.
        switch (key) {
            case "enable_bluetooth": {
                restartApp();
                break;
            }
        }
    }

    @Override
    public void onPrimaryClick(String key) {
        super.onPrimaryClick(key);
        switch (key) {
            case "timer_expired":
            case "abort_measurement": {
                onSyncFailed();
                break;
            }
            case "enable_bluetooth": {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                bluetoothAdapter.enable();

                final Timer bluetoothTimer = new Timer();
                // A one-shot timer waits 3000 ms after enabling the adapter, then calls
                // onMeasurementTimer on the UI thread; cancelling inside run ends the timer's
                // thread after this single run.
                bluetoothTimer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        bluetoothTimer.cancel();
                        runOnUiThread(() -> tick());
                    }

                    private void tick() {
                        onMeasurementTimer();
                    }
                }, 3000);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The "abort_measurement" answer is handled in onPrimaryClick, which restarts the app.
        if (measuring) {
            showMessage("abort_measurement");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.MEASUREMENT);
        setupToolbar();
        measurementController = new CountdownTimer();

        if (savedInstanceState != null) {
            // retrieve deployment state
            state = MeasurementState.valueOf(savedInstanceState.getString("corrState"));
            // The saved flag is stored as a string and parsed back, so a missing value gives
            // false.
            onlyProgram = Boolean.valueOf(savedInstanceState.getString("onlyProgram"));
        }

        Intent intent = getIntent();
        // Whenever an intent is present, its extra overrides the restored flag, defaulting to
        // false when the extra is absent.
        if (intent != null) {
            // get flag "only program" from intent
            onlyProgram = intent.getBooleanExtra("onlyProgram", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        measurementController.removeListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        log.info("corrState {}", state);

        // A pending refresh runs only when no countdown is active; a running countdown leads to
        // refreshMeasurement through onFinish.
        if (!measurementController.isRunning()) {
            if (pendingRefresh) {
                refreshMeasurement();
            }
        }

        // Added after any pending refresh and removed in onPause, so ticks reach only a resumed
        // activity.
        measurementController.addListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        /*
           Save current deployment state, so it can be retrieved in onCreate()
         */
        outState.putString("corrState", state.name());
        outState.putString("onlyProgram", Boolean.toString(onlyProgram));
        super.onSaveInstanceState(outState);
    }

    /**
     * Asks the user to enable bluetooth if it is switched off
     */
    protected boolean ensureBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false after showing the prompt; the answer is handled by key in onPrimaryClick
        // or onSecondaryClick.
        if (!bluetoothAdapter.isEnabled()) {
            showMessage("enable_bluetooth");
            return false;
        }
        return true;
    }

    protected void onMeasurementCompleted(int deploymentDurationInSeconds) {
        log.info("Measurement completes in " + deploymentDurationInSeconds + " sec");
        // Loads the same countdown object as onMeasurementStarted, so a start delay still running
        // is replaced; for example 30 counts down 30 seconds.
        measurementController.setTimer(deploymentDurationInSeconds, repeatCount);
        measurementController.start();
    }

    /**
     * Restarts the whole application
     */
    public void restartApp() {
        Context context = getBaseContext();
        String packageName = context.getPackageName();
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // NEW_TASK together with CLEAR_TASK clears the current task, so the launcher activity
        // starts fresh; finish then closes this one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    protected void onMeasurementStarted(int startDelayInSeconds) {
        log.info("Measurement starts in " + startDelayInSeconds + " sec");
        measurementController.setTimer(startDelayInSeconds, repeatCount);
        measurementController.start();
    }

    /**
     * Empty here; it is called when the countdown finishes and by onPostResume when a refresh is
     * pending.
     */
    protected void refreshMeasurement() {

    }

    /**
     * Empty here; it is called 3 seconds after Bluetooth is enabled from the prompt.
     */
    protected void onMeasurementTimer() {
    }

    /**
     * Empty here, so tick text is not shown unless this is overridden.
     */
    protected void displayStatus(String text) {

    }

}
