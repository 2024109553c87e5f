/*
 * These Robolectric tests drive ESListeningActivity end to end against the LinkDevice shadow.
 * Setup gives the app a GPS fix, a tile server with no tiles, two loggers on the link and a
 * running ListeningGalnezoService. Most tests open the screen from the menu, choose the red
 * sensor, submit, wait for the map to draw a frame, then press the toggle to stream.
 * listenToRedUntilSaved takes the screen as far as a saved measurement and WAV file, and the
 * replay, event and editing tests build on that state. Threads off the main looper update the
 * screen and write the files, so the tests poll conditions through waitFor instead of asserting at
 * once.
 */
package eu.alvavan.easyscan.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.ProjectState;
import app.deployment.logger.LoggerDeployment2;
import app.measurement.deployment.Deployment;
import app.measurement.signal.Measurement2;
import eu.alvavan.common.android.io.bluetooth.ListeningGalnezoService;
import eu.alvavan.common.android.ui.listening.model.ListeningRecord;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;
import eu.alvavan.easyscan.AppReset;
import eu.alvavan.easyscan.FirstRun;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.stub.LinkDevice;
import eu.alvavan.easyscan.stub.LinkDeviceShadow;
import melbetix.status.EventStatus;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The listening screen as the menu opens it, with the stand-in link device at the far end of the
 * bonded Bluetooth device and the red and blue sensors of the first-run setup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LinkDeviceShadow.class, LinkDeviceShadow.Socket.class})
public class ESListeningActivityTest {

    // Serial number of the red logger, which keys the deployment lookup, the WAV file name suffix
    // and the duty-cycle preference.
    private static final int RED = 1234001;
    private static final int BLUE = 1234002;
    // The fix FirstRun reports; the event test expects a newly created event at exactly these
    // coordinates.
    private static final double LAT = 52.516;
    private static final double LON = 13.392;
    /** What the stand-in streams when asked for its default length: 85 frames of 96 samples. */
    private static final int STREAMED = 8160;

    // JUnit builds a new instance for each test, so each test gets a fresh link with only the two
    // loggers added in setup.
    private final LinkDevice link = new LinkDevice(240);
    private Application app;
    // Kept so tearDown can destroy the service and the duty-cycle test can ask whether it is
    // listening.
    private ServiceController<ListeningGalnezoService> service;
    // Null until open runs; open reassigns it, so tearDown destroys only the screen opened last.
    private ActivityController<ESListeningActivity> screen;
    /** A tile server that has no tiles: Robolectric's legacy bitmaps cannot draw the map's opaque tiles. */
    private HttpServer tiles;

