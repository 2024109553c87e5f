/*
 * Shows the outcome of one correlation: a map with both sensors, the pipe route and the correlated
 * position, plus panels that depend on the stored pipe status. onCreate reads the correlation id
 * from the intent and builds a CorrelationDetails and a PipeRouteEditor. It then picks the
 * fragment set: distance and quality panels for single or mixed pipes, a pipe-type chooser for
 * NO_PIPE. Choosing a single pipe swaps in the PipeDataFragment form. Saving it writes one segment
 * for the connection between the two logger deployments and restarts the correlation, and a later
 * quality report relaunches this activity. Mixed pipes hand over to ESGarlaZaActivity, and leaving
 * goes to the menu or to browse data depending on firstOpen.
 */
package eu.alvavan.easyscan.result;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentTransaction;

import app.correlation.logic.CorrelationCalculator;
import app.correlation.logic.CorrelationDetails;
import app.core.ProjectState;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.device.type.Color2;
import app.client.common.mobile.core.gps.GpsStatus;
import app.mapsupport.GeoUtil;
import app.mapsupport.OverlayType;
import app.pipe.segment.PipeRouteEditor;
import app.garlaza.CalculationResult;
import app.garlaza.DiameterModels;
import app.ui.base.BaseActivity;
import app.ui.map.GpsFragment;
import app.ui.map.MapFragment;
import app.ui.pipe.NodeKind;
import geo.model.GeoPoint;
import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;
import app.leak.calc.PipeSettings;

import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Logger;
import eu.alvavan.common.android.model.db.PipeSegment;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.browse.BrowseDataActivity;
import eu.alvavan.easyscan.correlation.ESCorrelationFilterActivity;
import eu.alvavan.easyscan.listening.ESListeningActivity;
import eu.alvavan.easyscan.garlaza.ESGarlaZaActivity;
import eu.alvavan.easyscan.result.fragments.PipeDataFragment;
import eu.alvavan.easyscan.result.fragments.PipeTypeFragment;
import eu.alvavan.easyscan.result.fragments.QualityFragment;
import eu.alvavan.easyscan.result.fragments.ResultDataFragment;
import eu.alvavan.easyscan.setup.MenuActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;

/**
 * Acts as the listener for its fragments, the correlation calculator and the route editor; most
 * overrides below answer one of those contracts.
 */
