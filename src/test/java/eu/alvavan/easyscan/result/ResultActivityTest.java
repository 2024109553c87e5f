/*
 * These Robolectric tests open ResultActivity on a correlation that EngineCorrelation.store has
 * put into the project state. Setup grants location and storage permissions and aims the tile
 * address preference at a closed local port. Each screen opened is kept in a list, so teardown
 * destroys all of them before AppReset.clear, including a screen opened on a recomputed result.
 * The tests check the shown distances, quality and map markers, the hand-off to the filter screen,
 * recomputation from an entered pipe length and material, and refusal of a custom diameter that is
 * not a number.
 */
package eu.alvavan.easyscan.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.ProjectState;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.garlaza.DiameterModels.DiameterOption;
import app.map.overlay2.TypedOverlay;
import app.mapsupport.OverlayType;
import app.network.pipe.AbstractPipe;
import app.res.ids.ViewIds;
import app.tiles.MapboxTileSource;
import c.a.a.g.units.UnitFormatter;
import eu.alvavan.easyscan.AppReset;
import eu.alvavan.easyscan.EngineCorrelation;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.correlation.ESCorrelationFilterActivity;

import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The result screen on correlations that the engine stored. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * A list because one test opens a second screen on the recomputed correlation.
     */
    private final List<ActivityController<ResultActivity>> screens = new ArrayList<>();

    /**
     * The user has granted the permissions; nothing serves map tiles here: the tile server setting
     * points at a closed local port.
     */
    @Before
    public void setUp() {
        AppReset.keepLegacyGraphicsFaultsFromCrashHandler();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit() writes synchronously, before any screen reads the address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MapboxTileSource.ADDRESS_PREF, "http://127.0.0.1:9").commit();
    }

    @After
    public void reset() {
        // Destroys every screen opened during the test, in the order it was opened.
        for (ActivityController<ResultActivity> screen : screens) screen.pause().stop().destroy();
        AppReset.clear();
    }

    private ResultActivity open(Intent intent) {
        screens.add(Robolectric.buildActivity(ResultActivity.class, intent).setup());
        // The screen just added is the last one in the list.
        return screens.get(screens.size() - 1).get();
    }

    private static Intent resultOf(SignalPairCorrelation<?> correlation) {
        // The correlation id goes in as an int extra and firstOpen as true.
        return new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("correlationId", (int) correlation.getId())
                .putExtra("firstOpen", true);
    }

    private static String text(ResultActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<OverlayType> markers(ResultActivity screen) throws InterruptedException {
        ViewGroup map = screen.findViewById(ViewIds.mapContainer);
        // The map view is added to its container later, so the wait holds off until the container
        // has a child.
        EngineCorrelation.await("map shown", () -> map.getChildCount() > 0);
        List<OverlayType> types = new ArrayList<>();
        EngineCorrelation.await("markers placed", () -> {
            // Cleared on each attempt so that a retry does not collect the same types twice.
            types.clear();
            for (Layer layer : ((MapView) map.getChildAt(0)).getLayerManager().getLayers()) {
                if (layer instanceof TypedOverlay) types.add(((TypedOverlay) layer).getType());
            }
            // Polling stops once a leak marker is present, and the list then holds every typed
            // overlay from that pass.
            return types.contains(OverlayType.LEAK);
        });
        return types;
    }

    @Test
    public void showsTheStoredDistancesQualityAndMarkersAndLeadsToTheFilterScreen() throws InterruptedException {
        SignalPairCorrelation<Date> stored = EngineCorrelation.store(250.0);
        ResultActivity screen = open(resultOf(stored));
        assertEquals(UnitFormatter.getInstance().formatLength(stored.getDistA()), text(screen, R.id.tvPipeLeftDistance));
        assertEquals(UnitFormatter.getInstance().formatLength(stored.getDistB()), text(screen, R.id.tvPipeRightDistance));
        // Quality is rounded with Math.round and followed by " %"; for example, 87.6 shows as "88
        // %".
        assertEquals(Math.round(stored.getQuality()) + " %", text(screen, R.id.tvResultQuality));
        List<OverlayType> markers = markers(screen);
        assertTrue(markers.toString(), markers.contains(OverlayType.RED_SENSOR));
        assertTrue(markers.toString(), markers.contains(OverlayType.BLUE_SENSOR));

        screen.findViewById(R.id.bFilter).performClick();
        // getNextStartedActivity consumes the intent the filter button started.
        Intent filter = shadowOf(screen).getNextStartedActivity();
        assertEquals(ESCorrelationFilterActivity.class.getName(), filter.getComponent().getClassName());
        // The click also makes this correlation the selected one in ProjectState.
        assertEquals(stored.getId(), ProjectState.getInstance().getSelectedCorrelation().getId());
    }

    @Test
    public void anEnteredPipeLengthAndMaterialRecomputeTheDistances() throws InterruptedException {
        ResultActivity screen = open(resultOf(EngineCorrelation.store(null)));
        screen.findViewById(R.id.bSinglePipeSelect).performClick();
        // Runs posted work so the single-pipe controls are in place before the spinner is used.
        shadowOf(screen.getMainLooper()).idle();
        Spinner materials = screen.findViewById(R.id.spPipeMaterialSingle);
        // Selects UPVC by its position in the adapter rather than by a fixed index.
        materials.setSelection(((ArrayAdapter<PipeMaterial>) materials.getAdapter()).getPosition(PipeMaterial.UPVC));
        shadowOf(screen.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.etSinglePipeLength)).setText("320");
        screen.findViewById(R.id.bSavePipeData).performClick();
        // the length differs from the straight line between the loggers: the user keeps it
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogPrimaryButton).performClick();
        // Peeks without consuming, so the next line can still take the intent.
        EngineCorrelation.await("recomputed", () -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        // The recomputed correlation is a stored one, found through the id in the started intent.
        SignalPairCorrelation<Date> recomputed = ProjectState.getInstance().getMeasurementStore()
                .getCorrelationById(next.getIntExtra("correlationId", 0));
        // the leak lies half the delay's travel at the entered material's sound velocity off the middle
        double velocity = AbstractPipe.calcSoundVelocity(PipeMaterial.UPVC, 100.0);
        // The middle of 320 is 160, and the leak sits v × t / 2 away from it, where v is the UPVC
        // velocity and t the correlation's maximum time.
        assertEquals(160 + velocity * recomputed.getMaxTime() / 2, recomputed.getDistA(), 1e-6);
        // The two distances together must equal the entered length.
        assertEquals(320, recomputed.getDistA() + recomputed.getDistB(), 1e-6);
        // Opening the started intent shows the recomputed distances.
        ResultActivity shown = open(next);
        assertEquals(UnitFormatter.getInstance().formatLength(recomputed.getDistA()), text(shown, R.id.tvPipeLeftDistance));
        assertEquals(UnitFormatter.getInstance().formatLength(recomputed.getDistB()), text(shown, R.id.tvPipeRightDistance));
    }

    @Test
    public void aCustomDiameterThatIsNoNumberIsAskedForAgain() throws InterruptedException {
        ResultActivity screen = open(resultOf(EngineCorrelation.store(null)));
        screen.findViewById(R.id.bSinglePipeSelect).performClick();
        shadowOf(screen.getMainLooper()).idle();
        Spinner diameters = screen.findViewById(R.id.spPipeDiameterSingle);
        // Checks every item and selects each custom one, so the last such item wins.
        for (int i = 0; i < diameters.getCount(); i++) {
            if (((DiameterOption) diameters.getItemAtPosition(i)).getMaterial() == PipeDiameter.DIAM_CUSTOM) {
                diameters.setSelection(i);
            }
        }
        // Lets the selection's posted work show the value input dialog.
        shadowOf(screen.getMainLooper()).idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(ViewIds.valueInput)).setText(".");
        input.findViewById(ViewIds.valueOkButton).performClick();
        // The dialog stays open after "." and a toast asks for a value.
        assertTrue(input.isShowing());
        assertEquals(screen.getString(R.string.valueRequired), ShadowToast.getTextOfLatestToast());
    }
}