    @Before
    public void setUpAsAfterTheFirstRun() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppReset.keepLegacyGraphicsFaultsFromCrashHandler();
        FirstRun.gpsFix(app, LAT, LON);
        tiles = FirstRun.tileServerWithoutTiles(app);
        // Both loggers are added to the link before FirstRun.linkAndSensors receives the link
        // together with their serials.
        link.addLogger(RED, 0, 2);
        link.addLogger(BLUE, 0.01, 2);
        service = FirstRun.linkAndSensors(app, link, RED, BLUE, ListeningGalnezoService.class);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Pause, stop, destroy follows Android's teardown order for a resumed activity, and it
            // runs while the service is still alive.
            screen.pause().stop().destroy();
        }
        service.destroy();
        tiles.stop(0);
        AppReset.clear();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        // Every wait in this class uses the same limit.
        FirstRun.waitFor(what, condition, 800);
    }

    private ESListeningActivity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible; the idle then runs tasks
        // posted during startup, so callers see views already updated.
        screen = Robolectric.buildActivity(ESListeningActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The screen as the menu starts it. */
    private ESListeningActivity openFromMenu() {
        Intent intent = new Intent(app, ESListeningActivity.class);
        // Names the menu as the caller; the event test instead names the browse screen and adds an
        // eventId.
        intent.putExtra("previousActivity", "eu.alvavan.easyscan.setup.MenuActivity");
        return open(intent);
    }

    private static MapView map(ESListeningActivity activity) {
        ViewGroup box = activity.findViewById(R.id.mapContainer);
        // Null while the container is absent; the map view is taken to be the container's first
        // child.
        return box == null ? null : (MapView) box.getChildAt(0);
    }

    /**
     * Waits until the map shows a frame: Robolectric draws no views, so each wait step draws the
     * map view as the screen would, which hands the layer manager's frame to the map.
     */
    private static void waitForMap(ESListeningActivity activity) {
        waitFor("map frame", () -> {
            MapView map = map(activity);
            // A width of zero means the map has not been laid out yet, so drawing it would not
            // produce a frame.
            if (map == null || map.getWidth() == 0) {
                return false;
            }
            map.draw(new Canvas());
            // False until the frame buffer holds a position, so the wait draws again on each step.
            return map.getModel().frameBufferModel.getMapPosition() != null;
        });
    }

    private static String status(ESListeningActivity activity) {
        ViewGroup box = activity.findViewById(R.id.listening_status_container);
        // The tests compare this text with string resources or check that it is empty once
        // playback stops.
        return ((TextView) box.findViewById(R.id.statusText)).getText().toString();
    }

    private static View bar(ESListeningActivity activity, int index) {
        // Null while the bar container has no child at that index yet.
        return ((ViewGroup) activity.findViewById(R.id.bar_container)).getChildAt(index);
    }

    private static String barText(ESListeningActivity activity, int index) {
        View bar = bar(activity, index);
        // An empty string stands for a bar not yet shown, which makes it usable as a wait
        // condition.
        return bar == null ? "" : ((TextView) bar.findViewById(R.id.bar_text)).getText().toString();
    }

    private LoggerDeployment2 redDeployment() {
        // Null when the red logger has no current deployment in the current area.
        return (LoggerDeployment2) ProjectState.getInstance().getCorrelationStore()
                .findCurrentDeploymentForAreaAndSerialNo(ProjectState.getInstance().getAreaId(), RED);
    }

    private Measurement2 savedMeasurement() {
        LoggerDeployment2 deployment = redDeployment();
        // The latest measurement stored under the red deployment's id, or null when there is no
        // deployment.
        return deployment == null ? null
                : (Measurement2) ProjectState.getInstance().getSoundStore().getLatestMeasurement(deployment.getId());
    }

    /** Chooses the red sensor, submits, starts, and waits for the end of the stream and its saving. */
    private ESListeningActivity listenToRedUntilSaved() {
        ESListeningActivity activity = openFromMenu();
        Spinner sensors = activity.findViewById(R.id.filter_spinner);
        // Confirms that position 0 is the red sensor, so the next line selects red.
        assertEquals(app.getString(R.string.Red_Sensor), ((ListeningRecord) sensors.getItemAtPosition(0)).getName());
        sensors.setSelection(0);
        activity.findViewById(R.id.submit_button).performClick();
        waitForMap(activity);
        activity.findViewById(R.id.toggle_button).performClick();
        // A non-empty first bar shows that streamed levels have reached the screen.
        waitFor("bar level", () -> !barText(activity, 0).isEmpty());
        // the saving thread writes the WAV file last, after message 23 that maps the bar to the
        // saved measurement
        waitFor("saved WAV file", () -> wav() != null && wav().length() == 44 + 2 * STREAMED);
        // Runs the messages the saving thread posted, so the screen reflects the saved
        // measurement.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static File wav() {
        File[] files = new File(CommonAndroidUtil.getDownloadsDirectory(), "WAV").listFiles(
                (dir, name) -> name.endsWith("_Logger" + RED + ".wav"));
        // listFiles returns null when the WAV directory does not exist; the file is matched on its
        // _Logger1234001.wav suffix.
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void redSensorStreamsLevelsIntoTheBarAndItsEndSavesMeasurementAndWav() throws Exception {
        ESListeningActivity activity = listenToRedUntilSaved();

        // the stand-in's noise has an RMS of about 300: 0.15 * ln(RMS / 25) * 99, i.e. 30 to 41
        // for RMS 200 to 400
        int level = Integer.parseInt(barText(activity, 0));
        assertTrue("bar level " + level, level >= 30 && level <= 41);
        View barView = bar(activity, 0).findViewById(R.id.sound_bar);
        assertEquals(View.VISIBLE, barView.getVisibility());

        // the sensor position was recorded at the start; the measurement holds the filtered
        // stream, less the filter's delay, and the WAV file the streamed samples as one channel
        // of 16 bits at 2048 Hz, neither with the record buffer's unwritten end
        assertNotNull(redDeployment());
        Measurement2 measurement = savedMeasurement();
        // Reloads the signal from the store by id and takes the length of its first block, so the
        // test checks what was persisted.
        int stored = ProjectState.getInstance().getSoundStore().getSoundSignalById(
                measurement.getSoundSignal().getId()).getSignalBlocks()[0].getSignalData().length;
        // Up to 1023 samples may be missing, so the accepted range is 7137 to 8160.
        assertTrue("stored " + stored, stored <= STREAMED && stored > STREAMED - 1024);
        byte[] wav = java.nio.file.Files.readAllBytes(wav().toPath());
        // RIFF header fields are little-endian: channels at 22, sample rate at 24, byte rate at 28
        // (2048 × 2 = 4096), block align at 32, bits at 34 and data size at 40 (2 × 8160 = 16320
        // bytes).
        java.nio.ByteBuffer data = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(1, data.getShort(22));
        assertEquals(2048, data.getInt(24));
        assertEquals(2 * 2048, data.getInt(28));
        assertEquals(2, data.getShort(32));
        assertEquals(16, data.getShort(34));
        assertEquals(2 * STREAMED, data.getInt(40));
        double sum = 0;
        // Sample data starts right after the 44-byte header; 8000 of the 8160 samples go into the
        // RMS, which must fall in the same 200 to 400 band that bounds the bar level.
        for (int i = 0; i < 8000; i++) {
            sum += Math.pow(data.getShort(44 + 2 * i), 2);
        }
        double rms = Math.sqrt(sum / 8000);
        assertTrue("rms " + rms, rms > 200 && rms < 400);
    }

    @Test
    public void eventIsCreatedAtTheGpsFixInANewAreaThenMovedToTheMapCentre() {
        ESListeningActivity activity = listenToRedUntilSaved();
        Measurement2 measurement = savedMeasurement();

        // With a saved live measurement, the mode button opens the dialog that creates an event.
        activity.findViewById(R.id.mode_button).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.comment_field)).setText("Hydrant 4");
        ((Spinner) dialog.findViewById(R.id.leak_type_spinner)).setSelection(0);
        // the button beside the areas asks for the name of a new area
        dialog.findViewById(R.id.cancel_button).performClick();
        android.app.Dialog areaName = ShadowDialog.getLatestDialog();
        ((EditText) areaName.findViewById(R.id.etUpdateArea)).setText("North");
        // Confirms the new area name; the event dialog remains the one whose apply button comes
        // next.
        areaName.findViewById(R.id.bUpdateArea).performClick();
        dialog.findViewById(R.id.apply_button).performClick();

        // The event is found through the measurement it was created for.
        Deployment event = ProjectState.getInstance().getDateStore().findEventForMeasurement(measurement.getId());
        assertNotNull(event);
        assertEquals("Hydrant 4", event.getComment());
        // A new event is placed at the GPS fix, not at the map's centre.
        assertEquals(LAT, event.getLatitude(), 1e-9);
        assertEquals(LON, event.getLongitude(), 1e-9);
        assertEquals("North", ProjectState.getInstance().getAreaName());
        // The new area becomes the current one, and the event belongs to it.
        assertEquals(ProjectState.getInstance().getAreaId(), event.getArea().getId());

        // the map is panned, and the mode button now moves the event under the centre mark
        LatLong panned = new LatLong(LAT + 0.001, LON - 0.001);
        map(activity).getModel().mapViewPosition.setCenter(panned);
        // The mode button reads the map only after it has drawn the panned position, so the test
        // waits for that frame.
        waitFor("panned frame", () -> {
            map(activity).draw(new Canvas());
            return panned.equals(map(activity).getModel().frameBufferModel.getMapPosition().latLong);
        });
        activity.findViewById(R.id.mode_button).performClick();
        Deployment moved = ProjectState.getInstance().getDateStore().getEventById(event.getId());
        // The tolerance is looser than for the GPS fix because this position comes from the map
        // centre.
        assertEquals(LAT + 0.001, moved.getLatitude(), 1e-4);
        assertEquals(LON - 0.001, moved.getLongitude(), 1e-4);
        // After the move, the status reads the saved message.
        assertEquals(app.getString(R.string.Listening_Saved), status(activity));
    }

    @Test
    public void tappingABarReplaysItsMeasurement() {
        ESListeningActivity activity = listenToRedUntilSaved();

        // the toggle stops the replay while its thread writes to the player, time after time
        for (int replay = 0; replay < 5; replay++) {
            // Replay counts as running only once the status shows playback and the second progress
            // stage is visible.
            bar(activity, 0).performClick();
            waitFor("replay", () -> app.getString(R.string.Sound_Playback).equals(status(activity))
                    && activity.findViewById(R.id.progress_stage_2).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.toggle_button).performClick();
            // Stopping clears the status and leaves the progress stage INVISIBLE rather than GONE.
            waitFor("replay stopped", () -> status(activity).isEmpty());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_stage_2).getVisibility());
        }
    }

    @Test
    public void dutyCycleLimitRefusesTheStartPastIt() {
        // 30 starts of the red sensor in the last minutes reach the limit of 30 per 6 minutes
        StringBuilder times = new StringBuilder();
        long now = System.currentTimeMillis();
        // Start times from 30 s down to 1 s ago, each followed by a semicolon; for example, i = 30
        // appends now − 30000.
        for (int i = 30; i > 0; i--) {
            times.append(now - i * 1000L).append(';');
        }
        // commit() writes synchronously, so the screen reads the times once it opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("listening.start.times_" + RED, times.toString()).commit();

        ESListeningActivity activity = openFromMenu();
        ((Spinner) activity.findViewById(R.id.filter_spinner)).setSelection(0);
        activity.findViewById(R.id.submit_button).performClick();
        waitForMap(activity);
        activity.findViewById(R.id.toggle_button).performClick();
        // Runs the posted toast, so the refusal can be read from ShadowToast.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.Radio_Regulations), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the service not listening.
        assertFalse(service.get().isListening());
    }

    @Test
    public void openedWithAnEventItReplaysThatEventAndEditsIt() {
        ESListeningActivity live = listenToRedUntilSaved();
        Measurement2 measurement = savedMeasurement();
        // Creates an event with only a comment, which the browse-opened screen later loads and
        // edits.
        live.findViewById(R.id.mode_button).performClick();
        android.app.Dialog created = ShadowDialog.getLatestDialog();
        ((EditText) created.findViewById(R.id.comment_field)).setText("Valve");
        created.findViewById(R.id.apply_button).performClick();
        Deployment event = ProjectState.getInstance().getDateStore().findEventForMeasurement(measurement.getId());
        // The first screen is destroyed here because open will overwrite the field, and tearDown
        // would then miss it.
        screen.pause().stop().destroy();

        // as the browse screen opens it
        Intent intent = new Intent(app, ESListeningActivity.class);
        intent.putExtra("previousActivity", "eu.alvavan.easyscan.browse.BrowseDataActivity");
        // The event's id goes in as an int extra next to the browse screen's name.
        intent.putExtra("eventId", (int) event.getId());
        ESListeningActivity activity = open(intent);
        // The bar fills from the stored event without any streaming.
        waitFor("the event's bar", () -> !barText(activity, 0).isEmpty());

        // In this mode the first toggle starts replay and the second stops it.
        activity.findViewById(R.id.toggle_button).performClick();
        waitFor("replay", () -> app.getString(R.string.Sound_Playback).equals(status(activity)));
        activity.findViewById(R.id.toggle_button).performClick();

        // in replay the mode button edits the event
        activity.findViewById(R.id.mode_button).performClick();
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Valve", ((EditText) edit.findViewById(R.id.comment_field)).getText().toString());
        ((EditText) edit.findViewById(R.id.comment_field)).setText("Valve, checked");
        ((Spinner) edit.findViewById(R.id.leak_type_spinner)).setSelection(1);
        edit.findViewById(R.id.apply_button).performClick();
        Deployment edited = ProjectState.getInstance().getDateStore().getEventById(event.getId());
        assertEquals("Valve, checked", edited.getComment());
        // The spinner follows the iteration order of EventStatus.assessedStatuses, so position 1
        // maps to that collection's second element.
        assertEquals(new java.util.ArrayList<>(EventStatus.assessedStatuses).get(1), edited.getStatus());
    }
}