public class ResultActivity extends BaseActivity
        implements QualityFragment.Callbacks, MapFragment.MapListener,
        CorrelationCalculator.CalculationListener, GpsFragment.GpsListener, ResultDataFragment.Callbacks,
        PipeDataFragment.Callbacks, PipeTypeFragment.Callbacks, PipeRouteEditor.EditorListener {

    private org.slf4j.Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Recomputes the correlation after a segment change; it is released and set to null in
     * onDestroy.
     */
    private CorrelationCalculator resultLoader;
    /**
     * Supplies the route for correlationId: nodes, segments, the two logger deployments and the
     * correlated coordinate. Map drawing and segment saving both read it.
     */
    private PipeRouteEditor presenter;
    /**
     * Integer, so it stays null when the intent has no extras; the navigation callbacks check for
     * null before use.
     */
    private Integer correlationId;
    private String correlationName;
    /**
     * True when this screen was opened from ESGarlaZaActivity's exit (which passes
     * firstOpen=true). It decides whether leaving opens the menu or browse data, and is passed on
     * to ESGarlaZaActivity.
     */
    private boolean firstOpen = false;

    private CorrelationDetails correlationData;
    /**
     * Loaded once in onCreate; it picks the fragment set, what onSaveResult does and how the
     * correlated point is drawn.
     */
    private CalculationResult pipeStatus;

    /**
     * Only the fragments for the current status are created, so the others stay null.
     */
    private ResultDataFragment pipeDataFragment;
    private MapFragment mapFragment;
    private QualityFragment controlsFragment;
    private PipeTypeFragment noPipeFragment;
    private GpsFragment trackingFragment;
    private PipeDataFragment segmentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        setActionBarTitleRes(R.string.Result);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt yields 0 when the key is missing, so correlationId is non-null
            // whenever extras exist.
            correlationId = extras.getInt("correlationId");
            firstOpen = extras.getBoolean("firstOpen");
            correlationName = extras.getString("correlationName");
            if (correlationName != null)
                setActionBarTitle(correlationName);
            logger.info("corrIdResult: " + correlationId);
        }
        resultLoader = new CorrelationCalculator(this, this);
        // The editor must exist before reload or createInitialSegment, and before initFragments,
        // which reads its coordinates.
        presenter = new PipeRouteEditor(correlationId, this).setListener(this);

        correlationData = new CorrelationDetails(correlationId);
        pipeStatus = correlationData.getPipeStatus();
        // An existing route is reloaded; with NO_PIPE an initial segment is created instead,
        // passing false.
        if (pipeStatus != CalculationResult.NO_PIPE) {
            presenter.reload();
        }else {
            presenter.createInitialSegment(false);
        }
        logger.info("quality: " + correlationData.getQualityPercent());
        logger.info("result status: " + pipeStatus.toString());
        // Runs last, because it needs both correlationData and the prepared editor.
        initFragments(pipeStatus);
    }

    /**
     * Rebuilds every overlay from scratch. clearLayers comes first, so the repeated calls made on
     * each GPS fix while tracking do not stack duplicates, and flushLayers shows the whole batch
     * at the end.
     */
    public void updateMapMarkers() {
        mapFragment.getPositionObserver().clearLayers();
        if (presenter.getRouteType() != CalculationResult.NO_PIPE) {
            List<PipeNode2> nodes = presenter.getNodes();
            if(nodes != null){
                // Draws a line between each consecutive pair of nodes, so n nodes give n-1 lines
                // (4 nodes give 3). An empty list runs neither loop, because size()-1 is -1.
                for(int i=0;i<nodes.size()-1;i++){
                    LatLong src = new LatLong(nodes.get(i).getLat(), nodes.get(i).getLon());
                    LatLong dst = new LatLong(nodes.get(i+1).getLat(), nodes.get(i+1).getLon());
                    mapFragment.getPositionObserver().addPipe(src, dst, false);
                }
                // first and last node show the sensors, all others are plain pipe nodes
                for(int i=0; i<nodes.size(); i++){
                    OverlayType type;
                    // The i == 0 check comes first, so a route with a single node shows it as the
                    // left sensor.
                    if(i == 0) type = getSensorForSide(NodeKind.LEFT_NODE);
                    else if(i == nodes.size()-1) type = getSensorForSide(NodeKind.RIGHT_NODE);
                    else type = OverlayType.PIPE_NODE;
                    mapFragment.getPositionObserver().addOverlay(type, new LatLong(nodes.get(i).getLat(), nodes.get(i).getLon()));
                }
                // The correlated point is drawn as a leak region when the stored pipeStatus is
                // NO_PIPE and as a point leak otherwise. This uses the status from onCreate, not
                // the editor's route type.
                LatLong corrPosition = presenter.getCorrelationCoord();
                if(corrPosition != null){
                    if (pipeStatus == CalculationResult.NO_PIPE) {
                        mapFragment.getPositionObserver().addOverlay(OverlayType.LEAK_REGION, corrPosition);
                    }else{
                        mapFragment.getPositionObserver().addOverlay(OverlayType.LEAK, corrPosition);
                    }
                }
                mapFragment.getPositionObserver().flushLayers();
            }
        } else {
            // With no route, only the two deployment positions and the correlated point are drawn,
            // with no pipe lines.
            LatLong pos1 = GeoUtil.toLatLong(presenter.getStartLoggerDeployment().getCoord());
            OverlayType type = getSensorForSide(NodeKind.LEFT_NODE);
            LatLong pos2 = GeoUtil.toLatLong(presenter.getEndLoggerDeployment().getCoord());
            OverlayType type2 = getSensorForSide(NodeKind.RIGHT_NODE);
            mapFragment.getPositionObserver().addOverlay(type, pos1);
            mapFragment.getPositionObserver().addOverlay(type2, pos2);
            LatLong corrPosition = presenter.getCorrelationCoord();
            if(corrPosition != null){
                mapFragment.getPositionObserver().addOverlay(OverlayType.LEAK, corrPosition);
            }
            mapFragment.getPositionObserver().flushLayers();
        }
    }

    /**
     * Left means the correlation's first deployment and right its second; any other side returns
     * null.
     */
    protected OverlayType getSensorForSide(NodeKind side) {
        switch (side) {
            case LEFT_NODE:
                return getSensorForDeployment(presenter.getCorrelation().getLoggerDeploymentId1());
            case RIGHT_NODE:
                return getSensorForDeployment(presenter.getCorrelation().getLoggerDeploymentId2());
            default:
                return null;
        }
    }

    /**
     * Same left/right split for the graph icons passed to ResultDataFragment; any other side
     * returns null.
     */
    protected Integer getGraphIconForSide(NodeKind side) {
        switch (side) {
            case LEFT_NODE:
                return getGraphIconForDeployment(presenter.getCorrelation().getLoggerDeploymentId1());
            case RIGHT_NODE:
                return getGraphIconForDeployment(presenter.getCorrelation().getLoggerDeploymentId2());
            default:
                return null;
        }
    }

    /**
     * Maps the deployment to a logger serial, then the serial to a logger. A red logger gives the
     * red graph and any other color the blue one; null if either lookup fails.
     */
    private Integer getGraphIconForDeployment(int deploymentID) {
        Logger logger = null;
        Integer loggerID = ProjectState.getInstance().getCorrelationStore().getLoggerSerialNoForDeployment(deploymentID);
        if (loggerID != null) {
            logger = (Logger) ProjectState.getInstance().getRangeStore().findLoggerBySerialNo(loggerID);
            if (logger != null) {
                return (logger.getDeviceColor() == Color2.RED) ? R.drawable.graph_red : R.drawable.graph_blue;
            }
        }
        return null;
    }


    /**
     * Same two-step lookup, returning the sensor overlay drawn on the map.
     */
    private OverlayType getSensorForDeployment(int deploymentID) {
        Logger logger = null;
        Integer loggerID = ProjectState.getInstance().getCorrelationStore().getLoggerSerialNoForDeployment(deploymentID);
        if (loggerID != null) {
            logger = (Logger) ProjectState.getInstance().getRangeStore().findLoggerBySerialNo(loggerID);
            if (logger != null) {
                return (logger.getDeviceColor() == Color2.RED) ? OverlayType.RED_SENSOR : OverlayType.BLUE_SENSOR;
            }
        }
        return null;
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void onFilterRequested() {
        // The correlation is selected in ProjectState before the filter screen starts. This screen
        // is finished, so back from the filter does not return to it.
        if (correlationId != null) {
            SignalPairCorrelation<Date> corr = ProjectState.getInstance().getMeasurementStore().getCorrelationById(correlationId);
            ProjectState.getInstance().selectCorrelation(corr);

            Intent intent = new Intent(this, ESCorrelationFilterActivity.class);
            intent.putExtra("correlationName", correlationName);
            intent.putExtra("correlationId", correlationId);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onStartListeningRequested() {
        if (correlationId != null) {
            Intent intent = new Intent(this, ESListeningActivity.class);
            intent.putExtra("correlationId", correlationId);
            // Tells the listening screen which activity opened it, using this class's canonical
            // name.
            intent.putExtra("previousActivity", this.getClass().getCanonicalName());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onSaveResult() {
        // SINGLE_PIPE asks for the pipe data and MIXED_PIPE opens the route editor screen; any
        // other status does nothing.
        switch (pipeStatus) {
            case SINGLE_PIPE:
                showSegmentFragment();
                break;
            case MIXED_PIPE:
                openGarlaZa(correlationId);
                break;
        }
    }

    /**
     * Reuses the first existing segment, taking the entered diameter and material, or creates one.
     * The diameter is set explicitly only for DIAM_CUSTOM.
     */
    private void saveSegment(DiameterModels.DiameterOption diameter, PipeMaterial material, Double pipeLength) {
        PipeSegment2 segment = presenter.selectFirstSegment();
        if(segment == null){
             // A new segment gets the option from diameter.getMaterial() plus the material; its
             // length is set below on both paths.
             segment = presenter.createSegment(diameter.getMaterial(), material);
        } else {
             presenter.updateSelectedSegment(diameter, material, pipeLength);
        }
        if (diameter.getMaterial() == PipeDiameter.DIAM_CUSTOM) {
            segment.setDiameterMm(diameter.getDiameter());
        }
        // The length is applied whether the segment was reused or created.
        segment.setPipeLength(pipeLength);

        List<PipeSegment> changedSegments = new ArrayList<>();
        // The store takes the persisted PipeSegment type; the list holds only this one segment.
        changedSegments.add((PipeSegment) segment);

        // The start and end deployment ids identify the connection whose segments are replaced
        // with this list.
        presenter.getPipeStore().replaceConnectionSegments(presenter.getStartLoggerDeployment().getId(), presenter.getEndLoggerDeployment().getId(), changedSegments);

        // The correlation is recomputed only after the segment has been stored, so the new run
        // uses it.
        resultLoader.restartCorrelation(correlationId);
    }

    /**
     * Relaunches with the id and name but no firstOpen, so getBoolean returns false in the new
     * instance and leaving from it goes to browse data.
     */
    private void restartResultActivity() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("correlationId", correlationId);
        if (correlationName != null)
            intent.putExtra("correlationName", correlationName);
        startActivity(intent);
        finish();
    }

    /**
     * The form is prefilled with the saved PipeSettings diameter and material and the editor's
     * route length.
     */
    private void showSegmentFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        segmentFragment = new PipeDataFragment();
        segmentFragment.setDiameter(getDefaultPipeDiameterMm());
        segmentFragment.setMaterial(PipeSettings.getPipeMaterial(this));
        segmentFragment.setSegmentLength(presenter.getRouteLength());

        // Removes the panels that initFragments added for this status, then fills the main
        // container with the form; other statuses remove nothing.
        switch (pipeStatus) {
            case SINGLE_PIPE:
                transaction.remove(pipeDataFragment);
                transaction.remove(mapFragment);
                transaction.remove(trackingFragment);
                transaction.remove(controlsFragment);
                break;
            case NO_PIPE:
                transaction.remove(noPipeFragment);
                transaction.remove(mapFragment);
                transaction.remove(trackingFragment);
                transaction.remove(controlsFragment);
                break;
        }
        transaction.add(R.id.result_main_container, segmentFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back while the form is visible relaunches this screen instead of leaving, which restores
        // the map layout.
        if (segmentFragment != null && segmentFragment.isVisible()) {
            restartResultActivity();
        } else {
            if (firstOpen) {
                openMenu();
            } else {
                openBrowseData();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home behaves like back; super still runs afterwards and its result is returned.
        if (id == android.R.id.home) {
            if (segmentFragment != null && segmentFragment.isVisible()) {
                restartResultActivity();
            } else {
                if (firstOpen) {
                    openMenu();
                } else {
                    openBrowseData();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void openBrowseData() {
        Intent intent = new Intent(this, BrowseDataActivity.class);
        startActivity(intent);
        finish();
    }

    private void openMenu() {
        Intent intent = new Intent(this, MenuActivity.class);
        // CLEAR_TOP brings an existing menu instance forward and clears the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Centres the map at zoom 19 on the correlated coordinate, or on the start deployment when
     * there is no correlated coordinate.
     */
    public void initFragments(CalculationResult pipeStatus) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (presenter.getCorrelationCoord() != null) {
            mapFragment = MapFragment.newInstance(presenter.getCorrelationCoord().latitude, presenter.getCorrelationCoord().longitude, (byte) 19);
        } else {
            GeoPoint startCoord = presenter.getStartLoggerDeployment().getCoord();
            mapFragment = MapFragment.newInstance(startCoord.getLat(), startCoord.getLon(), (byte) 19);
        }

        // segmentFragment is null on the first call from onCreate; the removal only matters on a
        // later call.
        if (segmentFragment != null) {
            transaction.remove(segmentFragment);
        }
        // Single and mixed share the distance and quality layout. NO_PIPE gets the pipe-type
        // chooser and a QualityFragment created without a quality value.
        switch (pipeStatus) {
            case SINGLE_PIPE:
            case MIXED_PIPE:
                // Left and right distances are passed in the same order as the matching graph
                // icons.
                double dist1 = correlationData.getDistance(NodeKind.LEFT_NODE);
                double dist2 = correlationData.getDistance(NodeKind.RIGHT_NODE);
                pipeDataFragment = new ResultDataFragment()
                        .setDistances(dist1, dist2)
                        .setNodeImages(getGraphIconForSide(NodeKind.LEFT_NODE),
                                getGraphIconForSide(NodeKind.RIGHT_NODE));
                controlsFragment = QualityFragment.newInstance(correlationData.getQualityPercent());
                // GPS following starts off, so the map stays on the result until the user enables
                // it.
                trackingFragment = new GpsFragment().setTrackingEnabled(false);
                transaction.add(R.id.result_map_container, mapFragment);
                transaction.add(R.id.result_map_container, trackingFragment);
                transaction.add(R.id.result_data_container, pipeDataFragment);
                transaction.add(R.id.result_map_controls_container, controlsFragment);
                break;
            case NO_PIPE:
                noPipeFragment = new PipeTypeFragment();
                controlsFragment = new QualityFragment();
                trackingFragment = new GpsFragment().setTrackingEnabled(false);
                transaction.add(R.id.result_map_container, mapFragment);
                transaction.add(R.id.result_map_container, trackingFragment);
                transaction.add(R.id.result_data_container, noPipeFragment);
                transaction.add(R.id.result_map_controls_container, controlsFragment);
                break;
        }
        transaction.commit();
    }

    @Override
    public void onCalculationFailed(CalculationResult reason, String msg) {
        // The "calc_failed" tag makes confirming this dialog reach onPrimaryClick, which opens the
        // menu.
        showMessageWithTitle("calc_failed", msg);
    }

    @Override
    public void onMapReady() {
        // Markers need the map view, so they are first drawn here and then the view zooms to fit
        // them.
        updateMapMarkers();
        mapFragment.zoomToFit();
    }

    @Override
    public void onMapTouch(MotionEvent event, MapView mapView) {
        // Any touch on the map stops GPS following, so the next fix does not undo the user's
        // panning.
        if (trackingFragment.getGpsController().isTrackingEnabled())
            trackingFragment.getGpsController().disableTracking();
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Only while following: the map pans to the fix and the overlays are rebuilt.
        if (trackingFragment != null && trackingFragment.getGpsController() != null && trackingFragment.getGpsController().isTrackingEnabled()) {
            if (mapFragment != null) {
                mapFragment.animateToPosition(GeoUtil.fromLocation(loc));
            }
            updateMapMarkers();
        }
    }

    /**
     * Shows a GPS marker (offsets -35, 5) only when the fix is available, a last position exists
     * and following has just been turned off. In every other case the GPS layers are removed.
     */
    private void updateLocationMarker(GpsStatus newState) {
        if (mapFragment.getPositionObserver() != null) {
            if (trackingFragment.getGpsController() != null && trackingFragment.getGpsController().getStatus() == GpsStatus.AVAILABLE &&
                    trackingFragment.getGpsController().getLastPosition() != null && newState == GpsStatus.TRACKING_DISABLED) {
                Layer gpsLayer = mapFragment.getPositionObserver().createOverlay(OverlayType.GPSPOSITION, trackingFragment.getGpsController().getLastPosition(), -35, 5);
                mapFragment.getPositionObserver().addLayer(gpsLayer);
            } else {
                mapFragment.getPositionObserver().removeLayersOfType(OverlayType.GPSPOSITION);
            }
        }
    }

    @Override
    public void onGpsStatusChanged(GpsStatus newState) {
        if (trackingFragment != null && trackingFragment.getGpsController() != null) {
            if (mapFragment != null) {
                // Turning tracking on jumps to the last known position before the marker is
                // updated.
                if (newState == GpsStatus.TRACKING_ENABLED) {
                    mapFragment.animateToPosition(trackingFragment.getGpsController().getLastPosition());
                }
                updateLocationMarker(newState);
            }
        }
    }

    @Override
    public void onNodeRoleChanged(NodeKind kind) {

    }


    @Override
    public void onSelectionChanged() {

    }

    @Override
    public void onSecondaryClick(String dialogTag) {
        super.onSecondaryClick(dialogTag);
        // The secondary button always opens the menu; the primary button for the same tag follows
        // firstOpen.
        if (dialogTag.equals("leave_result")) {
            openMenu();
        }
    }

    @Override
    public void onPrimaryClick(String dialogTag) {
        super.onPrimaryClick(dialogTag);
        switch (dialogTag) {
            case "leave_result":
                if (firstOpen) {
                    openMenu();
                } else {
                    openBrowseData();
                }
                break;
            case "segment_length":
                // Confirms the dialog raised by onCustomDiameterRequired, taking the values
                // currently in the form.
                saveAndRecordSegment(segmentFragment.getSelectedDiameter(),
                        segmentFragment.getMaterial(),
                        segmentFragment.getSegmentLength());
                break;
            case "enable_location":
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case "calc_failed":
                openMenu();
                break;
            default:
                break;
        }
    }

    private void saveAndRecordSegment(DiameterModels.DiameterOption diameter, PipeMaterial material, Double pipeLength) {
        // Stores the diameter and material as defaults for the next prefill, then writes the
        // segment.
        PipeSettings.saveSelection(this, diameter.getDiameter(), material);
        saveSegment(diameter, material, pipeLength);
    }

    @Override
    public void onMixedModeRequested() {
        openGarlaZa(correlationId);
    }

    private Double getDefaultPipeDiameterMm() {
        return PipeSettings.getPipeDiameter(this).getDiameterMm();
    }

    /**
     * Unlike restartResultActivity, this passes firstOpen on to the next screen.
     */
    private void openGarlaZa(int corrId) {
        Intent intent = new Intent(getApplicationContext(), ESGarlaZaActivity.class);
        intent.putExtra("correlationId", corrId);
        if (correlationName != null)
            intent.putExtra("correlationName", correlationName);
        intent.putExtra("firstOpen", firstOpen);
        startActivity(intent);
        finish();
    }


    @Override
    public void onCustomDiameterRequired() {
        showMessage("segment_length");
    }

    @Override
    public void onQualityReported(CalculationResult pipeStatus, int reportedQualityPercentage) {
        // Adopts the calculator's selected correlation id when it is present, then relaunches so
        // the screen rebuilds from the recalculated data.
        Integer correlationID= resultLoader.getSelectedCorrelation().getId();
        if(correlationID!=null){
            correlationId=correlationID;
        }
        restartResultActivity();
    }

    @Override
    public void onPipeTypeSelected(CalculationResult type) {
        // Single opens the form and mixed opens the route screen; any other type is ignored.
        if (type == CalculationResult.SINGLE_PIPE) {
            showSegmentFragment();
        } else if (type == CalculationResult.MIXED_PIPE) {
            openGarlaZa(correlationId);
        }
    }

    @Override
    public void onPipeDataSaved(DiameterModels.DiameterOption diameter, PipeMaterial material, Double pipeLength) {
        saveAndRecordSegment(diameter, material, pipeLength);
    }

    @Override
    protected void onDestroy() {
        // Releases the calculator and detaches the editor listener before the superclass teardown,
        // then drops both references.
        resultLoader.release();
        presenter.detachListener();
        resultLoader = null;
        presenter = null;
        super.onDestroy();
    }
}
