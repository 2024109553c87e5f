/*
 * Walks ESInitializeEquipmentActivity through its screens under Robolectric. The warning must be
 * acknowledged, then the company name and link serial are validated. Next comes a link search over
 * Bluetooth against a LinkDevice attached by LinkDeviceShadow, and then two sensor serials are
 * validated and stored. start() grants permissions, creates GalnezoService and registers its
 * binder for bindService, then sets up the activity. The search completes off the main looper, so
 * await polls it, and stop destroys the service and clears shared state.
 */
package eu.alvavan.easyscan.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.core.ProjectState;
import app.device.type.Color2;
import eu.alvavan.common.android.io.bluetooth.GalnezoService;
import eu.alvavan.common.android.model.db.Logger;
import eu.alvavan.easyscan.AppReset;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.stub.LinkDevice;
import eu.alvavan.easyscan.stub.LinkDeviceShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The first-run setup as a user walks through it: warning, company and link serial, link search
 * against the stand-in link device on a bonded Bluetooth device, and the two sensors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LinkDeviceShadow.class, LinkDeviceShadow.Socket.class})
public class ESInitializeEquipmentActivityTest {

    // One LinkDevice per test instance; searchLink installs it behind the bonded Bluetooth device.
    private final LinkDevice link = new LinkDevice(240);
    // Kept so that stop() can destroy the service created in start().
    private ServiceController<GalnezoService> service;
    private ESInitializeEquipmentActivity activity;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The system creates the bound service; Robolectric hands its binder to bindService.
        Intent intent = new Intent(app, GalnezoService.class);
        // create() runs only onCreate. onBind is then called directly and its binder registered
        // under the component name, so the activity's bindService connects to this instance.
        service = Robolectric.buildService(GalnezoService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GalnezoService.class),
                service.get().onBind(intent));
        // The activity is set up only after the binder is registered, so a bind made during setup
        // finds it.
        activity = Robolectric.buildActivity(ESInitializeEquipmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        // The service is destroyed before AppReset.clear resets shared singletons such as
        // ProjectState.
        service.destroy();
        AppReset.clear();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Each click is followed by an idle so that posted UI changes, such as a screen switch or
        // a toast, are in place before the next lookup.
        activity.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Uses a 30 s deadline; the 20 ms sleep gives background threads time between idles.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // The final check fails the test on timeout instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    private void acknowledgeWarning() {
        // The checkbox click is not idled on its own; the confirm click idles once for both.
        activity.findViewById(R.id.acknowledge_checkbox).performClick();
        click(R.id.confirm_button);
    }

    /** Enters a valid company and link serial and starts the link search. */
    private void searchLink(String bondedName) {
        // The bonded name carries a serial. The search finds the link with "LINK-1234567",
        // matching the serial typed below, and fails with "LINK-7654321", as the tests show.
        LinkDeviceShadow.install(link, "00:11:22:33:44:55", bondedName);
        acknowledgeWarning();
        type(R.id.company_field, "Water Works");
        // Seven digits are accepted; the six-digit "123456" is refused in the first test.
        type(R.id.serial_field, "1234567");
        click(R.id.submit_button);
        // Submit leads to the search screen, and reconnect starts the search; reconnect_button
        // does not exist before a valid submit.
        click(R.id.reconnect_button);
    }

    private void awaitSensorStep() throws InterruptedException {
        // The sensor step counts as reached once its save button exists in the layout.
        await(() -> activity.findViewById(R.id.bSaveSensorData) != null);
    }

    @Test
    public void badSerialAndEmptyCompanyAreRefused() {
        // Confirming without the checkbox is refused with a toast.
        click(R.id.confirm_button);
        assertEquals(activity.getString(R.string.ACKNOWLEDGE_REQUIRED), ShadowToast.getTextOfLatestToast());
        acknowledgeWarning();

        type(R.id.company_field, "Water Works");
        // Six digits are refused as a link serial.
        type(R.id.serial_field, "123456");
        click(R.id.submit_button);
        assertEquals(activity.getString(R.string.invalid_serial_number), ShadowToast.getTextOfLatestToast());

        // A whitespace-only company name is refused.
        type(R.id.company_field, "  ");
        type(R.id.serial_field, "CL-0815");
        click(R.id.submit_button);
        assertEquals(activity.getString(R.string.invalid_company_name), ShadowToast.getTextOfLatestToast());
        // still on the company screen, nothing stored
        assertNotNull(activity.findViewById(R.id.submit_button));
        assertNull(activity.findViewById(R.id.reconnect_button));
        // An empty company preference shows that the refused submits stored nothing.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("company.name", "").isEmpty());
    }

    @Test
    public void foundLinkLeadsToSensorsThatAreStoredColouredAndRestartTheApp() throws InterruptedException {
        searchLink("LINK-1234567");
        awaitSensorStep();
        // By the time the sensor step shows, the company name is stored in preferences.
        assertEquals("Water Works", PreferenceManager.getDefaultSharedPreferences(activity).getString("company.name", ""));

        type(R.id.etRedSerialNo, "7654321");
        // Surrounding spaces are trimmed: " 7654322 " is stored as 7654322.
        type(R.id.etBlueSerialNo, " 7654322 ");
        click(R.id.bSaveSensorData);

        ProjectState state = ProjectState.getInstance();
        // Serials are stored as Integer settings under redSensor and blueSensor, the keys the
        // splash checks to skip setup.
        assertEquals(Integer.valueOf(7654321), state.getSetting("redSensor"));
        assertEquals(Integer.valueOf(7654322), state.getSetting("blueSensor"));
        // Each serial also gets a Logger in the range store, coloured by the field it was typed
        // into.
        assertEquals(Color2.RED, ((Logger) state.getRangeStore().findLoggerBySerialNo(7654321)).getDeviceColor());
        assertEquals(Color2.BLUE, ((Logger) state.getRangeStore().findLoggerBySerialNo(7654322)).getDeviceColor());
        // Saving starts the splash activity again and finishes this one.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("eu.alvavan.easyscan.setup.ESSplashActivity", restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameOrShortSensorSerialsAreNotStored() throws InterruptedException {
        searchLink("LINK-1234567");
        awaitSensorStep();

        type(R.id.etRedSerialNo, "7654321");
        type(R.id.etBlueSerialNo, "7654321");
        click(R.id.bSaveSensorData);
        // Equal red and blue serials are refused.
        assertEquals(activity.getString(R.string.Same_Sensors), ShadowToast.getTextOfLatestToast());

        type(R.id.etBlueSerialNo, "765432");
        click(R.id.bSaveSensorData);
        // A six-digit blue serial is refused with its own message.
        assertEquals(activity.getString(R.string.Blue_Sensor_7_Digits), ShadowToast.getTextOfLatestToast());
        // After refused saves, neither serial is stored, not even the valid red one.
        assertNull(ProjectState.getInstance().getSetting("redSensor"));
        assertNull(ProjectState.getInstance().getSetting("blueSensor"));
    }

    @Test
    public void noLinkFoundShowsSetupFailed() throws InterruptedException {
        searchLink("LINK-7654321");
        // The failed search ends in a dialog, awaited because the search completes in the
        // background.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.setup_failed_headline),
                ((TextView) dialog.findViewById(R.id.dialogHeadline)).getText().toString());
        // The failure dialog shows its secondary button, and the sensor step is never reached.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialogSecondaryButton).getVisibility());
        assertNull(activity.findViewById(R.id.bSaveSensorData));
    }
}
