/*
 * Drives first-run setup as a chain of fragments in one container: a warning, company info, a
 * Bluetooth connection screen, then map list and map download. Fragment callbacks move the flow
 * forward. SerialActivator reports link states to onResult, which either shows the setup_failed
 * dialog or, on the first ready or connected state, saves the company info and calls
 * onBluetoothReady after a delay. The connected flag, masterKey and keyPassword are shared between
 * these callbacks. Backing out of the root screen, aborting or opening a map relaunches the app
 * from its launcher intent.
 */
package app.ui.setup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.galnezo.DataListener;
import app.galnezo.ResultCode;
import app.export.MeasurementHelper;
import app.main.data.mapdownload.ListEntry;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.ui.base.BaseActivity;
import app.dialogs.UserInteractionDialog;
import app.ui.setup2.CompanyInfoFragment;
import app.ui.setup2.ConnectionFragment;
import app.ui.setup2.MapDownloadFragment;
import app.ui.setup2.MapListFragment;
import app.ui.setup2.WarningFragment;
import app.ui.validation.SerialActivator;
import app.dravevo.LinkEvent;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SetupActivity extends BaseActivity implements WarningFragment.WarningListener, DataListener,
        CompanyInfoFragment.CompanyInfoListener, ConnectionFragment.ConnectionListener,
        MapListFragment.MapSelectionListener, MapDownloadFragment.MapDownloadListener, UserInteractionDialog.ButtonListener {

    /**
     * Boolean extra; when true, the activity skips the warning and opens the company info screen
     * directly.
     */
    public static String restartExtra = "restart.setup";

    protected SerialActivator connectionManager;

    protected CompanyInfoFragment setupFragment;
    private WarningFragment firstFragment = new WarningFragment();
    private MapListFragment scanFragment = new MapListFragment();
    private MapDownloadFragment deviceListFragment = new MapDownloadFragment();
    private ConnectionFragment connectionFragment = new ConnectionFragment();
    private String masterKey;
    private String keyPassword;

    /**
     * Set once a link reaches ready or connected, or when the master key bypasses the search.
     * Cleared by the back button, so the next pass shows the connection screen again.
     */
    private boolean connected = false;

    /**
     * Returns true if the intent requests the setup to be shown again.
     *
     * @return true if the intent requests the setup to be shown again.
     */
    private boolean hasRestartExtra() {
        Intent intent = getIntent();
        // The extra must be present and true; a missing extra and a false value both return false.
        return intent != null && intent.hasExtra(restartExtra) && intent.getBooleanExtra(restartExtra, false);
    }

    private void initToolbar() {
        Toolbar myToolbar = findViewById(ViewIds.TOOLBAR);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void openBluetoothSettings() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onStatusText(String text) {

        Toast.makeText(SetupActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompanyInfoSubmitted(String masterKey, String keyPassword) {
        // store company info
        this.masterKey = masterKey;
        this.keyPassword = keyPassword;

        // The credentials are saved here and again after a successful connection in onResult.
        connectionManager.saveCompanyName(masterKey, keyPassword);

        proceedAfterKey();
    }

    public void proceedAfterKey() {
        // Go to connection screen, if not already connected
        if (!connected) {

            showFragment(ViewIds.FRAGMENT_CONTAINER, connectionFragment, true, false);
        }
        else {
            // already connected
            onBluetoothReady();
        }
    }

    public void onBluetoothReady() {

    }

    @Override
    public void onMapSelected(ListEntry map) {
        deviceListFragment.setSelectedItem(map);
        setActionBarTitleRes(StringIds.DOWNLOAD_TITLE);
        showFragment(ViewIds.FRAGMENT_CONTAINER, deviceListFragment, true, false);
    }

    @Override
    public void onOpenMap() {
        restartApp();
    }

    @Override
    public void onSecondaryClick(String tag) {
        super.onSecondaryClick(tag);
        // Only the setup_failed dialog is handled here; other tags get only the base handling.
        switch(tag) {
            case "setup_failed" : {
                // exit
                System.exit(0);
                break;
            }
        }
    }

    @Override
    public void onConnectRequested() {
        openBluetoothSettings();
    }

    @Override
    public void onPrimaryClick(String tag) {
        super.onPrimaryClick(tag);
        switch(tag) {
            case "setup_failed" : {
                // open website
                String uri = "https://vendor.example/";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onSignalLevel(int level) {

    }

    @Override
    public void onChannelsChanged(Set<Integer> integers) {

    }

    @Override
    public void onProgressChanged(int dataType) {

    }

    @Override
    public void onMeasurement(int dataType, double value) {

    }

    @Override
    public void onSettingsRequested() {
        // check master key
        if(masterKey.equals("MASTER_KEY_PLACEHOLDER")) {
            connectionManager.saveLinkFound(true);

            connected = true;
            // proceed
            onBluetoothReady();

            log.info("Master key found, searching link skipped");
        } else {
            connectionManager.connect();
        }
    }

    @Override
    public void onDeviceFound(String name, int rssi) {

    }

    @Override
    public void onProgressResult(ResultCode code, int value) {

    }

    @Override
    public void onBackPressed() {

        // Clearing connected here means a later READY or CONNECTED event runs the
        // save-and-continue path again.
        connected = false;

        // At the root screen, back relaunches the app instead of closing the activity; elsewhere
        // the normal back handling applies.
        if(isAtRootScreen()) {

            restartApp();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.ACTIVITY_SETUP);
        initToolbar();
        setActionBarTitle(CommonAndroidUtil.getAppName(this));

        // Created before any fragment is shown and released in onDestroy.
        connectionManager = new SerialActivator(this, this);

        // create the setup fragment
        setupFragment = createSetupFragment();

        // Start screen choice: read-only company info when the app is the ZONESCAN_INSTALL variant
        // and a company name is already stored. Editable company info follows a restart request.
        // Otherwise the warning fragment is shown, and its confirmation leads to company info.
        if(CommonAndroidUtil.isApp(this, CommonAndroidUtil.App.ZONESCAN_INSTALL) && MeasurementHelper.hasCompanyName(this)) {

            // show setup screen only, read-only
            setupFragment.setReadOnly(true);
            showFragment(ViewIds.FRAGMENT_CONTAINER, setupFragment, false, false);
        }
        else if(hasRestartExtra()) {
            // restart happened, show setup screen only
            showFragment(ViewIds.FRAGMENT_CONTAINER, setupFragment, false, false);
        }
        else {

            // show warning fragment first
            showFragment(ViewIds.FRAGMENT_CONTAINER, firstFragment, false, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        connectionManager.release();
    }

    protected CompanyInfoFragment createSetupFragment() {

        // Pre-fills the company info form with the stored company name and link key.
        String key = MeasurementHelper.getLinkKey(this);

        return CompanyInfoFragment.newInstance(MeasurementHelper.getCompanyName(this), key);
    }

    @Override
    public void onAbort() {
        // try to restart app
        Timer restartTimer = new Timer();
        // The restart runs one second later on the UI thread. Cancelling the timer inside run ends
        // its background thread after this single task.
        restartTimer.schedule(new TimerTask() {

            private void runRestart() {
                restartApp();
            }

            @Override
            public void run() {

                restartTimer.cancel();
                runOnUiThread(() -> runRestart());
            }
        }, 1000);
    }

    @Override
    public void onConfirmed() {
        showFragment(ViewIds.FRAGMENT_CONTAINER, setupFragment, true, false);
    }


    @Override
    public void onResult(ResultCode code, LinkEvent linkEvent) {

        // bluetooth event
        connectionFragment.updateForState(linkEvent.getState());

        log.info("Galnezo connection status : " + linkEvent.getState().toString());

        switch (linkEvent.getState()) {

            // Both not-found and not-paired record the link as missing and show the setup_failed
            // dialog. Its primary button opens the vendor website and its secondary button exits
            // the process.
            case GALNEZO_NOT_FOUND:

                // fall through
            case GALNEZO_NOT_PAIRED: {
                connectionManager.saveLinkFound(false);
                showMessage("setup_failed");
                break;
            }
            case READY:
                // fall through
            case CONNECTED: {
                // The connected guard makes only the first ready or connected event act. Without
                // it, a READY followed by CONNECTED would save twice and schedule onBluetoothReady
                // twice.
                if(!connected) {
                    connected = true;
                    connectionManager.saveLinkFound(true);

                    connectionManager.stop();

                    // save company info
                    connectionManager.saveCompanyName(masterKey, keyPassword);

                    // After three seconds, onBluetoothReady runs on the UI thread, unless the
                    // activity was destroyed in the meantime.
                    Timer bluetoothTimer = new Timer();
                    bluetoothTimer.schedule(new TimerTask() {

                        private void runBluetoothReady() {

                            log.info("Bluetooth ready");
                            // check if destroyed as soon as the timer is triggered
                            if (!isDestroyed()) {
                                onBluetoothReady();
                            }
                        }

                        @Override
                        public void run() {

                            bluetoothTimer.cancel();
                            runOnUiThread(() -> runBluetoothReady());
                        }
                    }, 3000);
                }
                break;
            }
            default:
                break;
        }
    }

    public void restartApp() {

        // Relaunches through the package's launcher intent in a fresh task, clearing the current
        // one. If the package has no launcher intent, nothing happens and this activity stays
        // open.
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        if(mStartActivity != null) {

            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mStartActivity);

            finish();
        }
    }
}
