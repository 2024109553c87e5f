/*
 * Checks the app's entry screens under Robolectric. ESSplashActivity chooses between setup and the
 * menu from the stored sensor settings. MenuActivity starts one screen per button and restores the
 * stored unit system. Its help dialog mails the newest log, shares the database, shows name and
 * version, and imports a database. Splash tests sleep in real time because the hand-over comes
 * from a timer thread, then idle the looper so the posted start runs. Every test ends with
 * AppReset.clear so that state written here does not reach the next test.
 */
package eu.alvavan.easyscan.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import app.core.ProjectState;
import app.leak.calc.PrefUtils;
import c.a.a.g.units.UnitFormatter;
import c.a.a.g.units.UnitSystem;

import eu.alvavan.easyscan.AppReset;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.browse.BrowseDataActivity;
import eu.alvavan.easyscan.correlation.ESMeasurementActivity;
import eu.alvavan.easyscan.listening.ESListeningActivity;
import eu.alvavan.easyscan.settings.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @After
    public void tearDown() {
        AppReset.clear();
    }

    private static void grantPermissions() {
        // Storage and location permissions are granted so the splash's permission checks pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The splash hands over 500 ms after its resume, from a timer thread. */
    private static Intent splashTarget() throws InterruptedException {
        grantPermissions();
        ESSplashActivity splash = Robolectric.buildActivity(ESSplashActivity.class).setup().get();
        // 800 ms exceeds the splash delay, so the timer thread has posted the hand-over by the
        // time the main looper is idled for up to 1 s.
        Thread.sleep(800);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The splash finishes itself when it hands over.
        assertTrue(splash.isFinishing());
        // Returns the started intent, or null if none was started.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensTheSetupOnAFreshInstallAndTheMenuOnceBothSensorsAreStored() throws Exception {
        // On a fresh install no sensors are stored, so the splash opens the setup screen.
        assertEquals(ESInitializeEquipmentActivity.class.getName(), splashTarget().getComponent().getClassName());

        // With both sensor settings stored, a newly built splash opens the menu.
        ProjectState.getInstance().storeProjectSetting("redSensor", 1234567);
        ProjectState.getInstance().storeProjectSetting("blueSensor", 7654321);
        assertEquals(MenuActivity.class.getName(), splashTarget().getComponent().getClassName());
    }

    @Test
    public void splashLeftAndReopenedWithinItsDelayHandsOverOnce() throws Exception {
        grantPermissions();
        // Only create and start are run here; the test drives resume by hand below.
        ActivityController<ESSplashActivity> splash = Robolectric.buildActivity(ESSplashActivity.class).create().start();
        // Two resumes with a pause between must still lead to a single hand-over.
        splash.resume().pause().resume();
        Thread.sleep(800);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        // getNextStartedActivity consumes the intent it returns, so null here shows that no second
        // start was made.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void eachMenuButtonOpensItsScreen() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Each row pairs a button id with the activity class it must start; the ids box to
        // Integer, hence the casts below.
        Object[][] buttons = {
                {R.id.menuButtonCorrelation, ESMeasurementActivity.class},
                {R.id.menuButtonListening, ESListeningActivity.class},
                {R.id.menuButtonBrowseData, BrowseDataActivity.class},
                {R.id.menuButtonSettings, SettingsActivity.class}};
        for (Object[] button : buttons) {
            menu.findViewById((Integer) button[0]).performClick();
            // The started intent is consumed here, so each round sees only the start caused by its
            // own button.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            if (button[1] == ESListeningActivity.class) {
                // The listening screen also receives the menu's canonical class name under
                // previousActivity.
                assertEquals(MenuActivity.class.getCanonicalName(), started.getStringExtra("previousActivity"));
            }
        }
    }

    @Test
    public void storedUnitSystemIsRestored() {
        // The unit system is stored by enum name under selectedMeasuringUnit, and the menu applies
        // it on start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("selectedMeasuringUnit", "IMPERIAL").commit();
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals(UnitSystem.IMPERIAL, UnitFormatter.getInstance().getSystem());
        // UnitFormatter is shared through getInstance, so the test puts metric back.
        UnitFormatter.getInstance().setSystem(UnitSystem.METRIC);
    }

    private static Dialog openHelp(MenuActivity menu) {
        // Each call clicks Help again and returns the newest dialog.
        menu.findViewById(R.id.menuButtonHelp).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sendLogMailsTheNewestLogFile() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        File old = new File(menu.getFilesDir(), "old.log");
        old.createNewFile();
        // old.log is dated one day back (86,400,000 ms), so easyscan.log, written afterwards, is
        // the newest file.
        old.setLastModified(System.currentTimeMillis() - 86_400_000L);
        File newest = new File(menu.getFilesDir(), "easyscan.log");
        // easyscan.log is empty; only its modification time matters.
        new FileOutputStream(newest).close();
        openHelp(menu).findViewById(R.id.send_log_button).performClick();

        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first attachment is the newest log.
        assertTrue(attachments.get(0).toString().endsWith("/easyscan.log"));
    }

    @Test
    public void sendDatabaseSharesTheDatabaseFile() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        openHelp(menu).findViewById(R.id.send_db_button).performClick();
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertNotNull(share);
        Uri db = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI names the database file given by PrefUtils.
        assertTrue(db.toString().contains(PrefUtils.getDatabaseName(menu)));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        openHelp(menu).findViewById(R.id.about_button).performClick();
        TextView nameVersion = ShadowDialog.getLatestDialog().findViewById(R.id.app_name_version);
        // Name and version are separated by two spaces.
        assertEquals("EASYSCAN  1.0", nameVersion.getText().toString());
    }

    @Test
    public void importDatabaseIsOfferedOnlyWithDiagnosticsAndReplacesTheDatabase() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // With no company name stored, the diagnostics button is not visible.
        assertFalse(openHelp(menu).findViewById(R.id.diagnostics_button).getVisibility() == View.VISIBLE);

        // With company name ".acme." stored, the diagnostics button of a newly opened help dialog
        // asks for a document to open.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("company.name", ".acme.").commit();
        openHelp(menu).findViewById(R.id.diagnostics_button).performClick();
        Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());

        // the chosen file is a copy of the database taken before a setting was stored
        File db = menu.getDatabasePath(PrefUtils.getDatabaseName(menu));
        File chosen = new File(menu.getCacheDir(), "chosen.db");
        java.nio.file.Files.copy(db.toPath(), chosen.toPath());
        // Storing a setting after the copy was taken makes the database differ from the chosen
        // file, so equal bytes afterwards show that the import replaced it.
        ProjectState.getInstance().storeProjectSetting("redSensor", 1234567);
        // The result is delivered synchronously, so the bytes can be compared right after without
        // idling.
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertArrayEquals(java.nio.file.Files.readAllBytes(chosen.toPath()), java.nio.file.Files.readAllBytes(db.toPath()));
    }
}
