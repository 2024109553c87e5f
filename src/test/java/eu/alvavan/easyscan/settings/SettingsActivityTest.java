/*
 * Drives SettingsActivity under Robolectric and checks what each choice leaves behind. The unit
 * and sampling-rate spinners write to preferences and to the UnitFormatter singleton. The map
 * dialog stores the online label as the project map path. A catalogue entry is queued with the
 * shadow DownloadManager, fetched from the StubServer by the test, then saved through a
 * create-document result. setUp points the catalogue URL preference at the StubServer and
 * registers a content-resolver stream for the online label. tearDown closes the server and calls
 * AppReset.clear so shared state does not carry over between tests.
 */
package eu.alvavan.easyscan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.client.common.mobile.core.settings.SettingKeys;
import app.core.ProjectState;
import app.device.UnitSystem;
import app.main.data.mapdownload.MapDownloader;
import app.mapsupport.MapSourceType;
import app.res.ids.ViewIds;
import app.ui.map.MapFiles;
import c.a.a.g.units.UnitFormatter;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;
import eu.alvavan.common.android.util.helper.CommonUtilConstants;
import eu.alvavan.easyscan.AppReset;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.setup.MenuActivity;
import eu.alvavan.easyscan.stub.MapCatalogue;
import eu.alvavan.easyscan.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The settings screen as the menu opens it: units, sampling rate and the map choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards; map files and the save
     * target are placed in it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Robolectric application context, fetched again in every setUp.
     */
    private Context app;
    /**
     * Local server started per test; it serves the map catalogue and map files and is closed in
     * tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer();
        // commit rather than apply writes the preference synchronously, so the catalogue URL is in
        // place before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MapDownloader.CATALOGUE_URL_KEY, server.address() + MapCatalogue.PATH + MapCatalogue.CATALOGUE).commit();
        // The stored "Online" is no document: a device's resolver gives nothing that reads as a map.
        File nothing = folder.newFile("online");
        // Any read of the online label as a content URI gets a stream over an empty file. The
        // supplier opens a new stream on each call.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(MapSourceType.ONLINE.getLabel()), () -> {
            try {
                return new FileInputStream(nothing);
            } catch (FileNotFoundException e) {
                // The checked exception is wrapped because the supplier lambda cannot throw it.
                throw new IllegalStateException(e);
            }
        });
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test failed, so the server is always closed and shared
        // state always cleared for the next test.
        server.close();
        AppReset.clear();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 rounds of main-looper idling plus a 20 ms sleep, about 6 s in all. The
        // real sleep lets work on other threads progress, because idling runs only main-looper
        // tasks.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked again after the loop so a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    private static SettingsActivity open() {
        // setup() runs create, start, post-create, resume and visible.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The extra idle runs whatever those callbacks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void select(Spinner spinner, int position) {
        // A spinner reports a selection through a posted message, so the looper is idled before
        // the listener's stored value is asserted.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unitsAndSamplingRateAreStoredAndReadBack() {
        SettingsActivity settings = open();
        Spinner units = settings.findViewById(R.id.spUnits);
        // The imperial entry is looked up by its unit rather than by a fixed index, so the test
        // does not depend on the spinner's order.
        int imperial = -1;
        for (int i = 0; i < units.getCount(); i++) {
            if (((UnitOption) units.getItemAtPosition(i)).getUnit() == UnitSystem.IMPERIAL) imperial = i;
        }
        select(units, imperial);
        // Position 1 of the sampling-rate spinner is expected to be stored as the string "6", as
        // asserted below.
        select(settings.findViewById(R.id.spSamplingRate), 1);

        // The spinner options use app.device.UnitSystem, while the formatter holds a
        // c.a.a.g.units.UnitSystem, hence the qualified name.
        assertEquals(c.a.a.g.units.UnitSystem.IMPERIAL, UnitFormatter.getInstance().getSystem());
        assertEquals("6", CommonAndroidUtil.getPreferenceValue(app, CommonUtilConstants.SELECTED_SAMPLING_FACTOR_PREF_KEY));

        // The menu restores the unit on its next start; the settings show both choices again.
        UnitFormatter.getInstance().setSystem(c.a.a.g.units.UnitSystem.METRIC);
        // The formatter was just set to metric, so finding imperial afterwards shows that
        // MenuActivity restored it from the stored choice.
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals(c.a.a.g.units.UnitSystem.IMPERIAL, UnitFormatter.getInstance().getSystem());
        // Under imperial the length unit is "ft".
        assertEquals("ft", UnitFormatter.getInstance().getLengthUnit());
        // A new settings screen must preselect both stored values: imperial, and sampling-rate
        // position 1.
        SettingsActivity again = open();
        assertEquals(UnitSystem.IMPERIAL, ((UnitOption) ((Spinner) again.findViewById(R.id.spUnits)).getSelectedItem()).getUnit());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spSamplingRate)).getSelectedItemPosition());
    }

    @Test
    public void choosingOnlineIsStoredAsOnline() throws Exception {
        // A vector map is built into the temporary file at the given coordinates. Its file URI
        // becomes the project map path before the screen opens.
        File map = MapFiles.vectorMap(folder.newFile("city.map"), 52.516, 13.392);
        ProjectState.getInstance().storeProjectSetting(SettingKeys.MAP_PATH, Uri.fromFile(map).toString());
        SettingsActivity settings = open();
        // The label shows the file name without ".map" followed by Map_Selected: "city.map" reads
        // "city …".
        assertEquals("city " + settings.getString(R.string.Map_Selected), ((TextView) settings.findViewById(R.id.tvMapType)).getText().toString());

        // Change Map opens a choice dialog, in which the online option is checked and OK pressed.
        settings.findViewById(R.id.bChangeMap).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ((RadioButton) choice.findViewById(R.id.choiceOptionOnline)).setChecked(true);
        choice.findViewById(ViewIds.choiceOkButton).performClick();
        // Idling lets the online-map warning appear, so the next getLatestDialog returns it and
        // not the choice dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // the warning about online maps, accepted with its primary button
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogPrimaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The stored path is the online label itself, the same string that setUp answers with an
        // empty stream.
        assertEquals(MapSourceType.ONLINE.getLabel(), ProjectState.getInstance().getSetting(SettingKeys.MAP_PATH));
        // The label switches to "Online" followed by Map_Selected.
        assertEquals("Online " + settings.getString(R.string.Map_Selected), ((TextView) settings.findViewById(R.id.tvMapType)).getText().toString());
    }

    @Test
    public void aMapOfTheCatalogueDownloadsAndBecomesTheSelectedMap() throws Exception {
        // The map is placed in the StubServer's maps folder, so the catalogue lists it as
        // "berlin".
        MapFiles.vectorMap(new File(server.maps.folder(), "berlin.map"), 52.516, 13.392);
        SettingsActivity settings = open();
        settings.findViewById(R.id.bDownloadAdditionalMaps).performClick();
        // The click posts work that only starts the catalogue load; the list shows up later.
        shadowOf(Looper.getMainLooper()).idle();

        // the catalogue of the stand-in is listed
        waitFor(() -> {
            // The catalogue arrives asynchronously, so both the list view and its adapter are
            // polled until present.
            ExpandableListView list = settings.findViewById(ViewIds.mapList);
            return list != null && list.getExpandableListAdapter() != null;
        });
        ExpandableListView list = settings.findViewById(ViewIds.mapList);
        // There is one group for the one map in the server folder.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("berlin", list.getExpandableListAdapter().getGroup(0).toString());
        // Clicking position 0 without a view selects the berlin group, and a confirmation dialog
        // follows.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // confirmed with the download button
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogSecondaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the system's download service fetches the queued map
        ShadowDownloadManager downloads = shadowOf((DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request must be queued before the test plays the download service's part.
        waitFor(() -> downloads.getRequestCount() == 1);
        // The request id is unknown to the test, so ids are scanned upward from 0. The count check
        // above ensures that the loop finds one.
        long id = 0;
        while (downloads.getRequest(id) == null) id++;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        // The test performs the transfer itself: it reads the request URI from the StubServer and
        // writes the bytes to the request's destination path.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(new File(request.getDestination().getPath()).toPath(), in.readAllBytes());
        }
        // The status is set before the completion broadcast so that a status query made on receipt
        // sees success. The extra carries the id found above.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        // the user saves it where the document picker offers
        Intent saveAs = shadowOf(settings).getNextStartedActivityForResult().intent;
        // After the download, the app asks for a create-document location titled with the map's
        // file name.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, saveAs.getAction());
        assertEquals("berlin.map", saveAs.getStringExtra(Intent.EXTRA_TITLE));
        Uri saved = Uri.fromFile(folder.newFile("berlin.map"));
        // RESULT_OK with a file URI plays the user's choice of save location.
        shadowOf(settings).receiveResult(saveAs, Activity.RESULT_OK, new Intent().setData(saved));
        shadowOf(Looper.getMainLooper()).idle();

        // The chosen URI, not the download destination, becomes the project map path.
        assertEquals(saved.toString(), ProjectState.getInstance().getSetting(SettingKeys.MAP_PATH));
        // Once the map is saved, the screen offers an OPEN_BUTTON view.
        assertNotNull(settings.findViewById(ViewIds.OPEN_BUTTON));
    }
}
