/*
 * Runs a listening screen that shows a map, sound bars, a GPS fragment and a status line, either
 * for live measurement through a connected device or for replaying the stored measurement of an
 * existing event. onCreate reads the intent, then picks ConnectionController when no event id was
 * given and SoundReplayController otherwise. The fragment, dialog and map callbacks implemented by
 * the activity mostly forward to that controller. The activity and both controllers share eventId,
 * measurementId, correlationId and correlationSet, which maps sound bar ids to measurement ids.
 * Fragments exist only after showMapAndFragments runs, so the status helpers check for a null
 * status fragment.
 */
package eu.alvavan.common.android.ui.listening;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.leak.calc.LeakCalculator;
import app.core.ProjectState;
import app.audio.SoundReplayer;
import app.galnezo.CommUtils;
import app.galnezo.GalnezoClient;
import app.galnezo.ConnectionListener;
import app.galnezo.ResultCode;
import app.client.common.mobile.core.gps.GpsStatus;
import app.map.gesture.listener.LayerListener;
import app.map.overlay2.MarkerOverlay;
import app.symbols.DrawableSymbol;
import app.symbols.EventSymbol;
import app.mapsupport.AddressLookup;
import app.mapsupport.GeoUtil;
import app.mapsupport.MapFileUtil;
import app.mapsupport.OverlayType;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.ui.base.BaseActivity;
import app.correlation.logic.CorrelationDetails;
import app.correlation.logic.CorrelationRepository;
import app.dialogs.UserInteractionDialog;
import app.ui.map.GpsFragment;
import app.ui.map.MapFragment;
import app.garlaza.CalculationResult;
import app.pipe.segment.PipeRouteEditor;
import app.fragments.TextFragment;
import app.ui.timer.CountdownTimer;
import app.ui.timer.TimerListener;
import melbetix.pipe.PipeNode2;
import melbetix.status.EventStatus;
import geo.model.GeoPoint;
import app.deployment.Named;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.signal.Measurement2;
import app.measurement.deployment.Deployment;
import app.dravevo.LinkEvent;
import app.dravevo.LinkState;
import app.schedule.source.GridSource;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.Event;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.ui.listening.session.DutyCycleController;
import eu.alvavan.common.android.ui.listening.session.ListeningDataStore;
import eu.alvavan.common.android.ui.listening.session.SoundBarMeasMapping;
import eu.alvavan.common.android.ui.listening.soundbars.ButtonFragment;
import eu.alvavan.common.android.ui.listening.soundbars.EventDialog;
import eu.alvavan.common.android.ui.listening.soundbars.FilterPickerFragment;
import eu.alvavan.common.android.ui.listening.soundbars.MeasurementFragment;
import eu.alvavan.common.android.ui.listening.soundbars.SoundBarFragment;
import eu.alvavan.common.android.ui.util.PrefsHelper;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

import java.util.Date;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;

/**
 * Listening screen with map, sound bars and event editing.
 */
