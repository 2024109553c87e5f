/*
 * Exercises the ESGarlaZaActivity route wizard under Robolectric for one stored correlation
 * between two loggers about 200 m apart. setUp creates a new project and area A, deploys both
 * loggers, stores their signals and waits until CorrelationCalculator reports. The wizard then
 * opens on the stored correlation's id. Tests work the node step (add, select, drag) and the data
 * step (material, diameter, length per segment), then confirm or back out. They check the shown
 * lengths, the saved route, pipe defaults, the result intent and the stored correlations, with
 * waitFor and settle idling the main looper in 20 ms rounds.
 */
package eu.alvavan.easyscan.garlaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.ProjectState;
import app.correlation.logic.CorrelationCalculator;
import app.correlation.logic.CorrelationRepository;
import app.deployment.Named;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.device.model.OperatingType;
import app.garlaza.CalculationResult;
import app.garlaza.DiameterModels;
import app.geo.calc.GeoUtils;
import app.leak.calc.PipeSettings;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.tiles.MapboxTileSource;
import c.a.a.g.units.UnitFormatter;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.easyscan.AppReset;
import eu.alvavan.easyscan.result.ResultActivity;
import eu.alvavan.easyscan.stub.StubServer;
import geo.model.GeoPoint;
import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeSegment2;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import eu.alvavan.easyscan.EngineCorrelation;

