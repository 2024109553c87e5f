package eu.alvavan.easyscan.correlation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.core.ProjectState;
import app.correlation.logic.CorrelationRepository;
import app.deployment.logger.correlation.Correlation2;
import app.deployment.logger.LoggerDeployment2;

import eu.alvavan.common.android.io.bluetooth.GalnezoService;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.easyscan.AppReset;
import eu.alvavan.easyscan.FirstRun;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.result.ResultActivity;
import eu.alvavan.easyscan.stub.LinkDevice;
import eu.alvavan.easyscan.stub.LinkDeviceShadow;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The correlation screen as the menu opens it, against the stand-in link device: both loggers
 * hear one noise source, the blue one 10 ms later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LinkDeviceShadow.class, LinkDeviceShadow.Socket.class})
public class ESMeasurementActivityTest {

    private static final int RED = 2000001;
    private static final int BLUE = 2000002;

    private final LinkDevice link = new LinkDevice(240);
    private Application app;
    private ServiceController<GalnezoService> service;
    private ActivityController<ESMeasurementActivity> screen;
    /** A tile server that has no tiles: Robolectric's legacy bitmaps cannot draw the map's opaque tiles. */
    private HttpServer tiles;

    @Before
    public void setUpAsAfterTheFirstRun() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppReset.keepLegacyGraphicsFaultsFromCrashHandler();
        // the user stands at the pipe with a GPS fix
        FirstRun.gpsFix(app, 52.52, 13.40);
        tiles = FirstRun.tileServerWithoutTiles(app);
        link.addLogger(RED, 0, 2);
        service = FirstRun.linkAndSensors(app, link, RED, BLUE, GalnezoService.class);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        tiles.stop(0);
        AppReset.clear();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 1200);
    }

    private static void waitFor(String what, BooleanSupplier condition, int steps) {
        FirstRun.waitFor(what, condition, steps);
    }

    private static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** Opens the screen, keeps the preset delay and presses the program button. */
    private ESMeasurementActivity openAndProgram() {
        screen = Robolectric.buildActivity(ESMeasurementActivity.class, new Intent(app, ESMeasurementActivity.class)).setup();
        ESMeasurementActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.timeConfirmButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.choiceButton).performClick();
        return activity;
    }

    private static MapView map(ESMeasurementActivity activity) {
        ViewGroup box = activity.findViewById(R.id.mapContainer);
        return box == null || box.getChildCount() == 0 ? null : (MapView) box.getChildAt(0);
    }

    /** Robolectric draws no views: the map is drawn here until it has shown a frame of its position. */
    private static void drawMap(ESMeasurementActivity activity) {
        waitFor("map frame", () -> {
            MapView map = map(activity);
            if (map == null || map.getWidth() == 0) {
                return false;
            }
            map.draw(new Canvas());
            // the frame shows the map where it is now, after a move too
            return map.getModel().mapViewPosition.getMapPosition().equals(map.getModel().frameBufferModel.getMapPosition());
        });
    }

    private static String headline(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialogHeadline)).getText().toString();
    }

    @Test
    public void programPlaceWaitAndReadShowsTheVerdictAndSavesItUnderANewArea() {
        link.addLogger(BLUE, 0.01, 2);
        ESMeasurementActivity activity = openAndProgram();

        // programmed: the sensors are placed on the map, red first, then blue further east
        waitFor("deployment step", () -> shown(activity.findViewById(R.id.bSaveSensorPos)));
        drawMap(activity);
        activity.findViewById(R.id.bSaveSensorPos).performClick();
        map(activity).getModel().mapViewPosition.moveCenter(-200, 0);
        drawMap(activity);
        activity.findViewById(R.id.bSaveSensorPos).performClick();

        ProjectState state = ProjectState.getInstance();
        LoggerDeployment2 red = (LoggerDeployment2) state.getCorrelationStore()
                .findCurrentDeploymentForAreaAndSerialNo(state.getAreaId(), RED);
        LoggerDeployment2 blue = (LoggerDeployment2) state.getCorrelationStore()
                .findCurrentDeploymentForAreaAndSerialNo(state.getAreaId(), BLUE);
        assertNotNull(red);
        assertNotNull(blue);
        assertTrue(blue.getCoord().getLongitude() > red.getCoord().getLongitude());
        // the map opened at the GPS fix at a street zoom: both stand metres from it
        for (LoggerDeployment2 sensor : new LoggerDeployment2[] {red, blue}) {
            assertEquals(52.52, sensor.getCoord().getLatitude(), 0.001);
            assertEquals(13.40, sensor.getCoord().getLongitude(), 0.001);
        }

        // the countdown to the recording and the recording itself run out, for the sensors too,
        // then the read step shows
        waitFor("finished step", () -> shown(activity.findViewById(R.id.timeText)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        link.passTime(Duration.ofMinutes(16).toMillis());
        assertEquals(app.getString(R.string.collect_sensors_headline), headline(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(app.getString(R.string.Read), ((TextView) activity.findViewById(R.id.choiceButton)).getText().toString());
        activity.findViewById(R.id.choiceButton).performClick();

        // both recordings are read and correlated: the blue sensor hears the noise 10 ms later
        waitFor("verdict", () -> shown(activity.findViewById(R.id.layoutCalcResult)), 3000);
        Correlation2 correlation = (Correlation2) state.getSelectedCorrelation();
        assertEquals(0.01, Math.abs(correlation.getMaxTime()), 0.002);
        assertTrue("quality " + correlation.getQuality(), shown(activity.findViewById(R.id.layoutQuality)));
        assertEquals(Math.round(correlation.getQuality()) + "%",
                ((TextView) activity.findViewById(R.id.tvLeakInfoQuality)).getText().toString());

        // the user backs out of the save dialog once, then opens it again: it still saves under a
        // new area, then the result screen opens
        activity.findViewById(R.id.bShowResult).performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.bShowResult).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.bNewArea).performClick();
        Dialog areaName = ShadowDialog.getLatestDialog();
        ((EditText) areaName.findViewById(R.id.etUpdateArea)).setText("Main Street");
        areaName.findViewById(R.id.bUpdateArea).performClick();
        ((EditText) save.findViewById(R.id.etCorrelationName)).setText("Valve 7");
        save.findViewById(R.id.bSaveCorrelation).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((int) correlation.getId(), next.getIntExtra("correlationId", -1));
        assertEquals("Valve 7", new CorrelationRepository().findMetaInfoByCorrelationId(correlation.getId()).getComment());
        assertEquals("Main Street", state.getAreaName());
        assertEquals("Main Street", ((LoggerDeployment) state.getCorrelationStore().getDeploymentById(red.getId())).getArea().getName());
    }

    @Test
    public void failedProgrammingOffersTheRetry() {
        // the blue logger is out of reach
        ESMeasurementActivity activity = openAndProgram();
        waitFor("sync_failed dialog", () -> ShadowDialog.getLatestDialog() != null
                && app.getString(R.string.sync_failed_headline).equals(headline(ShadowDialog.getLatestDialog())));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPrimaryButton).performClick();
        waitFor("retry countdown", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.Restart_Synchronize)));
    }
}