public class ListeningActivity extends BaseActivity implements
        SoundBarFragment.SoundBarListener, MeasurementFragment.MeasurementListener,
        UserInteractionDialog.ButtonListener, MapFragment.MapListener, GpsFragment.GpsListener,
        LayerListener,
        FilterPickerFragment.FilterListener, EventDialog.EventDialogListener, ButtonFragment.ButtonListener {

    /**
     * Intent extra key for the event id. If it is present, readIntentExtras sets eventId and
     * onCreate chooses replay mode.
     */
    public static String EVENT_ID_KEY = "eventId";
    /**
     * Intent extra key for a correlation id. If it is present, pipes are searched around that
     * correlation's coordinate instead of across the current area.
     */
    public static String CORRELATION_ID_KEY = "correlationId";
    /**
     * The event being shown. Null selects live mode in onCreate. onSaved sets it when an event is
     * created, and onBackPressed clears it once fragments are shown.
     */
    private Integer eventId;
    /**
     * Created in showMapAndFragments. The controllers call setProgressStage and setMode on it, so
     * those paths expect the fragments to exist already.
     */
    protected MeasurementFragment tutorialFragment;
    private MapFragment mapController;
    private GpsFragment gpsFragment;
    private SoundBarFragment soundBar;
    protected TextFragment statusFragment;
    protected ButtonFragment listeningHelper;
    protected FilterPickerFragment tutorialHelper;
    private org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(getClass());
    /**
     * Fully qualified class name taken from the "previousActivity" extra. returnToPreviousActivity
     * loads it with Class.forName.
     */
    private String previousActivityName;
    private EventDialog eventDialog;
    /**
     * Created by showCreateDialog only when an internet connection exists. onDestroy clears its
     * context and drops it.
     */
    private AddressLookup addressLookup;

    /**
     * Created in initControllers. It loads, creates, moves and deletes measurements for both
     * controllers.
     */
    private ListeningDataStore measurementMapper;

    /**
     * Maps sound bar ids to measurement ids and tracks which measurement ids are excluded. It is
     * built during construction, so it is usable before onCreate.
     */
    private SoundBarMeasMapping correlationSet = new SoundBarMeasMapping();
    private CorrelationRepository pipeProvider;
    /**
     * Stays null unless readIntentExtras finds pipes. refreshMap checks for null or empty before
     * calling drawPipes.
     */
    private List<Integer> pipeIds;
    /**
     * In live mode it holds the bar id returned by soundBar.addNextBar in onStarted, and
     * onRepeaterSelected uses it as the bar to map.
     */
    private Integer correlationId;
    /**
     * The currently selected measurement. selectMeasurement and onRepeaterSelected set it,
     * onStartRequested clears it, and showCreateDialog refuses to run while it is null.
     */
    private Integer measurementId;
    /**
     * Chosen once in onCreate. Almost every callback of the activity is forwarded to it.
     */
    private ListeningController listeningController;

    /**
     * Support fragment manager used by showMapAndFragments to build its transaction.
     */
    protected FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Set by showMapAndFragments. onBackPressed and onDestroy check it before cancelling
     * listening, so cancellation only happens after fragments were shown.
     */
    private boolean fragmentsShown = false;


    /**
     * For each pipe whose status is not NO_PIPE, reloads its route and draws one segment per pair
     * of neighbouring nodes, one marker per node, and a leak marker when a correlation coordinate
     * exists. For example, 3 nodes give 2 segments and 3 node markers. refreshMap calls it after
     * clearing the layers.
     */
    private void drawPipes() {
        for (Integer pipeId : pipeIds) {
            PipeRouteEditor pipeCalculator = new PipeRouteEditor(pipeId, this);
            if (new CorrelationDetails(pipeId).getPipeStatus() != CalculationResult.NO_PIPE) {
                pipeCalculator.reload();
                List<PipeNode2> nodes = pipeCalculator.getNodes();
                int i = 0;
                // The bound size()-1 keeps i+1 inside the list. With 0 or 1 nodes the loop does
                // not run, so no segment is drawn.
                for (i = 0; i < nodes.size() - 1; i++) {
                    LatLong p0 = new LatLong(nodes.get(i).getLat(), nodes.get(i).getLon());
                    LatLong p1 = new LatLong(nodes.get(i + 1).getLat(), nodes.get(i + 1).getLon());
                    mapController.getPositionObserver().addPipe(p0, p1, false);
                }
                for (i = 0; i < nodes.size(); i++) {
                    mapController.getPositionObserver().addOverlay(OverlayType.PIPE_NODE, new LatLong(nodes.get(i).getLat(), nodes.get(i).getLon()));
                }
                LatLong c = pipeCalculator.getCorrelationCoord();
                if (c != null) {
                    mapController.getPositionObserver().addOverlay(OverlayType.LEAK, c);
                }
            }
        }

    }

    /**
     * Builds a marker layer at the stored event's coordinate, tagged with its id and status, and
     * registers the activity so marker changes reach onLayerChanged. The event must exist, because
     * d is used without a check. The layer is returned unadded, so the caller either adds it or
     * stages it.
     */
    private Layer addEventLayer(int eventId) {
        Deployment d = ProjectState.getInstance().getDateStore().getEventById(eventId);
        MarkerOverlay mo = (MarkerOverlay) mapController.getPositionObserver().createShapeLayer(GeoUtil.toLatLong(d.getCoord()), d.getId(), d.getStatus());
        mo.setListener(this);
        return mo;
    }

    /**
     * Asks correlationSet for measurement ids that are not excluded and deletes them from the
     * store. onSaved's CREATE branch excludes the measurement attached to a new event, which keeps
     * it out of this deletion.
     */
    private void uploadMeasurements() {
        List<Integer> toDelete = correlationSet.getUnexcludedMeasIds();
        if (!toDelete.isEmpty()) {
            measurementMapper.deleteUnsavedMeasurements(toDelete);
        }

    }

    /**
     * Empty hook that onCancelled calls. Subclasses may override it.
     */
    protected void onDeviceConnected() {

    }

    /**
     * Replay mode for an existing event: each selected stored measurement is played by a
     * SoundReplayer on its own thread. The replaying flag records whether a stop still has to be
     * sent. ConnectionController also keeps an instance so it can replay measurements it has
     * recorded.
     */
    private class SoundReplayController implements ListeningController, SoundReplayer.ReplayCallback {

        private SoundReplayer replayer;
        private boolean replaying = false;

        boolean isReplaying() {
            return replaying;
        }


        @Override
        public void onPauseListening() {
            checkSoundBar(eventId);
        }

        @Override
        public void onNameChanged(String text) {
            returnToPreviousActivity();
        }

        @Override
        public void onCreate() {
            if (eventId != null && ProjectState.getInstance().getDateStore().getEventById(eventId) != null) {
                showMapAndFragments(false);
            }
        }

        @Override
        public void onEditRequested() {
            tutorialFragment.setMode(EditMode.EDIT, null);
        }

        @Override
        public void onMapTapped(int screenX, int screenY) {

        }

        @Override
        public void onMeasurementSelected(int barId) {
            Measurement2 measurement = measurementMapper.loadMeasurement(eventId);
            if (measurement != null) {
                correlationSet.mapBarToMeas(barId, measurement.getId());
                showSoundBar(barId);
            }
        }

        @Override
        public void onCorrelationSelected(Integer correlationId) {
            onListeningStopped();
            if (correlationId != null) {
                selectMeasurement(correlationId);
            }
        }

        @Override
        public void onComment(String text) {
        }

        @Override
        public void onStartMeasurement() {
        }

        @Override
        public void onListeningCancelled() {
            if (replaying) {
                replaying = false;
                stopReplay();
            }
        }

        @Override
        public void onListeningStopped() {
            if (replaying) {
                this.replaying = false;
                stopReplay();
                tutorialFragment.setProgressStage(3);
            }
        }

        @Override
        public void onDistanceChanged(int distance) {
        }

        @Override
        public void startListening() {
            replayMeasurement(ListeningActivity.this.eventId);
        }

        private void replayMeasurement(int eventId) {
            Measurement2 m = measurementMapper.loadMeasurement(eventId);
            if (m != null) {
                selectMeasurement(m.getId());
            } else {
                logger.warn("Measurement not mapped to the event id " + eventId);
            }
        }

        /**
         * Stores the measurement id activity-wide, for the create dialog and bar height storage.
         * The replaying flag is set before the thread starts, so a stop that arrives during
         * startup still calls stopReplay. The bar is highlighted only if one is mapped to this
         * measurement.
         */
        private void selectMeasurement(int measurementId) {
            ListeningActivity.this.measurementId = measurementId;
            this.replaying = true;
            startReplay(measurementId);
            showStatusResource(StringIds.MEASURING);
            Integer barId = correlationSet.getBarIdForMeasId(measurementId);
            if (barId != null) {
                showSoundBar(barId);
            }

        }

        /**
         * SoundReplayer callback. Both onStart and onStop post their fragment updates through
         * runOnUiThread, whichever thread reports them.
         */
        @Override
        public void onStart() {
            ListeningActivity.this.runOnUiThread(() -> onReplayStarted());
        }

        @Override
        public void onStop() {
            ListeningActivity.this.runOnUiThread(() -> onReplayStopped());
        }

        /**
         * Replaces the replayer reference each time. Any earlier replayer is stopped only if the
         * caller called stopReplay before, as onCorrelationSelected does through
         * onListeningStopped.
         */
        void startReplay(int measurementId) {
            replayer = new SoundReplayer(measurementId, this, true);
            Thread t = new Thread(replayer);
            t.setName("Thread: SoundReplay ");
            t.start();
            showStatusResource(StringIds.MEASURING);
        }

        /**
         * Does nothing if no replay was ever started.
         */
        void stopReplay() {
            if (replayer != null) {
                replayer.stop();
            }
        }

        /**
         * Progress stage 1 is set when replay starts, and onReplayStopped sets 3 and empties the
         * status line.
         */
        private void onReplayStarted() {
            tutorialFragment.setProgressStage(1);
            showStatusResource(StringIds.MEASURING);
        }

        private void onReplayStopped() {
            tutorialFragment.setProgressStage(3);
            showStatusText("");
        }

        @Override
        public void onMeasurementSaved(int eventId, GeoPoint previousCoord, GeoPoint newCoord) {
            Deployment d = ProjectState.getInstance().getDateStore().getEventById(eventId);
            Layer oldLayer = mapController.getPositionObserver().findLayerAt(GeoUtil.toLatLong(previousCoord));
            if (d != null && oldLayer instanceof MarkerOverlay) {
                MarkerOverlay mo = (MarkerOverlay) oldLayer;
                ((EventSymbol) mo.getItem()).updateEvent(MapFileUtil.getTypeColor(MapFileUtil.toOverlayType(d.getStatus())), newCoord);
                mo.refresh();
            }
            tutorialFragment.setMode(EditMode.EDIT, null);
            showStatusResource(StringIds.SAVED);

        }

        void showSoundBar(int barId) {
            // Reloads the measurement from the database before reading it, so the bar height uses
            // stored values. The bar is highlighted even when no measurement is found, and its
            // height is set only when one is.
            Integer measurementId = correlationSet.getMeasIdForBar(barId);
            Measurement2<Date, Date> ms = (Measurement2) ProjectState.getInstance().getSoundStore().getMeasurementById(measurementId);
            ProjectState.getDatabase().getDb().getMeasurementDao().refresh((Measurement) ms);
            soundBar.highlightBar(barId);
            if (ms != null) {
                soundBar.updateBarHeight((int) ms.getSoundSignal().getMinAmpLvl());
            }
        }

        void checkSoundBar(int eventId) {
            // Adds a bar only when the event's measurement exists and is not yet mapped to a bar.
            // Otherwise it logs a warning.
            Measurement2 to = measurementMapper.loadMeasurement(eventId);
            if (to != null) {
                if (correlationSet.getBarIdForMeasId(to.getId()) == null) {
                    soundBar.addNextBar();
                }
            } else {
                logger.warn("Sound bar not created, as the measurement not mapped to the event id " + eventId);
            }
        }
    }

    /**
     * Live mode: a DutyCycleController runs the device service and reports back through the
     * ConnectionListener callbacks below. A CountdownTimer limits a test run, and a nested
     * SoundReplayController replays measurements when a bar or marker is chosen. distance holds
     * the last value from the filter picker.
     */
    private class ConnectionController implements ListeningController, TimerListener, ConnectionListener {

        private Context context;
        private int distance;
        private DutyCycleController bluetoothHelper;
        private CountdownTimer tutorial;
        private SoundReplayController replayController = new SoundReplayController();

        /**
         * Registers itself as the helper's listener, so onResult, onStarted, onMeasurement and the
         * other ConnectionListener callbacks arrive here.
         */
        ConnectionController(Context context) {
            this.context = context;
            bluetoothHelper = new DutyCycleController(context);
            bluetoothHelper.setListener(this);
            tutorial = new CountdownTimer();
        }

        @Override
        public void onEditRequested() {
            bluetoothHelper.ensureStarted();
        }

        @Override
        public void onMapTapped(int screenX, int screenY) {
            LatLong coord = mapController.fromScreenPixels(screenX, screenY);
            measurementMapper.saveSensorPosition(coord, distance);
        }

        @Override
        public void onMeasurementSelected(int barId) {

        }

        @Override
        public void onDistanceChanged(int distance) {
            this.distance = distance;
            String distanceText = distanceText(context, distance);
            ListeningActivity.this.showStatusText(distanceText);
        }


        /**
         * Reads a double preference keyed by distance. NaN, meaning no usable value, gives an
         * empty string. Otherwise the near-distance text is returned only when computeListenings
         * is below 1000, so 999 shows the text and 1000 shows nothing.
         */
        private String distanceText(Context context, int distance) {
            double dist = PrefsHelper.getDoublePref(context, distance);
            String result = "";
            if (!Double.isNaN(dist)) {
                LeakCalculator calculator = new LeakCalculator();
                if (calculator.computeListenings(dist, distance) < 1000) {
                    result = context.getResources().getString(StringIds.DISTANCE_NEAR);
                }
            }
            return result;
        }


        @Override
        public void onCorrelationSelected(Integer correlationId) {
            if (bluetoothHelper.getService().isReady()) {
                measurementMapper.storeBarHeight(ListeningActivity.this.measurementId, soundBar.getSelectedValue());
                bluetoothHelper.stopListening();

            }
            replayController.onListeningStopped();
            if (correlationId != null) {
                replayController.selectMeasurement(correlationId);
            }
        }

        @Override
        public void onStartMeasurement() {
            showMapAndFragments(true);
        }


        @Override
        public void onListeningCancelled() {
            uploadMeasurements();
            if (bluetoothHelper.getService().isReady()) {
                bluetoothHelper.stopListening();
            }
            bluetoothHelper.releaseService();
            stopTutorial();
            replayController.onListeningStopped();
        }

        @Override
        public void onListeningStopped() {
            if (bluetoothHelper.getService().isReady()) {
                bluetoothHelper.stopListening();
                if (measurementId != null) {
                    measurementMapper.storeBarHeight(measurementId, soundBar.getSelectedValue());
                }
            }
            stopTutorial();
            if (replayController.isReplaying()) {
                replayController.onListeningStopped();
            }
            tutorialFragment.setProgressStage(3);
        }

        @Override
        public void onPauseListening() {
        }

        @Override
        public void startListening() {
            startTimer();
            tutorialFragment.setProgressStage(2);
            if (!bluetoothHelper.startMeasurement(distance, PrefsHelper.getListeningFilter(ListeningActivity.this))) {
                Toast.makeText(ListeningActivity.this, StringIds.START_FAILED, Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onCreate() {
            onControllerCreated();
        }

        @Override
        public void onTestResult(int amplitude) {
            soundBar.updateAmplitude(amplitude);
            if (bluetoothHelper.getService().isReady()) {
                startIfIdle();
            }
        }

        /**
         * Each call adds this controller as a listener again. stopTutorial removes it.
         */
        private void startTimer() {
            tutorial.setTimer(30L, 1L);
            tutorial.addListener(this);
        }


        /**
         * Runs when the countdown finishes. It shows the ready text and then stops listening,
         * which also stores the bar height.
         */
        private void showReady() {
            showStatusResource(StringIds.TUTORIAL_READY);
            onListeningStopped();
        }

        private void startIfIdle() {
            if (!tutorial.isRunning()) {
                showStatusResource(StringIds.STARTING);
                tutorial.start();
            }
        }

        @Override
        public void onTick(String tick) {

        }

        @Override
        public void onStart(long tick) {

        }

        @Override
        public void onFinish() {
            ListeningActivity.this.runOnUiThread(() -> showReady());
        }

        /**
         * Only detaches this controller, so a later finish no longer calls showReady. The timer
         * itself is not stopped here.
         */
        private void stopTutorial() {
            tutorial.removeListener(this);
        }

        @Override
        public void onResult(ResultCode result, LinkEvent event) {
            GalnezoClient service = bluetoothHelper.getService();
            if (service != null) {
                if (event.getState() == LinkState.READY) {
                    showStatusResource(StringIds.READY);
                } else {
                    showStatusText(service.describeStatus(event));
                }
            }

            switch (event.getState()) {
                case CONNECTED:
                    showStatusResource(StringIds.READY);
                    break;
                case DISCONNECTED:
                    bluetoothHelper.stopListening();
                    tutorialFragment.setProgressStage(3);
                    break;
            }

        }

        @Override
        public void onSignalLevel(int barCount) {
            CommUtils.notifyStatus(this, barCount);
        }

        @Override
        public void onRepeaterSelected(int repeaterId) {
            measurementId = repeaterId;
            correlationSet.mapBarToMeas(correlationId, repeaterId);
            measurementMapper.storeBarHeight(measurementId, soundBar.getSelectedValue());
        }

        @Override
        public void onDataRate(int dataRate) {
            tutorialFragment.setProgressStage(1);
            if (bluetoothHelper.getService().isReady()) {
                showStatusText(getResources().getString(StringIds.CONNECTING) + " & " + getResources().getString(StringIds.MEASURING));
            }
        }

        @Override
        public void onStarted() {
            correlationId = soundBar.addNextBar();
            tutorialFragment.setProgressStage(0);
        }

        @Override
        public void onStatusText(String statusText) {
        }

        @Override
        public void onMeasurement(int measurementId, double bar) {
            PrefsHelper.setStringPref(context, Integer.toString(measurementId), Double.toString(bar));
        }

        @Override
        public void onStopped() {
            tutorialFragment.setProgressStage(3);
        }

        @Override
        public void onMeasurementSaved(int eventId, GeoPoint previousCoord, GeoPoint newCoord) {
            Layer layer = addEventLayer(eventId);
            mapController.getPositionObserver().addLayer(layer);
            tutorialFragment.setMode(EditMode.CREATE, null);
            showStatusResource(StringIds.POSITION_SAVED);
        }

        @Override
        public void onComment(String comment) {
            switch (comment) {
                case "error":
                    ListeningActivity.this.onBackPressed();
                    break;
            }
        }

        @Override
        public void onNameChanged(String text) {
            logger.info("Tutorial name :" + text);
            switch (text) {
                case "error":
                case "timer_expired":
                    ListeningActivity.this.onBackPressed();
                    break;
            }
        }

    }

    /**
     * Handles listening either live from the device or by replaying stored measurements.
     */
    interface ListeningController {
        void onPauseListening();

        void onComment(String text);

        void onNameChanged(String text);

        void onStartMeasurement();

        void onEditRequested();


        void onMapTapped(int screenX, int screenY);

        void onMeasurementSelected(int barId);

        /**
         * Implementations receive a measurement id here, not an event id, whatever the parameter
         * is called.
         */
        void onCorrelationSelected(Integer eventId);

        void onListeningStopped();

        void onListeningCancelled();

        void onCreate();

        void onDistanceChanged(int distance);

        void onMeasurementSaved(int eventId, GeoPoint previousCoord, GeoPoint newCoord);

        void startListening();
    }


    @Override
    public void onModeSelected(EditMode mode) {
        switch (mode) {
            case CREATE:
                showCreateDialog();
                break;
            case EDIT:
                showEditDialog();
                break;
            case MOVE:
                moveEvent();
                break;
        }
    }

    @Override
    public void recycleBars() {
        correlationSet.shiftBarIds();
    }

    @Override
    public void onFilterChosen(int filter) {
        listeningController.onDistanceChanged(filter);
    }

    @Override
    public void onSaved(EditMode mode, String name, EventStatus type, Named pipe) {
        showStatusResource(StringIds.SAVING);

        switch (mode) {
            case CREATE:
                GeoPoint location = GeoUtil.toGeoPoint(gpsFragment.getGpsController().getLastPosition());
                eventId = measurementMapper.createMeasurement(pipe.getId(), location, name, type,
                        measurementId);
                correlationSet.excludeMeasId(measurementId);
                break;

            case EDIT:
                measurementMapper.updateSoundSignal(eventId, name, type, pipe);
                break;

        }
        storeEventSelection(pipe);
        tutorialFragment.setMode(EditMode.MOVE, type);
    }

    protected void selectAddress(String name) {
        // A name that already exists only triggers a toast. Otherwise the named item is looked up
        // and added to the dialog.
        if (pipeProvider.containsName(name)) {
            Toast.makeText(this, StringIds.NAME_EXISTS, Toast.LENGTH_LONG).show();
        } else {
            Named namedItem = pipeProvider.findByName(name);
            eventDialog.addItem(namedItem);
        }
    }

    /**
     * Must run after tutorialFragment is created and before the transaction commits, since the
     * arguments are set on the fragment. The default comment from resources is replaced by the
     * event's comment when the event exists.
     */
    protected void initArguments() {
        Bundle arguments = new Bundle();
        String eventComment = this.getResources().getString(StringIds.DEFAULT_COMMENT);
        if (eventId != null) {
            Deployment d = ProjectState.getInstance().getDateStore().getEventById(eventId);
            if (d != null) {
                eventComment = d.getComment();
            }
        }
        arguments.putString("eventComment", eventComment);
        tutorialFragment.setArguments(arguments);
    }

    /**
     * Clears all layers first so markers are not doubled, draws the pipes, stages the event
     * marker, and then flushes so the staged layers appear together.
     */
    public void refreshMap() {
        mapController.getPositionObserver().clearLayers();
        if (pipeIds != null && !pipeIds.isEmpty()) {
            logger.info("adding pipe markers");
            drawPipes();
        }
        if (eventId != null) {
            logger.info("adding event marker");
            Layer marker = addEventLayer(eventId);
            mapController.getPositionObserver().stageLayer(marker);
        }
        mapController.getPositionObserver().flushLayers();
    }

    @Override
    public void onBarClicked(int barId) {
        Integer measurementId = correlationSet.getMeasIdForBar(barId);
        listeningController.onCorrelationSelected(measurementId);
    }

    @Override
    public void onMapReady() {
        refreshMap();
        mapController.zoomToFit();
    }

    @Override
    public void onMapTouch(MotionEvent event, MapView mapView) {
        if (gpsFragment.getGpsController().isTrackingEnabled()) {
            gpsFragment.getGpsController().disableTracking();
        }
    }

    @Override
    public void onBarsReady() {
        listeningController.onPauseListening();
    }

    /**
     * Requires a selected measurement that has no event yet. The dialog opens with the area
     * preselected and an empty comment. When a GPS position and an internet connection exist, an
     * address lookup runs on a background thread and fills the comment later. Without a position a
     * toast appears, but the dialog still opens.
     */
    private void showCreateDialog() {
        if (measurementId != null) {
            if (ProjectState.getInstance().getDateStore().findEventForMeasurement(measurementId) == null) {
                eventDialog = new EventDialog(ListeningActivity.this, EditMode.CREATE, pipeProvider.listNamed());
                eventDialog.setItemId(ProjectState.getInstance().getAreaId());
                eventDialog.setComment("");
                if (gpsFragment.getGpsController() != null && gpsFragment.getGpsController().getLastPosition() != null) {
                    GeoPoint geoPoint = GeoUtil.toGeoPoint(gpsFragment.getGpsController().getLastPosition());
                    if (CommonAndroidUtil.hasInternetConnection(ListeningActivity.this)) {
                        addressLookup = new AddressLookup(ListeningActivity.this);
                        new Thread(() -> lookupAddress(geoPoint)).start();
                    }
                } else {
                    Toast.makeText(ListeningActivity.this, StringIds.NO_GPS_LOCATION, Toast.LENGTH_LONG).show();
                }
                eventDialog.show();
            } else {
                showStatusResource(StringIds.EVENT_EXISTS);
            }
        } else {
            showStatusResource(StringIds.SELECT_EVENT);
        }
    }

    /**
     * The area is refreshed from the database before its id is read. The dialog is then prefilled
     * with the event's area, comment and status.
     */
    private void showEditDialog() {
        if (eventId != null) {
            Deployment d = ProjectState.getInstance().getDateStore().getEventById(eventId);
            if (d != null) {

                Area area = ((Event) d).getArea();
                ProjectState.getDatabase().getDb().getAreaDao().refresh(area);
                eventDialog = new EventDialog(ListeningActivity.this, EditMode.EDIT,
                        pipeProvider.listNamed());

                if (area != null) {
                    eventDialog.setItemId(area.getId());
                }
                eventDialog.setComment(d.getComment());
                eventDialog.setLeakType(d.getStatus());
                eventDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fragmentsShown) {
            clearListening();
            correlationSet.clear();
            pipeIds = null;
            eventId = null;
            fragmentsShown = false;
        }

        if (getFragmentManager().getBackStackEntryCount() != 0) {
            getFragmentManager().popBackStack();
        } else {
            returnToPreviousActivity();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (gpsFragment != null && gpsFragment.getGpsController() != null) {
            if (gpsFragment.getGpsController().isTrackingEnabled()) {
                if (mapController != null) {
                    mapController.animateToPosition(GeoUtil.fromLocation(location));
                }
            }
        }
    }


    @Override
    public void onCancelled() {
        onDeviceConnected();
    }

    @Override
    public void onPrimaryClick(String itemName) {
        super.onPrimaryClick(itemName);
        listeningController.onComment(itemName);
    }

    @Override
    public void onSecondaryClick(String comment) {
        super.onSecondaryClick(comment);
        listeningController.onNameChanged(comment);
    }

    @Override
    public void onGpsStatusChanged(GpsStatus gpsStatus) {
        if (gpsFragment != null && gpsFragment.getGpsController() != null) {
            if (mapController != null) {
                if (gpsStatus == GpsStatus.TRACKING_ENABLED) {
                    mapController.animateToPosition(gpsFragment.getGpsController().getLastPosition());
                }
                updateGpsLayer(gpsStatus);
            }
        }
    }

    @Override
    public void onButtonClicked() {
        listeningController.onStartMeasurement();
    }

    @Override
    public void onViewReady() {
        listeningController.onEditRequested();
    }

    @Override
    public void onLocationCaptured(int screenX, int screenY) {
        listeningController.onMapTapped(screenX, screenY);
    }

    @Override
    public void onBarLaidOut(int barId) {
        listeningController.onMeasurementSelected(barId);
    }

    /**
     * The GPS controller's own status must be AVAILABLE with a known position, and the status
     * passed in decides between adding the marker and removing it. In every other case GPS markers
     * are removed.
     */
    private void updateGpsLayer(GpsStatus gpsStatus) {
        //show only when tracking is disabled.
        if (gpsFragment.getGpsController() != null
                && gpsFragment.getGpsController().getStatus() == GpsStatus.AVAILABLE
                && gpsFragment.getGpsController().getLastPosition() != null) {
            if (gpsStatus == GpsStatus.TRACKING_DISABLED) {
                Layer l = mapController.getPositionObserver().createDefaultOverlay(
                        OverlayType.GPSPOSITION, gpsFragment.getGpsController().getLastPosition());
                mapController.getPositionObserver().addLayer(l);
            } else {
                mapController.getPositionObserver().removeLayersOfType(
                        OverlayType.GPSPOSITION);
            }
        } else {
            mapController.getPositionObserver().removeLayersOfType(
                    OverlayType.GPSPOSITION);
        }
    }

    /**
     * The new position is the map coordinate under the measurement fragment's centre pixel. It is
     * written first, and then the controller is told the old and new points so it can update the
     * map.
     */
    private void moveEvent() {
        Deployment d = ProjectState.getInstance().getDateStore().getEventById(eventId);
        if (d != null) {
            GeoPoint oldPoint = d.getCoord();
            GeoPoint screenPoint = GeoUtil.toGeoPoint(mapController.fromScreenPixels(tutorialFragment.getCenterX(), tutorialFragment.getCenterY()));
            measurementMapper.setMeasurementLocation(d.getId(), screenPoint);
            listeningController.onMeasurementSaved(d.getId(), oldPoint, screenPoint);

        }
    }

    /**
     * Needs pipeProvider, so onCreate runs initControllers first. With a correlation extra, pipes
     * are searched around its coordinate in its area from its start time, and the local
     * correlationId shadows the field, which stays unchanged. Otherwise, with an event id, the
     * current area is searched from the event's creation date, or from now if the event is
     * missing. With neither extra, pipeIds stays null.
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra(EVENT_ID_KEY)) {
            eventId = getIntent().getIntExtra(EVENT_ID_KEY, -1);
        }
        if (getIntent().hasExtra(CORRELATION_ID_KEY)) {
            int correlationId = getIntent().getIntExtra(CORRELATION_ID_KEY, -1);
            GridSource store = ProjectState.getInstance().getMeasurementStore();
            Correlation c = (Correlation) store.getCorrelationById(correlationId);
            if (c != null) {
                pipeIds = pipeProvider.findCorrelationIds(c.getCoord(), store.getAreaForCorrelation(correlationId).getId(), 200, c.getMeasStartTime());
            }
        } else {
            if (eventId != null) {
                Deployment d = ProjectState.getInstance().getDateStore().getEventById(eventId);
                if (d == null) {
                    pipeIds = pipeProvider.findCorrelationIds(null, ProjectState.getInstance().getAreaId(), 200, new Date());
                } else {
                    pipeIds = pipeProvider.findCorrelationIds(null, ProjectState.getInstance().getAreaId(), 200, d.getCreated());
                }
            }
        }
    }

    /**
     * Both objects must exist before readIntentExtras and the controllers use them.
     */
    private void initControllers() {
        pipeProvider = new CorrelationRepository();
        measurementMapper = new ListeningDataStore();
    }


    /**
     * Empty hook called by ConnectionController.onCreate. In live mode, fragments appear only
     * after onStartMeasurement.
     */
    protected void onControllerCreated() {
    }

    /**
     * Runs on the UI thread, posted by lookupAddress.
     */
    private void applyAddressComment(Address address) {
        logger.info("updating comment from address");
        eventDialog.setComment(formatAddress(address));
    }

    /**
     * Runs on the background thread started by showCreateDialog, so the blocking lookup stays off
     * the UI thread.
     */
    private void lookupAddress(GeoPoint geoPoint) {
        Address address = addressLookup.lookupAddress(geoPoint);
        runOnUiThread(() -> applyAddressComment(address));

    }

    /**
     * Formats address details string.
     */
    private String formatAddress(Address address) {
        if (address != null) {
            logger.info("onAddressFound");

            String thoroughfare = null;
            String locality = null;
            if (address.getThoroughfare() != null) {
                thoroughfare = address.getThoroughfare();
            } else {
                if (address.getFeatureName() != null) {
                    thoroughfare = address.getFeatureName();
                } else {
                    if (address.getAddressLine(0) != null) {
                        thoroughfare = address.getAddressLine(0);
                    }
                }
            }
            if (address.getLocality() != null) {
                locality = address.getLocality();
            }
            if (locality != null) {
                thoroughfare = thoroughfare == null ? locality : thoroughfare + ", " + locality;
            }
            return thoroughfare;

        }
        return "";
    }

    /**
     * Restarts the stored previous activity with CLEAR_TOP, passes all current extras on, and
     * finishes this one. If the class cannot be loaded, the error is logged and the activity stays
     * open.
     */
    private void returnToPreviousActivity() {
        try {
            Class previousActivity = Class.forName(previousActivityName);
            Intent activityIntent = new Intent(getApplicationContext(), previousActivity);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.putExtras(getIntent());
            startActivity(activityIntent);
            finish();
        } catch (ClassNotFoundException e) {
            logger.error("Cannot load previous activity " + previousActivityName);
        }
    }

    /**
     * Shows the map layer and listening fragments.
     */
    private void showMapAndFragments(boolean backstack) {
        FragmentTransaction fm = fragmentManager.beginTransaction();
        mapController = new MapFragment();
        if (eventId != null) {
            Deployment d = ProjectState.getInstance().getDateStore().getEventById(eventId);
            if (d != null) {
                mapController = MapFragment.newInstance(d.getLatitude(), d.getLongitude(), (byte) 19);
            }
        }
        tutorialFragment = new MeasurementFragment();
        gpsFragment = new GpsFragment().setTrackingEnabled(eventId == null);
        soundBar = new SoundBarFragment();
        statusFragment = new TextFragment();
        initArguments();
        fm.replace(ViewIds.MAP_CONTAINER, mapController);
        fm.add(ViewIds.MAP_CONTAINER, tutorialFragment);
        fm.add(ViewIds.MAP_CONTAINER, gpsFragment);
        fm.replace(ViewIds.SOUND_BAR_CONTAINER, soundBar);
        fm.replace(ViewIds.STATUS_CONTAINER, statusFragment);
        if (backstack) {
            fm.addToBackStack(null);
        }
        fragmentsShown = true;
        fm.commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.LISTENING);
        initControllers();
        readIntentExtras();
        if (getIntent().hasExtra("previousActivity")) {
            previousActivityName = getIntent().getStringExtra("previousActivity");
        }

        if (eventId == null) {
            listeningController = new ConnectionController(this);
        } else {
            listeningController = new SoundReplayController();
        }
        listeningController.onCreate();
        // Keeps the display on for the whole listening session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void onDestroy() {
        if (addressLookup != null) {
            addressLookup.clearContext();
            addressLookup = null;
        }
        if (fragmentsShown) {
            clearListening();
            fragmentsShown = false;
        }
        super.onDestroy();
    }

    /**
     * Reads the selected correlation before setting the area from the pipe's name, then selects
     * that same correlation again afterwards.
     */
    private void storeEventSelection(Named pipe) {
        SignalPairCorrelation correlation = ProjectState.getInstance().getSelectedCorrelation();
        ProjectState.getInstance().setArea(pipe.getName());
        ProjectState.getInstance().selectCorrelation(correlation);
    }

    /**
     * Both status helpers do nothing until showMapAndFragments has created the status fragment.
     */
    private void showStatusResource(int statusId) {
        if (statusFragment != null) {
            statusFragment.setStatus(getResources().getString(statusId));
        }
    }


    private void showStatusText(String text) {
        if (statusFragment != null) {
            statusFragment.setStatus(text);
        }
    }

    @Override
    public void onStopRequested() {
        listeningController.onListeningStopped();
        showStatusText("");
    }

    /**
     * Cancels through the controller, which in live mode also deletes unexcluded measurements and
     * releases the device service.
     */
    private void clearListening() {
        listeningController.onListeningCancelled();
        showStatusText("");
    }

    @Override
    public void onLayerChanged(Layer layer) {
        if (layer instanceof MarkerOverlay) {
            MarkerOverlay mo = (MarkerOverlay) layer;
            DrawableSymbol symbol = mo.getItem();
            if (symbol instanceof EventSymbol) {
                EventSymbol es = (EventSymbol) symbol;
                Measurement2 measurement = measurementMapper.loadMeasurement(es.getEventId());
                if (measurement != null) {
                    listeningController.onCorrelationSelected(measurement.getId());
                }
            }
        }
    }

    @Override
    public void onStartRequested() {
        measurementId = null;
        listeningController.onListeningStopped();
        showStatusResource(StringIds.READY);
        listeningController.startListening();

    }
}