/**
 * The pipe-route wizard for a correlation of two loggers 200 m apart: nodes are added and moved,
 * then material, diameter and length are entered per segment and the route is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ESGarlaZaActivityTest {

    /**
     * 0.0018 degrees of latitude on one meridian, about 200 m; GeoUtils.distance gives the exact
     * total the wizard shows.
     */
    private static final GeoPoint RED_POS = new GeoPoint(48.0, 11.0);
    private static final GeoPoint BLUE_POS = new GeoPoint(48.0018, 11.0);
    /**
     * Fixed measurement start in milliseconds, handed to setMeasStartDate before the signals are
     * stored.
     */
    private static final long START = 1_700_000_000_000L;

    private LoggerDeployment2<?, ?> red;
    private LoggerDeployment2<?, ?> blue;
    /**
     * Id of the correlation calculated in setUp; the wizard opens on it and hands it back when
     * left without saving.
     */
    private int correlationId;
    /**
     * Kept so tearDown can pause, stop and destroy an open wizard; a test that destroys the wizard
     * itself sets this to null.
     */
    private ActivityController<ESGarlaZaActivity> controller;
    private ESGarlaZaActivity wizard;
    private StubServer server;

    @Before
    public void setUp() throws InterruptedException, IOException {
        Context context = RuntimeEnvironment.getApplication();
        AppReset.keepLegacyGraphicsFaultsFromCrashHandler();
        // Tiles come from the stand-in, which refuses them without a token: the map stays blank.
        server = new StubServer();
        // Both preferences are committed synchronously, before the wizard reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(MapboxTileSource.ADDRESS_PREF, server.address())
                .putString(MapboxTileSource.TOKEN_PREF, "").commit();
        ProjectState state = ProjectState.getInstance();
        // System.nanoTime makes the name unique, so each test creates and selects a project of its
        // own.
        String name = "P" + System.nanoTime();
        state.getProjectStore().createProject(name, OperatingType.LIFT_AND_SHIFT);
        state.setProject(name);
        CorrelationRepository repository = new CorrelationRepository();
        // Area A is looked up before setArea selects it; both deployments go into it.
        Named area = repository.findByName("A");
        state.setArea("A");
        // The redSensor and blueSensor settings hold serial numbers 1000001 and 1000002, the same
        // loggers the deployments use.
        state.storeProjectSetting("redSensor", 1000001);
        state.storeProjectSetting("blueSensor", 1000002);
        red = repository.createLoggerDeployment(new LatLong(RED_POS.getLat(), RED_POS.getLon()),
                state.getRangeStore().getOrCreateLogger(1000001), area);
        blue = repository.createLoggerDeployment(new LatLong(BLUE_POS.getLat(), BLUE_POS.getLon()),
                state.getRangeStore().getOrCreateLogger(1000002), area);
        state.setMeasStartDate(new Date(START));
        // The two stored signals differ only in the second argument, 0 for red and 20 for blue.
        EngineCorrelation.storeSignal(red, 0);
        EngineCorrelation.storeSignal(blue, 20);
        // A one-element array, since the anonymous listener cannot assign a local variable; null
        // means the calculation has not reported yet.
        Integer[] done = {null};
        new CorrelationCalculator(context, new CorrelationCalculator.CalculationListener() {
            @Override
            public void onQualityReported(CalculationResult status, int quality) {
                done[0] = quality;
            }

            @Override
            public void onCalculationFailed(CalculationResult status, String msg) {
                // Any failure message becomes an AssertionError.
                throw new AssertionError(msg);
            }
        }).startCalculation();
        waitFor(() -> done[0] != null);
        // The first correlation stored for red and blue is the one the wizard opens.
        correlationId = stored().get(0).getId();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.close();
        AppReset.clear();
    }

    /**
     * All stored correlations between red and blue; after a recalculation the test checks that
     * exactly one remains.
     */
    private List<? extends SignalPairCorrelation<Date>> stored() {
        return ProjectState.getInstance().getMeasurementStore().findCorrelationsForDeployments(red.getId(), blue.getId());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of idle plus 20 ms sleep, about 12 s; the final assert turns a
        // timeout into a test failure instead of a silent return.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the wizard's timers (600 ms, 1 s) fire and their work run on the main thread. */
    private static void settle() throws InterruptedException {
        // 70 rounds of 20 ms give about 1.4 s, longer than both timers, with the main looper idled
        // each round to run what they post.
        for (int i = 0; i < 70; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private <T extends View> T view(int id) {
        return wizard.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) throws InterruptedException {
        // performClick returns true only when a click listener handled the tap, so a button
        // without one fails here.
        assertTrue(view(id).performClick());
        settle();
    }

    private static String length(double meters) {
        // Formats through the same UnitFormatter the wizard uses, so expected texts follow its
        // units and rounding.
        return UnitFormatter.getInstance().formatLength(meters);
    }

    /** Opens the wizard as the result screen does and waits until the node step is ready. */
    private void openWizard() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ESGarlaZaActivity.class)
                .putExtra("correlationId", correlationId);
        controller = Robolectric.buildActivity(ESGarlaZaActivity.class, intent).setup();
        wizard = controller.get();
        // The total field gets its text once the route is loaded; an empty text means the node
        // step is not ready.
        waitFor(() -> view(ViewIds.VIEW_ID_TOTAL_VALUE) != null && !text(ViewIds.VIEW_ID_TOTAL_VALUE).isEmpty());
        settle();
    }

    /** From the node step to the data step, where the first segment is shown. */
    private void confirmNodes() throws InterruptedException {
        click(ViewIds.VIEW_ID_NODE_CONFIRM_BUTTON);
        // The length input exists only on the data step.
        waitFor(() -> view(ViewIds.VIEW_ID_LENGTH_INPUT) != null);
        settle();
    }

    private void enterSegment(PipeMaterial material, PipeDiameter diameter, String length) {
        Spinner materials = view(ViewIds.VIEW_ID_MATERIAL_SPINNER);
        // Selects the wanted material; the diameter spinner holds DiameterModels.DiameterOption
        // entries, matched by their getMaterial() against the wanted PipeDiameter.
        for (int i = 0; i < materials.getCount(); i++) {
            if (materials.getItemAtPosition(i) == material) materials.setSelection(i);
        }
        Spinner diameters = view(ViewIds.VIEW_ID_DIAMETER_SPINNER);
        for (int i = 0; i < diameters.getCount(); i++) {
            if (((DiameterModels.DiameterOption) diameters.getItemAtPosition(i)).getMaterial() == diameter) diameters.setSelection(i);
        }
        // The looper is idled after both selections and before the length is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) view(ViewIds.VIEW_ID_LENGTH_INPUT)).setText(length);
    }

    @Test
    public void addingAndMovingNodesChangesTheLengthsShown() throws InterruptedException {
        openWizard();
        // About 200 m: split at the midpoint, each half is about 100 m and each quarter about 50
        // m.
        double total = GeoUtils.distance(RED_POS, BLUE_POS);
        // The new route is split at its midpoint; the first logger's node is selected.
        assertEquals("=" + length(total), text(ViewIds.VIEW_ID_TOTAL_VALUE));
        assertEquals(length(total / 2), text(ViewIds.VIEW_ID_SECONDARY_VALUE));

        click(ViewIds.VIEW_ID_RIGHT_ADD_BUTTON); // select the midpoint node
        assertEquals(length(total / 2), text(ViewIds.VIEW_ID_PRIMARY_VALUE));
        assertEquals(length(total / 2), text(ViewIds.VIEW_ID_SECONDARY_VALUE));

        // Both lengths beside the new node are total/4, and the total stays the same because the
        // node lies on the straight line.
        click(ViewIds.VIEW_ID_LEFT_ADD_BUTTON); // a node after it, halfway to the second logger
        assertEquals(length(total / 4), text(ViewIds.VIEW_ID_PRIMARY_VALUE));
        assertEquals(length(total / 4), text(ViewIds.VIEW_ID_SECONDARY_VALUE));
        assertEquals("=" + length(total), text(ViewIds.VIEW_ID_TOTAL_VALUE));

        // Dragging the map sideways moves the selected node off the straight line.
        MapView map = findMapView(view(ViewIds.MAP_CONTAINER));
        // All events share one down time t; the moves come 5 s apart and 100 px left each, so the
        // 200 px take 10 s, 20 px per second.
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        // The map is drawn before the gesture and after each move, so its frames follow the
        // changing position.
        display(map);
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 2; step++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 5000, MotionEvent.ACTION_MOVE, x - step * 100, y, 0));
            display(map);
        }
        // slowly, so the map does not fling on after the release
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, x - 200, y, 0));
        settle();
        // The moved node leaves the straight line, so the total and the selected segment's length
        // both change.
        assertNotEquals("=" + length(total), text(ViewIds.VIEW_ID_TOTAL_VALUE));
        assertNotEquals(length(total / 4), text(ViewIds.VIEW_ID_PRIMARY_VALUE));
    }

    /** The screen's draw passes, which take up the map's latest frames. */
    private static void display(MapView map) throws InterruptedException {
        // Two rounds of settle and a draw into a bitmap of the map's size; the map must already be
        // laid out, since createBitmap refuses a zero width or height.
        for (int pass = 0; pass < 2; pass++) {
            settle();
            map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static MapView findMapView(View view) {
        // Depth-first search for the first MapView in the view tree; null when there is none.
        if (view instanceof MapView) return (MapView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MapView found = findMapView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void confirmingTheEnteredSegmentsSavesTheRouteAndRecalculates() throws InterruptedException {
        openWizard();
        confirmNodes();
        double half = GeoUtils.distance(RED_POS, BLUE_POS) / 2;
        // The first segment's length input starts at half the straight distance, the route being
        // split at its midpoint.
        assertEquals(UnitFormatter.getInstance().formatLengthValue(half), text(ViewIds.VIEW_ID_LENGTH_INPUT));

        // The typed lengths differ from the map lengths (+2 m, then −3 m), so the saved values
        // show that the typed text is used.
        enterSegment(PipeMaterial.STEEL, PipeDiameter.DIAM_150, UnitFormatter.getInstance().formatLengthValue(half + 2));
        click(ViewIds.VIEW_ID_PREVIOUS_BUTTON); // the forward arrow: on to the last segment
        assertEquals(View.VISIBLE, view(ViewIds.VIEW_ID_CONFIRM_BUTTON).getVisibility());
        enterSegment(PipeMaterial.HDPE, PipeDiameter.DIAM_200, UnitFormatter.getInstance().formatLengthValue(half - 3));
        click(ViewIds.VIEW_ID_CONFIRM_BUTTON);

        List<? extends PipeSegment2<Date>> route = ProjectState.getInstance().getDateRange()
                .findSegmentsForDeployments(red.getId(), blue.getId());
        // Two segments in route order, each with the entered material, diameter in millimetres and
        // length within 0.1 m.
        assertEquals(2, route.size());
        assertEquals(PipeMaterial.STEEL, route.get(0).getMaterial());
        assertEquals(150.0, route.get(0).getDiameterMm(), 0);
        assertEquals(half + 2, route.get(0).getPipeLength(), 0.1);
        assertEquals(PipeMaterial.HDPE, route.get(1).getMaterial());
        assertEquals(200.0, route.get(1).getDiameterMm(), 0);
        assertEquals(half - 3, route.get(1).getPipeLength(), 0.1);
        // the last segment's pipe is the default of the next route and the straight-pipe form
        assertEquals(PipeMaterial.HDPE, PipeSettings.getPipeMaterial(wizard));
        assertEquals(PipeDiameter.DIAM_200, PipeSettings.getPipeDiameter(wizard));
        // the correlation is calculated again, replaces the stored one and its result is shown
        waitFor(() -> shadowOf(wizard).peekNextStartedActivity() != null);
        Intent result = shadowOf(wizard).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The recalculation replaces the old correlation: exactly one is stored, with a new id,
        // and that id goes to ResultActivity.
        assertEquals(1, stored().size());
        assertNotEquals(correlationId, (int) stored().get(0).getId());
        assertEquals((int) stored().get(0).getId(), result.getIntExtra("correlationId", 0));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void anInvalidLengthIsRefused() throws InterruptedException {
        openWizard();
        confirmNodes();
        String shown = text(ViewIds.VIEW_ID_LENGTH_INPUT);
        // Both 0 and an empty field are refused with STRING_INVALID_LENGTH; the toast is reset
        // each round, so the check sees that round's message.
        for (String invalid : new String[]{"0", ""}) {
            ShadowToast.reset();
            ((EditText) view(ViewIds.VIEW_ID_LENGTH_INPUT)).setText(invalid);
            click(ViewIds.VIEW_ID_PREVIOUS_BUTTON);
            assertEquals(wizard.getString(StringIds.STRING_INVALID_LENGTH), ShadowToast.getTextOfLatestToast());
            // still on the first segment
            assertEquals(View.VISIBLE, view(ViewIds.VIEW_ID_DELETE_BUTTON).getVisibility());
        }
        ((EditText) view(ViewIds.VIEW_ID_LENGTH_INPUT)).setText(shown);
        // With the original text back, the forward arrow works and the last segment's confirm
        // button shows.
        click(ViewIds.VIEW_ID_PREVIOUS_BUTTON);
        assertEquals(View.VISIBLE, view(ViewIds.VIEW_ID_CONFIRM_BUTTON).getVisibility());
    }

    @Test
    public void leavingWithoutSavingHandsTheCorrelationBack() throws InterruptedException {
        openWizard();
        // Back opens a dialog whose secondary button leaves without saving and returns RESULT_OK
        // with the original correlationId.
        wizard.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogSecondaryButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals(correlationId, shadowOf(wizard).getResultIntent().getIntExtra("correlationId", 0));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aNodeTapJustBeforeClosingDoesNotRedrawTheClosedWizard() throws InterruptedException {
        openWizard();
        assertTrue(view(ViewIds.VIEW_ID_RIGHT_ADD_BUTTON).performClick()); // the redraw waits 600 ms
        // The wizard is destroyed before the delay ends; settle then lets the delayed redraw come
        // due, and the test passes when nothing is thrown.
        controller.pause().stop().destroy();
        // Null keeps tearDown from destroying the wizard a second time.
        controller = null;
        settle();
    }

    @Test
    public void theLoggerNodeKeepsItsHiddenAndGreyedButtonsOff() throws InterruptedException {
        openWizard();
        // the first logger's end node is selected; only its shown buttons (alpha 1) take taps
        int[] buttons = {ViewIds.VIEW_ID_LEFT_REMOVE_BUTTON, ViewIds.VIEW_ID_LEFT_ADD_BUTTON,
                ViewIds.VIEW_ID_CENTER_ADD_BUTTON, ViewIds.VIEW_ID_RIGHT_ADD_BUTTON, ViewIds.VIEW_ID_RIGHT_REMOVE_BUTTON};
        // For each of the five buttons, being clickable must match full opacity; the centre add
        // button is greyed on the logger node.
        for (int id : buttons) {
            assertEquals(view(id).getAlpha() == 1f, view(id).isClickable());
        }
        assertTrue(view(ViewIds.VIEW_ID_CENTER_ADD_BUTTON).getAlpha() < 1f);
    }
}
