/*
 * Exercises BrowseDataActivity under Robolectric against data written straight into the stores
 * before the screen opens: two loggers in area North with a correlation of their first-day
 * recordings, and a listening event in area Default with its own logger. Tests drive the screen
 * through its area navigation, row taps, the contextual action bar and the share and upload menus.
 * They then check the list rows, started intents, stored records, zip contents and preferences.
 * Background work is waited on by idling the main looper in await and upload, and the StubServer
 * records the upload requests and files.
 */
package eu.alvavan.easyscan.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.ProjectState;
import app.correlation.logic.CorrelationRepository;
import app.deployment.Named;
import app.deployment.logger.LoggerDeployment2;
import app.export.MeasurementHelper;
import app.schedule.source.ViewSource;
import app.sync.dates.DateKeys;
import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.PipeSegment;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.ui.upload.AccountSettingsActivity;
import eu.alvavan.easyscan.AppReset;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.listening.ESListeningActivity;
import eu.alvavan.easyscan.result.ResultActivity;
import eu.alvavan.easyscan.stub.StubServer;
import geo.model.GeoPoint;
import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;
import melbetix.soundsignal.SoundSignalType;
import melbetix.status.EventStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The browse screen on stored data: a correlation in area North on day 1 (loggers measured on days
 * 1 and 2), a listening event in area Default on day 2.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseDataActivityTest {

    /**
     * Shortcut to the ProjectState singleton, taken in storeDataAndOpenTheScreen after the
     * application has opened project Default with its area Default.
     */
    private ProjectState state;
    /**
     * Id the correlation gets from addCorrelation; compared with the correlationId extra of the
     * result screen and looked up again after deletion.
     */
    private int correlationId;
    /**
     * Id of the listening event, compared with the eventId extra of the listening screen and
     * checked for deletion.
     */
    private int eventId;
    /**
     * The two correlated deployments in area North; the upload test stores its pipe segment
     * between them.
     */
    private LoggerDeployment2<?, ?> red;
    private LoggerDeployment2<?, ?> blue;
    /**
     * Screen under test; the tap test replaces it with a new instance once the first one has
     * finished.
     */
    private BrowseDataActivity activity;

    /**
     * Noon of the given day of the month, used for the two stored days of data.
     */
    private static Date noon(int day) {
        Calendar c = Calendar.getInstance();
        // clear() resets every field first, so the result has zero seconds and milliseconds and
        // two calls with the same day give equal dates; the default time zone applies.
        c.clear();
        c.set(2023, Calendar.NOVEMBER, day, 12, 0);
        return c.getTime();
    }

    /**
     * Stores one recording of the deployment and returns its sound signal. The Measurement runs 4
     * s (stop = start + 4000 ms) and is read one minute after its start. The SoundSignal describes
     * the same 4 s at 4096 samples per second, with every clock-sync, prepare and read time set to
     * the start. minAmp becomes the signal's minimum amplitude level; the event row later shows
     * the 64 passed for the listening recording.
     */
    private SoundSignal measure(LoggerDeployment2<?, ?> deployment, Date start, double minAmp) {
        Measurement m = new Measurement();
        m.setDeployment(deployment);
        m.setMeasStartTime(start);
        m.setMeasStopTime(new Date(start.getTime() + 4000));
        m.setReadTime(new Date(start.getTime() + 60000));
        state.getSoundStore().saveMeasurement(m);
        SoundSignal s = new SoundSignal();
        s.setMeasStartTime(start);
        s.setSamplingRate(4096);
        s.setMeasDuration(4);
        s.setMinAmpLvl(minAmp);
        s.setPrepareClockSyncTime(start);
        s.setPrepareTime(start);
        s.setReadClockSyncTime(start);
        s.setReadTime(start);
        s.setSoundSignalType(SoundSignalType.PCM_16BIT);
        s.setMeasurement(m);
        ProjectState.getDatabase().getDb().getSoundSignalDao().create(s);
        return s;
    }

    @Before
    public void storeDataAndOpenTheScreen() {
        // the application has opened the project "Default" with its area "Default"
        state = ProjectState.getInstance();
        int project = state.getProjectId();
        Named north = state.getDataStore().createArea(project, "North");
        Named home = state.getDataStore().findAreaByProjectAndName(project, "Default");
        Date day1 = noon(14);
        Date day2 = noon(15);
        // Both loggers are deployed two hours (7,200,000 ms) before noon of the first day, so all
        // four recordings come after the deployment time.
        Date deployed = new Date(day1.getTime() - 7_200_000);
        // 0.0018 degrees of latitude separate red and blue, about 200 m; the correlation's
        // coordinate 48.0009 lies midway between them.
        red = state.getCorrelationStore().deployLogger(
                state.getRangeStore().getOrCreateLogger(1000001).getId(), north.getId(), new GeoPoint(48.0, 11.0), deployed);
        blue = state.getCorrelationStore().deployLogger(
                state.getRangeStore().getOrCreateLogger(1000002).getId(), north.getId(), new GeoPoint(48.0018, 11.0), deployed);
        // Only the first-day signals are correlated; the second-day recordings give the share
        // export a second day with data.
        SoundSignal red1 = measure(red, day1, 30);
        SoundSignal blue1 = measure(blue, day1, 30);
        measure(red, day2, 30);
        measure(blue, day2, 30);
        Correlation correlation = (Correlation) state.getMeasurementStore().newCorrelation();
        correlation.setLoggerDeployment1(red);
        correlation.setLoggerDeployment2(blue);
        correlation.setSoundSignal1(red1);
        correlation.setSoundSignal2(blue1);
        // Quality 72.4 appears in the row as 72%.
        correlation.setQuality(72.4);
        correlation.setMeasStartTime(day1);
        correlation.setCoord(new GeoPoint(48.0009, 11.0));
        state.getMeasurementStore().addCorrelation(correlation);
        correlationId = correlation.getId();
        // The meta-info comment is the name the correlation's row shows.
        new CorrelationRepository().createMetaInfo(correlation, "pipe north");
        // the listening event's measurement comes from a logger deployed where the event is
        Date heard = new Date(day2.getTime() + 3_600_000);
        LoggerDeployment2<?, ?> listening = state.getCorrelationStore().deployLogger(
                state.getRangeStore().getOrCreateLogger(1000003).getId(), home.getId(), new GeoPoint(48.1, 11.1), heard);
        // The comment hydrant becomes the event's row name.
        eventId = state.getDateStore().createEvent(home.getId(), new GeoPoint(48.1, 11.1), heard, "hydrant", EventStatus.LEAK).getId();
        state.getDateStore().addMeasurementToEvent(eventId, measure(listening, heard, 64).getMeasurement().getId());

        // The storage and location permissions are granted before the activity is built, so it
        // starts with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() drives the activity through its create, start and resume steps before any test
        // runs.
        activity = Robolectric.buildActivity(BrowseDataActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so every test ends with AppReset.clear.
        AppReset.clear();
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        T value = null;
        // Loops at most 1000 times: the main looper is idled, the condition is read, and the loop
        // sleeps 10 ms while it does not hold yet, about ten seconds plus idle time. Null and
        // Boolean.FALSE both count as not ready, so the helper serves lookups and predicates
        // alike. On timeout the last null or false comes back, and the caller's use of it fails.
        for (int i = 0; i < 1000 && (value == null || Boolean.FALSE.equals(value)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            value = condition.get();
            if (value == null || Boolean.FALSE.equals(value)) {
                Thread.sleep(10);
            }
        }
        return value;
    }

    private ListView list() {
        return activity.findViewById(R.id.lvBrowseDataItems);
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        ListView list = list();
        // Builds one string per row (name, a space, quality text) from fresh adapter views; while
        // the list is hidden the result is empty, which lets tests compare with List.of().
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tvCorrelationListName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvCorrelationListQuality)).getText());
        }
        return names;
    }

    private void chooseArea(String name) {
        for (int i = 0; ; i++) {
            // Reads the private areaAdapter by reflection and passes the matching position as both
            // position and id to onNavigationItemSelected. The loop has no end condition, so the
            // name must be one of the adapter's areas.
            Named area = (Named) ((android.widget.ArrayAdapter<?>) ReflectionHelpers.getField(activity, "areaAdapter")).getItem(i);
            if (area.getName().equals(name)) {
                activity.onNavigationItemSelected(i, i);
                return;
            }
        }
    }

    /** Checks the rows as a long press does and picks an action of the contextual bar. */
    private void selectAndDo(int action, int... rows) {
        for (int row : rows) {
            // Checking a row through the ListView opens its contextual ActionMode, which the list
            // keeps in its private field mChoiceActionMode.
            list().setItemChecked(row, true);
        }
        ActionMode mode = ReflectionHelpers.getField(list(), "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(action, 0);
        // The idle runs what the chosen action posts to the main thread, such as its dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsTheItemsOfTheChosenAreaNewestFirst() {
        // Before any area is chosen, the list holds the items of both areas, the event above the
        // older correlation; choosing an area narrows it to that area's item.
        assertEquals(List.of("hydrant 64", "pipe north 72%"), shownNames());
        chooseArea("North");
        assertEquals(List.of("pipe north 72%"), shownNames());
        chooseArea("Default");
        assertEquals(List.of("hydrant 64"), shownNames());
    }

    @Test
    public void tappingACorrelationOpensItsResultAndAnEventTheListeningScreen() {
        chooseArea("North");
        // A click on row 0 of the North list starts ResultActivity for the correlation and
        // finishes this screen.
        list().performItemClick(null, 0, 0);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(correlationId, result.getIntExtra("correlationId", -1));
        assertTrue(activity.isFinishing());

        // A new instance is built because the first one is finishing.
        activity = Robolectric.buildActivity(BrowseDataActivity.class).setup().get();
        chooseArea("Default");
        list().performItemClick(null, 0, 0);
        Intent listening = shadowOf(activity).getNextStartedActivity();
        assertEquals(ESListeningActivity.class.getName(), listening.getComponent().getClassName());
        assertEquals(eventId, listening.getIntExtra("eventId", -1));
    }

    /** Picks the named area in a dialog's area spinner. */
    private static void pickArea(Spinner areas, String name) {
        // Every matching entry is selected in turn, so with duplicate names the last one wins.
        for (int i = 0; i < areas.getCount(); i++) {
            if (name.equals(((Named) areas.getItemAtPosition(i)).getName())) {
                areas.setSelection(i);
            }
        }
    }

    @Test
    public void editingSavesTheNewCommentAndArea() {
        chooseArea("North");
        // The correlation's edit dialog has its own fields (etCorrelationName, tvAreaName,
        // bSaveCorrelation); the event's dialog further down uses comment_field, item_spinner and
        // apply_button.
        selectAndDo(R.id.item_edit, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCorrelationName)).setText("valve 12");
        pickArea(dialog.findViewById(R.id.tvAreaName), "Default");
        dialog.findViewById(R.id.bSaveCorrelation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the correlation to Default empties the North list.
        assertEquals(List.of(), shownNames());

        chooseArea("Default");
        // Default now holds both items; row 0 is the newer event.
        selectAndDo(R.id.item_edit, 0);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_field)).setText("hydrant 4");
        pickArea(dialog.findViewById(R.id.item_spinner), "North");
        dialog.findViewById(R.id.apply_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("valve 12 72%"), shownNames());
        chooseArea("North");
        assertEquals(List.of("hydrant 4 64"), shownNames());
    }

    @Test
    public void deletingRemovesTheChosenItems() {
        // Rows 0 and 1 of the first list are the event and the correlation; the confirmation
        // dialog's primary button deletes both, after which layoutNoResults shows.
        selectAndDo(R.id.item_delete, 0, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialogPrimaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(state.getMeasurementStore().getCorrelationById(correlationId));
        assertNull(state.getDateStore().getEventById(eventId));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoResults).getVisibility());
    }

    @Test
    public void shareWritesOneChunkFilePerDayWithFilterBandsAndEventsKml() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share range dialog is found by its tag, the class name of
        // c.a.a.a.dates.ui.DateRangeDialog; await retries while findFragmentByTag returns null.
        DialogFragment dialog = await(() -> (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(c.a.a.a.dates.ui.DateRangeDialog.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        // the range starts on the last day stored; the user moves its start back a day
        dialog.getView().findViewById(R.id.fromButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Moves the range start back to the first stored day, so the range covers both measured
        // days.
        picker.updateDate(2023, Calendar.NOVEMBER, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.applyButton).performClick();

        Intent share = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The zip travels as the first stream Uri; its last path segment names the file in the
        // activity's cache directory.
        File zbz = new File(activity.getCacheDir(), files.get(0).getLastPathSegment());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zbz)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
            // The events KML is named by project, area and the range's first and last day; its
            // Event Comment field carries the event's comment.
            String kml = new String(zip.getInputStream(zip.getEntry("EASYSCAN_Default_2023-11-14_2023-11-15_EVENTS.kml")).readAllBytes(), "UTF-8");
            assertTrue(kml, kml.contains("<SimpleData name=\"Event Comment\">hydrant</SimpleData>"));
        }
        // Entries are sorted before comparison: one .zbn per day with recordings, plus the range's
        // EVENTS kml and FILTER_BANDS json.
        Collections.sort(names);
        assertEquals(List.of("EASYSCAN_Default_2023-11-14.zbn", "EASYSCAN_Default_2023-11-14_2023-11-15_EVENTS.kml",
                "EASYSCAN_Default_2023-11-14_2023-11-15_FILTER_BANDS.json", "EASYSCAN_Default_2023-11-15.zbn"), names);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Upload menu, then OK on the date dialog; waits for the task's report. */
    private void upload(StubServer server, int expectedFiles) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_upload);
        // This dialog is the DateRangeDialog of the common upload package, not the one the share
        // menu opens.
        DialogFragment dialog = await(() -> (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(eu.alvavan.common.android.ui.upload.DateRangeDialog.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.ok_button).performClick();
        // server.uploads.received() grows over the StubServer's life, so expectedFiles is a
        // running total: 1 after the first upload, 2 after the second. The wait also needs a
        // toast, which is why a caller resets ShadowToast before another upload.
        await(() -> server.uploads.received().size() == expectedFiles && ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void uploadSendsTheExportToTheServerAndReportsItsAnswer() throws Exception {
        try (StubServer server = new StubServer()) {
            // a pipe route stored before segments had UUIDs: the upload gives it one for the KML
            ViewSource<Date> pipes = state.getDateRange();
            PipeSegment legacy = (PipeSegment) pipes.newPipeSegment(pipes.createPipeNode(new GeoPoint(48.0, 11.0), null),
                    pipes.createPipeNode(new GeoPoint(48.0018, 11.0), null), null);
            legacy.setDiameter(PipeDiameter.DIAM_25);
            legacy.setMaterial(PipeMaterial.CAST_IRON);
            pipes.replaceConnectionSegments(red.getId(), blue.getId(), List.of(legacy));
            // The stored copy is read back, its uuidLsb field is zeroed through reflection and the
            // DAO writes it directly.
            legacy = (PipeSegment) pipes.findSegmentsForDeployments(red.getId(), blue.getId()).get(0);
            ReflectionHelpers.setField(legacy, "uuidLsb", 0L);
            ProjectState.getDatabase().getDb().getPipeSegmentDao().update(legacy);
            // The preferences name the project, the StubServer's address and the account; commit()
            // writes them synchronously before the menu is used.
            prefs().edit().putString("server.project", "Leaks").putString("server.address", server.address())
                    .putString("server.user", "anna").putString("server.password", "secret").commit();
            upload(server, 1);
            assertEquals("Upload finished.", ShadowToast.getTextOfLatestToast());
            String request = server.requests().get(0);
            // The request ends with the project, startLeakCalculation=true, the user and the
            // password passed through MeasurementHelper.encodeValue.
            assertTrue(request, request.endsWith("?project=Leaks&startLeakCalculation=true&user=anna&code="
                    + MeasurementHelper.encodeValue(activity, "secret")));
            try (ZipFile zip = new ZipFile(server.uploads.received().get(0))) {
                String kml = new String(zip.getInputStream(zip.getEntry("EASYSCAN_Default_PIPES.kml")).readAllBytes(), "UTF-8");
                assertTrue(kml, kml.contains("<SimpleData name=\"UUID\">"));
                // A UUID whose least significant 64 bits are zero prints with -0000-000000000000
                // as its last two groups, so this checks that the upload wrote a new UUID into the
                // pipes KML.
                assertFalse(kml, kml.contains("-0000-000000000000</SimpleData>"));
            }

            // the next upload starts the day after the last one, which holds no measurement
            ShadowToast.reset();
            // The second file arrives at the server, but the range after the last upload has no
            // recording, so the warningMessage dialog shows.
            upload(server, 2);
            AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(warning.isShowing());
            assertEquals(activity.getString(R.string.warningMessage), shadowOf(warning).getMessage().toString());
        }
    }

    @Test
    public void uploadRefusedWithAnEmptyAnswerReportsAnErrorAndStoresNoUploadDate() throws Exception {
        try (StubServer server = new StubServer()) {
            // a server that refuses the upload with a bare status and no body
            server.route("/busy/", exchange -> StubServer.send(exchange, 503, "text/plain", new byte[0]));
            prefs().edit().putString("server.project", "Leaks").putString("server.address", server.address() + "/busy/")
                    .putString("server.user", "anna").putString("server.password", "secret").commit();
            shadowOf(activity).clickMenuItem(R.id.action_upload);
            DialogFragment dialog = await(() -> (DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag(eu.alvavan.common.android.ui.upload.DateRangeDialog.class.getName()));
            shadowOf(Looper.getMainLooper()).idle();
            dialog.getView().findViewById(R.id.ok_button).performClick();
            // A ProgressDialog maps to null, so await keeps idling until the latest alert is the
            // error dialog that follows the progress one.
            AlertDialog error = await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                    ? null : ShadowAlertDialog.getLatestAlertDialog());

            // A refused upload leaves DateKeys.lastUploadDate unset.
            assertNull(state.getSetting(DateKeys.lastUploadDate));
            assertTrue(error != null && error.isShowing());
            assertEquals("Upload failed: HTTP 503", shadowOf(error).getMessage().toString());
        }
    }

    /**
     * Depth-first search from view for the first Button whose text equals text. contentEquals
     * compares the CharSequence, so styled text matches too. The search ends with null when no
     * button in the tree matches.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void uploadWithoutAccountSettingsLeadsToThemWhereThePasswordIsStoredHashed() {
        shadowOf(activity).clickMenuItem(R.id.action_upload);
        // Without account preferences, the upload menu shows a view with an Enable button;
        // pressing it starts AccountSettingsActivity.
        findButton(activity.findViewById(android.R.id.content), "Enable").performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountSettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Building the settings screen from that intent stores AccountSettingsActivity.baseUrl as
        // server.address.
        AccountSettingsActivity account = Robolectric.buildActivity(AccountSettingsActivity.class, settings).setup().get();
        assertEquals(AccountSettingsActivity.baseUrl, prefs().getString("server.address", null));
        // The spaces around the typed password are trimmed; after the main looper idles, the
        // preference holds MeasurementHelper.encodeValue of the trimmed text and
        // server.password.hashed is true.
        prefs().edit().putString("server.password", " secret ").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MeasurementHelper.encodeValue(account, "secret"), prefs().getString("server.password", null));
        assertTrue(prefs().getBoolean("server.password.hashed", false));
    }

    @Test
    public void aSecondPasswordEditInTheAccountSettingsIsStoredHashedToo() {
        AccountSettingsActivity account = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        // The first edit is encoded already; the second plain edit must be encoded again, not kept
        // as typed.
        prefs().edit().putString("server.password", "secret").commit();
        shadowOf(Looper.getMainLooper()).idle();
        prefs().edit().putString("server.password", " changed ").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MeasurementHelper.encodeValue(account, "changed"), prefs().getString("server.password", null));
    }
}
