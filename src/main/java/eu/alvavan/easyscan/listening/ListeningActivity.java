/*
 * Runs a listening screen in one of two modes chosen from the launching intent: EventMode when an
 * eventId extra is present, and LiveMode otherwise. Both implement the nested ListeningMode
 * interface. The activity's sensor, GPS, map, dialog, sound bar and fragment callbacks mostly
 * delegate to the current mode, which swaps fragments, drives the measurement timer and playback,
 * and sets the status text. onCreate picks the mode and searches for pipe ids, then enters the
 * mode only when a map is selected. Shared fields such as eventId, measurementId, soundPlaying and
 * waitingForLocation carry state between the callbacks and the mode objects, and mapView is set
 * only once showMapFragment has run.
 */
package eu.alvavan.easyscan.listening;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import eu.alvavan.common.android.map.gps.GpsStatus;
import eu.alvavan.common.android.map.gps.GpsTracker;
import eu.alvavan.common.android.map.gps.GpsTracker.GpsListener;
import eu.alvavan.common.android.map.layer.listener.MapTouchListener;
import eu.alvavan.common.android.map.layer.overlay.MarkerLayer;
import eu.alvavan.common.android.map.marker.EventMarker;
import eu.alvavan.common.android.map.marker.Marker;
import app.mapsupport.GeoUtil;
import eu.alvavan.common.android.map.util.MapLayerType;
import eu.alvavan.common.android.map.util.MarkerStatus;
import eu.alvavan.common.android.map.util.ReverseGeocoder;
import eu.alvavan.common.android.io.sensor.SensorConnection;
import eu.alvavan.common.android.io.sensor.SensorInfo;
import eu.alvavan.common.android.io.sensor.SensorListener;
import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Event;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.ui.base.BaseActivity;
import eu.alvavan.common.android.ui.tutorial.TutorialDialog.TutorialListener;
import eu.alvavan.common.android.ui.status.StatusView;
import eu.alvavan.common.android.ui.map.fragment.MapFragment;
import eu.alvavan.common.android.ui.map.fragment.MapFragment.MapFragmentListener;
import eu.alvavan.common.android.ui.pipe.PipeStatus;
import eu.alvavan.common.android.ui.pipe.profile.PipeProfile;
import eu.alvavan.common.android.ui.timer.MeasurementTimer;
import eu.alvavan.common.android.ui.timer.TimerListener;
import eu.alvavan.common.android.ui.correlation.finder.PipeFinder;
import eu.alvavan.common.android.util.permission.PermissionUtils;
import eu.alvavan.common.android.model.app.AppModel;
import eu.alvavan.common.geo.model.Coordinate;
import eu.alvavan.common.domain.pipe.GeoPoint;
import eu.alvavan.common.domain.event.EventStatus;
import eu.alvavan.common.data.sensor.SensorState;
import eu.alvavan.common.data.sensor.SensorStateType;
import eu.alvavan.common.data.record.AreaRecord;
import eu.alvavan.common.data.record.event.EventRecord;
import eu.alvavan.common.data.record.acoustic.noise.correlation.CorrelationRecord;
import eu.alvavan.common.data.record.acoustic.noise.measurement.MeasurementRecord;
import eu.alvavan.common.data.repository.correlation.CorrelationRepository;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.correlation.dialog.ConfirmationDialog;
import eu.alvavan.easyscan.correlation.dialog.ConfirmationDialog.ConfirmationListener;
import eu.alvavan.easyscan.listening.control.ListeningController;
import eu.alvavan.easyscan.listening.control.ListeningRepository;
import eu.alvavan.easyscan.listening.view.ControlsFragment;
import eu.alvavan.easyscan.listening.view.EventDialog;
import eu.alvavan.easyscan.listening.view.ListeningFragment;
import eu.alvavan.easyscan.listening.view.MeasurementsFragment;
import eu.alvavan.easyscan.listening.view.SoundBarView;
import eu.alvavan.easyscan.result.PipeCheck;
import eu.alvavan.easyscan.settings.SettingsActivity;
import eu.alvavan.easyscan.setup.MenuActivity;
import eu.alvavan.easyscan.utils.AppUtils;

import java.util.Date;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This activity covers the area of listening near a desired position
 */
public class ListeningActivity extends BaseActivity implements GpsListener, MapTouchListener, SensorListener, TutorialListener,MapFragmentListener, ConfirmationListener,
		MeasurementsFragment.Listener, ControlsFragment.Listener, ListeningFragment.Listener, EventDialog.Listener,SoundBarView.Listener {
	/**
	 * Controller to handle measurements storage and radio communication
	 */
	private ListeningController listeningController;
	
	/**
	 * Repository to handle selected measurement number and amplitude
	 */ 
	private ListeningRepository listeningRepository;
	
	/**
	 * Find pipes and areas
	 */
	private PipeFinder pipeFinder;
	
	/**
	 * The app main map showing pipes
	 */
	private MapFragment mapView;
	
	/**
	 * The top fragment showing the measurement id
	 */
	private MeasurementsFragment measurementsFragment = new MeasurementsFragment();
	
	/**
	 * The bottom fragment shown while listening live
	 */
	private ControlsFragment controlsFragment = new ControlsFragment();
	
	/**
	 * Shown above the map with the event comment and the listening state
	 */
	private ListeningFragment listeningFragment = new ListeningFragment();
	
	/**
	 * Current user tracking location on GPS
	 */
	private GpsTracker gpsTracker;
	
	/**
	 * Notify user when actions or events occur
	 */
	private StatusView statusView;
	
	/**
	 * Pipe area selector and event status
	 */
	private EventDialog eventDialog;
	
	/**
	 * The pipe ids found around the listening position
	 */
	private List<Integer> pipeIds;
	
	/**
	 * Shows recorded audio levels
	 */
	private SoundBarView soundBar;
	
	/**
	 * The currently selected position
	 */
	private int selectedPosition;
	
	/**
	 * Currently selected event id
	 */
	private Integer eventId;
	
	/**
	 * Currently selected measurement id
	 */
	private Integer measurementId;
	
	/**
	 * Index of the current bar on the sound bar
	 */
	private Integer soundBarIndex;
	
	/**
	 * Resolves coordinates into an address
	 */
	private ReverseGeocoder geocoder;
	
	/**
	 * Fragment manager which handles UI fragments for this activity
	 */
	private FragmentManager fragmentManager = getFragmentManager();
	
	/**
	 * The current listening mode
	 */
	private ListeningMode mode;
	
	/**
	 * For navigation on back pressed
	 */
	private String previousActivityName;
	
	/**
	 * Drives a live listening run. LiveMode configures it with 30 and 1 and registers itself as
	 * listener on resume, starts it from showLive, and stops it and removes the listener in
	 * stopLive.
	 */
	private MeasurementTimer measurementTimer;
	
	/**
	 * Set by initMap when the map is shown without a GPS position. The next AVAILABLE status swaps
	 * the tutorial, and a return from the location settings screen with request code 0 restarts
	 * GPS; either only happens while this flag is set.
	 */
	private boolean waitingForLocation = false;
	/**
	 * True while an event measurement is being played back. EventMode.startPlayback sets it, and
	 * EventMode.pause and stop clear it, calling stopPlayback only when it was set. EventMode has
	 * no fields of its own, so a freshly created EventMode can stop playback started through
	 * another instance.
	 */
	private boolean soundPlaying = false;
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening);
        
        // The controller, finder, repository and timer are created before the mode, because both
        // modes and the pipe search below use them.
        listeningController = new ListeningController(this);
        pipeFinder = new PipeFinder();
        listeningRepository = new ListeningRepository();
        measurementTimer = new MeasurementTimer();
        // previousActivity holds a class name that navigateToPreviousActivity later loads with
        // Class.forName.
        if(getIntent().hasExtra("previousActivity")){
        	previousActivityName = getIntent().getStringExtra("previousActivity");
        }
        EventRecord event = null;
        // An eventId extra selects EventMode and loads the event so its creation date can feed the
        // pipe search. Otherwise LiveMode is used, and its constructor creates and starts the GPS
        // tracker, so gpsTracker stays null in EventMode.
        if(getIntent().hasExtra("eventId")){
        	eventId = getIntent().getIntExtra("eventId",-1);
        	event = AppModel.getInstance().events().findById(eventId);
			mode = new EventMode();
			
        }else{
			mode = new LiveMode();
        }
        
        // Pipe ids come from one of three searches, each passing 200. One search is around a
        // correlation's coordinate, with its measurement id and measurement date. Otherwise there
        // is no coordinate and the search covers the current area, using the event's creation date
        // or, when no event was loaded, the current time.
        if(getIntent().hasExtra("correlationId")){
    		int mCorrId = getIntent().getIntExtra("correlationId", -1);
    		CorrelationRepository corrRepo = AppModel.getInstance().correlations();
    		CorrelationRecord corrRecord = corrRepo.find(mCorrId);

    		pipeIds = pipeFinder.findPipes(corrRecord.getCoord(), corrRepo.findMeasurement(mCorrId).getId(), 200, corrRecord.getMeasDate());
        }else{
        	if(event == null){
        		pipeIds = pipeFinder.findPipes(null, AppModel.getInstance().getAreaId(), 200, new Date());
        	}else{
        		pipeIds = pipeFinder.findPipes(null, AppModel.getInstance().getAreaId(), 200, event.getCreated());
        	}
        }
        // The mode is entered only with a map selected. Otherwise the no_map_selected tutorial is
        // shown, and its action opens settings and finishes this activity.
        if(AppUtils.isMapSelected()){
        	mode.enter();
        }else{
        	showTutorial("no_map_selected");
		}
        
        // Keeps the display from turning off while this window is shown, so a listening run is not
        // interrupted by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Shows the measurement list, the controls and the status bar
	 */
	private void showListeningFragments(){
		// The top container also holds the map, so this swaps the map back for the measurement
		// list and puts the controls in the bottom container. A new status view is created each
		// time, so earlier status text is not kept.
		measurementsFragment.setMeasurementId(listeningController.getSelectedId());
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.listening_top_container, measurementsFragment);
		fragmentTransaction.replace(R.id.listening_bottom_container, controlsFragment);
		statusView = new StatusView();
		fragmentTransaction.replace(R.id.listening_status_container, statusView);
		fragmentTransaction.commit();
	}
	
	@Override
	public void onBackPressed() {
		// Clearing pipeIds and eventId first means any later updateMapLayers draws no pipes and no
		// event marker. Playback, sensors and the measurements are then stopped before the mode
		// decides whether to pop a fragment or leave the activity.
		pipeIds = null;
		eventId = null;
		stopListening();
		listeningController.getMeasurements().stop();
		mode.back();
	}
	
	/**
	 * Stores the ids of the measurements taken in this session through the repository. An empty
	 * list is skipped, so nothing is written when no measurement was made; LiveMode.pause calls
	 * this.
	 */
	private void saveListeningData(){
		List<Integer> measurementAmpls = listeningController.getMeasurements().getIds();
		if(!measurementAmpls.isEmpty()){
			listeningRepository.saveIds(measurementAmpls);
		} 
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MenuActivity forward and drops the activities
	 * above it, and finish() removes this one as well.
	 */
	private void returnToMenu(){
		final Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
		startActivity(intent);
		finish();
	}

	/**
	 * Falls back to the menu when no class name was passed, when it names MenuActivity, or when
	 * the class cannot be loaded. Otherwise it starts that class with all of this intent's extras,
	 * so ids such as eventId or correlationId are handed back.
	 */
	private void navigateToPreviousActivity(){
		if(previousActivityName == null){
			returnToMenu();
			return;
		}
		try {
			Class<?> prevClass = Class.forName(previousActivityName);
			if(prevClass == MenuActivity.class){
				returnToMenu();
			}else{
				final Intent intent = new Intent(getApplicationContext(), prevClass);
				intent.putExtras(getIntent());
				startActivity(intent);
				finish();
			}
		} catch (ClassNotFoundException e) {
			logger.error("Cannot load previous activity " + previousActivityName);
			returnToMenu();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Listening is stopped before the geocoder is cancelled and the controller and tracker are
		// released. The null checks cover a tracker that EventMode never creates and a geocoder
		// that only createEvent makes.
		stopListening();
		if(geocoder != null){
			geocoder.cancel();
			geocoder = null;
		}
		listeningController.release();
		if(gpsTracker != null){
			gpsTracker.release();
			gpsTracker = null;
		}
		super.onDestroy();
	}
	
	private void navigateToMenu(){
		// Same navigation as returnToMenu; the action bar home button uses it.
		final Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_listening, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled. After navigating to the menu, the item is still passed
        // to the base class, whose result is returned.
        switch (item.getItemId()) {
        	case android.R.id.home:
    			navigateToMenu();
			}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapReady() {
		// Runs once the map fragment reports ready, since updateMapLayers works through mapView's
		// layer manager.
		updateMapLayers();
		mapView.refresh();
	}

	@Override
	public boolean onMapTouch(MotionEvent e, MapView mapView) {
		// Every map touch goes to the mode. In LiveMode this turns GPS tracking off, so
		// onLocationChanged stops recentring the map; EventMode ignores it.
		mode.refresh();
		return true;
	}
	
	/**
	 * Redraws the pipe and event markers on the map
	 */
	public void updateMapLayers() {
		// Layers are cleared before redrawing, so repeated calls do not stack duplicate pipes or
		// markers.
		mapView.getLayerManager().clearLayers();
		if(pipeIds != null && !pipeIds.isEmpty()){
    		logger.info("adding pipe markers");
    		drawPipes();
    	}
    	// The event marker gets this activity as its touch listener in createEventMarker, so
    	// tapping it reaches onLayerTapped.
    	if(eventId != null){
    		logger.info("adding event marker");
    		Layer layer = createEventMarker(eventId);
	    	mapView.getLayerManager().addOverlay(layer);
    	}
		mapView.getLayerManager().invalidate();
	}
	
	/**
	 * Draws the GPS position layer when tracking is disabled but a position is available, removes it otherwise
	 */
	private void updateGpsLayer(GpsStatus status) {
		// The GPS layer is drawn only when the tracker's own status is AVAILABLE, it has a
		// position, and the status passed in is DISABLED. Every other combination removes the
		// layer; for example, status ENABLED with a known position removes it.
		if(gpsTracker != null && gpsTracker.status == GpsStatus.AVAILABLE){
			if(gpsTracker.getPosition() != null){
				if(status == GpsStatus.DISABLED){
		    		Layer gpsLayer = mapView.getLayerManager().createLayer(MapLayerType.GPSPOSITION, gpsTracker.getPosition());
		    		mapView.getLayerManager().addLayer(gpsLayer);
				}else{
					mapView.getLayerManager().removeLayer(MapLayerType.GPSPOSITION);
				}
			}else{
				mapView.getLayerManager().removeLayer(MapLayerType.GPSPOSITION);
			}
    	}else{
				mapView.getLayerManager().removeLayer(MapLayerType.GPSPOSITION);
    	}
	}
	
	/**
	 * Add the map marker with status and event id
	 */
	private Layer createEventMarker(int eventId) {
    	// The event is looked up again, so the marker uses its stored coordinate, id and status;
    	// the id is expected to exist in the events repository.
    	EventRecord event = AppModel.getInstance().events().findById(eventId);
    	MarkerLayer layer = (MarkerLayer)mapView.getLayerManager().createMarker(GeoUtil.toLatLong(event.getCoord()), event.getId(), event.getStatus());
		layer.setTouchListener(this);
		return layer;
	}
	
	/**
	 * Draw pipe lines on the map fragment
	 */
	private void drawPipes() {
		for(Integer idPipe : pipeIds){
			PipeProfile profile = new PipeProfile(idPipe, this);
			PipeCheck corrData = new PipeCheck(idPipe);
			// Pipes whose check reports NO_PIPE are skipped without loading their profile.
			if(corrData.check() !=  PipeStatus.NO_PIPE){
    			profile.load();
    			List<GeoPoint> pts = profile.getPoints();
    			// Consecutive points are joined, so a profile with n points gives n-1 segments:
    			// three points give two lines. A single point gives no line but still gets a point
    			// marker below.
    			for(int i = 0; i < pts.size() - 1; i++){
					LatLong first = new LatLong(pts.get(i).getLat(), pts.get(i).getLon());
    				LatLong second = new LatLong(pts.get(i+1).getLat(), pts.get(i+1).getLon());
    		        mapView.getLayerManager().addLine(first, second, false);
    			}
    			for(int i = 0; i < pts.size(); i++){
    				mapView.getLayerManager().addMarker(MapLayerType.POINTS, new LatLong(pts.get(i).getLat(), pts.get(i).getLon()));
    			}
				// A leak marker is added only when the profile reports a leak position.
				LatLong leakPos = profile.getLeakPosition();
				if(leakPos != null){
    				mapView.getLayerManager().addMarker(MapLayerType.LEAK, leakPos);
				}
			}
		}
	}
	
	@Override
	public void onSensorsInitializing() {
		// The selected measurement is forgotten and the mode stopped before it is resumed.
		// LiveMode then reconfigures the timer and repeats the check on the selected position,
		// while EventMode starts playback of the event's first measurement.
		measurementId = null;
		mode.stop();
		showStatusResource(R.string.Initializing_Sensors);
        mode.resume();
	}

	@Override
	public void onSensorsStopped() {
		// After the sensors stop, the mode restores its idle view. LiveMode marks GPS ready if a
		// position exists, and EventMode resets the pin fragment to the edit action.
		listeningController.stopSensors();
		mode.onEditDone();
	}

	@Override
	public void onGpsToggled() {
		// Flips tracking on the tracker that only LiveMode creates.
		if(gpsTracker.tracking){
			gpsTracker.stopTracking();
		}else{
			gpsTracker.startTracking();
		}
	}

	@Override
	public void onActionSelected(EventAction action) {
		// Dispatches the listening fragment's action button; any other action does nothing.
		switch(action){
			case CREATE:
				createEvent();
			break;
			case EDIT:
				editEvent();
			break;
			case MOVE:
				moveEvent();
			break;
			default:
			break;
		}
	}

	private void moveEvent() {
		// The new coordinate is the pin's screen position converted through the map. The old one
		// is passed along so EventMode can find the existing marker at it, while LiveMode adds a
		// fresh marker.
		EventRecord event = AppModel.getInstance().events().findById(eventId);
		if(event != null){
    		Coordinate old = event.getCoord();
    		Coordinate coordinate = GeoUtil.toGeoPoint((mapView.toLatLong(listeningFragment.getPinX(),listeningFragment.getPinY())));
    		listeningRepository.updatePosition(event.getId(),coordinate);
    		mode.saveEvent(event.getId(),old,coordinate);
		}
	}

	private void editEvent() {
		if(eventId != null){
			// The record is cast to Event to reach its area, and the area is refreshed from the
			// database before the dialog reads its id. Nothing happens when no event is selected.
			EventRecord eventRecord = AppModel.getInstance().events().findById(eventId);
			Area area = ((Event)eventRecord).getArea();
			AppModel.getHelper().getDb().getAreaDao().refresh(area);
			eventDialog = new EventDialog(ListeningActivity.this, EventAction.EDIT, pipeFinder.getAreas());
			if(area != null){
				eventDialog.setAreaId(area.getId());
			}
			eventDialog.setComment(eventRecord.getComment());
			eventDialog.setStatus(eventRecord.getStatus());
			eventDialog.show();
		}
	}

	private void createEvent() {
		// An event can be created only while a measurement is current, and only once per
		// measurement; otherwise a status message explains why.
		if(measurementId != null){
			EventRecord event = AppModel.getInstance().events().findByMeasurementId(measurementId);
			if(event == null){
				eventDialog = new EventDialog(ListeningActivity.this, EventAction.CREATE, pipeFinder.getAreas());
				eventDialog.setAreaId(AppModel.getInstance().getAreaId());
				eventDialog.setComment("");
				// With a GPS coordinate and a network connection, the address is looked up on a
				// background thread. The result is written into the dialog's comment on the UI
				// thread, after the dialog has already been shown with an empty comment.
				final Coordinate coord = gpsTracker.getCoordinate();
    			if(coord != null && PermissionUtils.isOnline(ListeningActivity.this)){
    				final ReverseGeocoder lookup = new ReverseGeocoder(ListeningActivity.this);
    				// Kept in the field so onDestroy can cancel the lookup.
    				geocoder = lookup;
    				Thread thread = new Thread(new Runnable(){
    					public void run() {
    						final Address address = lookup.getAddress(coord);
    						runOnUiThread(new Runnable(){
								@Override
								public void run() {
					    			logger.info("updating comment from address");
				    				eventDialog.setComment(formatAddress(address));
								}
    						});
    					}
    				});
    				thread.start();
				}
				eventDialog.show();
			}else{
				showStatusResource(R.string.Event_Already_Exits);
			}
		}else{
			showStatusResource(R.string.Start_Listening_To_Create_Event);
		}
	}
	
	/**
	 * Takes the first non-null value among thoroughfare, feature name and first address line, then
	 * appends the locality after a comma. For example, "Main St" with locality "Springfield" gives
	 * "Main St, Springfield", and a locality alone gives just the locality. A null address gives
	 * an empty string.
	 */
	private String formatAddress(Address address){
		String str = "";
		if(address != null){
			logger.info("onAddressFound");
			if(address.getThoroughfare() != null){
				str = address.getThoroughfare();
			}else if(address.getFeatureName() != null){
				str = address.getFeatureName();
			}else if(address.getAddressLine(0) != null){
				str = address.getAddressLine(0);
			}else{
				str = "";
			}
			String sublocality = null;
			if(address.getLocality() != null){
				sublocality = address.getLocality();
			}
			if(sublocality != null){
				str = str.isEmpty() ? sublocality : str + ", " + sublocality;
			}
		}
		return str;
	}
	
	@Override
	public void onSoundStopped(){
		// Stops the current mode and clears the status. If playback is still flagged, a new
		// EventMode stops it; this also works while in LiveMode, since EventMode only touches the
		// activity's fields.
		mode.stop();
		showStatusMessage("");
		if(soundPlaying){
			new EventMode().stop();
		}
	}

	@Override
	public void onSoundProgress(int progress) {
		// LiveMode moves the sound bar level and, while sensors are connected, starts the live
		// timer; EventMode only shows the playback status.
		mode.showLevel(progress);
	}
	
	@Override
	public void onRecordingStarted() {
		// The index of the new bar is remembered so onSoundBarChanged can later assign the chosen
		// measurement id to it. The fragment states used here are 0 at start, 1 per level, 2 on
		// resume and 3 on stop.
		soundBarIndex = soundBar.addBar();
		listeningFragment.setState(0);
	}

	@Override
	public void onRecordingStopped(){
		listeningFragment.setState(3);
	}

	@Override
	public void onRecordingLevel(int dbLevel){
		listeningFragment.setState(1);
		// Each level report sets state 1 and lets LiveMode show the combined amplitude and
		// playback status while sensors are connected.
		mode.showPlayback(dbLevel);
	}
	
	@Override
	public void onSoundBarChanged(int soundBarId){
		// The bar id becomes the current measurement id and is mapped to the bar index from the
		// last recording start. The bar's current value is then stored as that measurement's
		// amplitude; this expects a recording to have started.
		measurementId = soundBarId;
		listeningController.getMeasurements().assign(soundBarIndex, soundBarId);
		listeningRepository.saveAmplitude(measurementId, soundBar.getValue());
	}
	
	@Override
	public void onSensorStateChanged(SensorConnection connection, SensorState state) {
		SensorInfo sensor = listeningController.getSensorInfo();
		// Status text comes from the sensor info when it exists, but READY shows the initializing
		// text instead of the sensor's message.
		if(sensor != null){
			if(state.getType() == SensorStateType.READY){
				showStatusResource(R.string.Initializing_Sensors);
	        }else{
	        	 showStatusMessage(sensor.getMessage(state));
	        }
		}
		// DISCONNECTED also disconnects the controller and sets state 3, and CONNECTED overwrites
		// the status with the initializing text.
		switch(state.getType()){
			
			case DISCONNECTED:
				listeningController.disconnect();
				listeningFragment.setState(3);
			break;
			case CONNECTED:
				showStatusResource(R.string.Initializing_Sensors);
			break;
			default:
			break;
		}
	}

	@Override
	public void onStatusUpdated(String text) {
	}

	@Override
	public void onDataRecorded(int voltage, double current) {
		// Each voltage and current sample is passed to AppUtils.logValues as text.
		AppUtils.logValues(ListeningActivity.this,Integer.toString(voltage),Double.toString(current));
	}

	@Override
	public void onGpsStatusChanged(GpsStatus status) {
		logger.info("gps tracking status changed: " + status.toString());
		// ERROR and TEMPORARILY_UNAVAILABLE show the same not-available text. The GPS-ready flag
		// is changed only on a visible listening fragment.
		switch(status){
		case ENABLED:
			if(listeningFragment != null && listeningFragment.isVisible()){
				listeningFragment.setGpsReady(true);
			}
			if(mapView != null){
				mapView.centerOn(gpsTracker.getPosition());
			}
		break;
		case AVAILABLE:
			// Replaces the shown tutorial with enable_tracking, whose action starts tracking. The
			// flag is reset, so this happens once per wait.
			if(waitingForLocation){
				tutorialDialog.dismiss();
				showTutorial("enable_tracking");
				waitingForLocation = false;
			}
		break;
		case DISABLED:
			if(listeningFragment != null && listeningFragment.isVisible()){
				listeningFragment.setGpsReady(false);
			}
		break;
		case ERROR:
			showStatusResource(R.string.GPS_Tracking_Not_Available);
		break;
		case TEMPORARILY_UNAVAILABLE:
			showStatusResource(R.string.GPS_Tracking_Not_Available);
		break;
		default:
		break;
		}
		// The GPS layer can be updated only after a map fragment has been created.
		if(mapView != null){
			updateGpsLayer(status);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 belongs to the location settings screen opened by the enable_location
		// tutorial. On return, the tracker is restarted only while a location is still awaited.
		if(requestCode == 0 && waitingForLocation){
			gpsTracker.start();
		}
	}

	private void showStatusResource(int resId){
		// Does nothing before a status view exists, so status set before the fragments are shown
		// is dropped.
		if(statusView != null){
			statusView.showMessage(getResources().getString(resId));
		}
	}
	
	private void showStatusMessage(String message){
		if(statusView != null){
			statusView.showMessage(message);
		}
	}
	
	@Override
	public void onLocationChanged(LatLong geoPoint) {
		// Follows the user only while tracking is on; a map touch in LiveMode turns tracking off.
		if(gpsTracker.tracking){
			if(mapView != null){
				mapView.centerOn(geoPoint);
			}
		}
	}

	@Override
	public void onTutorialAction(String id) {
		super.onTutorialAction(id);
		logger.info("Tutorial name :"+id);
		// timer_expired and error leave through the mode's back navigation, and no_map_selected
		// opens settings. enable_location opens the system location settings with request code 0
		// for onActivityResult, and enable_tracking starts tracking. abort_listening does nothing
		// beyond the base class.
		switch(id){
			case "timer_expired":
			case "error":
				mode.back();
			break;
			case "no_map_selected":
				openSettings();
				break;
			case "enable_location":
				startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
			break;
			case "enable_tracking":
				gpsTracker.startTracking();
			break;
			case "abort_listening":
			break;
			default:
				break;
		}
	}

	private void stopListening(){
		logger.info("stopListening on abort_listening");
		// Pausing the mode saves the ids, disconnects sensors and pauses GPS in LiveMode, or stops
		// playback in EventMode. Then the controller is reset, the status cleared, and a fresh
		// EventMode stops any playback still flagged and sets fragment state 3.
		mode.pause();
		listeningController.reset();
		EventMode event = new EventMode();
		showStatusMessage("");
		event.stop();
	}
	
	@Override
	public void onTutorialFinished(String id) {
		super.onTutorialFinished(id);
		// Only the error tutorial navigates back when it closes; the same id also navigates back
		// from onTutorialAction.
		switch(id){
			case "error":
				mode.back();
			break;
			default:
				break;
		}
	}
	
	private void openSettings(){
		startActivity(new Intent(getApplicationContext(),SettingsActivity.class));
		// This activity is finished, so leaving settings does not return to it.
		finish();
	}

	@Override
	public void onFrequencyRangeSelected(FrequencyRange range) {
		// The chosen range goes to the controller; the log records its name and bounds.
		listeningController.select(range);
		logger.info(range.name()+" selected with freq range "+range.getLow()+" - "+range.getHigh());
	}

	private void initMap() {
		// With a tracker position and a status other than OUT_OF_SERVICE, tracking starts and the
		// map opens centred there. Otherwise the map opens without a centre, waitingForLocation is
		// set, and the enable_location tutorial asks for location.
		if(gpsTracker.status != GpsStatus.OUT_OF_SERVICE && gpsTracker.getPosition() != null){
			gpsTracker.startTracking();
			LatLong geoPoint = gpsTracker.getPosition();
			logger.info("Map fragment initialized at Lat :"+geoPoint.latitude+" Lon :"+geoPoint.longitude);
    		showMapFragment(geoPoint);
    	}else{
    		waitingForLocation  = true;
    		showMapFragment((LatLong)null);
    		showTutorial("enable_location");
    	}
	}
	
	private void showMapFragment(LatLong point){
		// The map replaces whatever is in the top container, the listening fragment is added on
		// top of it in the same container, and a new sound bar fills the bottom. A status view is
		// created only if none exists.
		if(point != null){
			mapView = MapFragment.newInstance(point.latitude, point.longitude);
		}else{
			mapView = MapFragment.newInstance();
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.listening_top_container, mapView);
		// Arguments are set before the commit, so the fragment carries the event comment, or the
		// Listening text in live mode, when it is attached.
		updateTopFragmentArguments();
		fragmentTransaction.add(R.id.listening_top_container, listeningFragment);
		soundBar = new SoundBarView();
		fragmentTransaction.replace(R.id.listening_bottom_container, soundBar);
		if(statusView == null){
			statusView = new StatusView();
			fragmentTransaction.replace(R.id.listening_status_container, statusView);
		}
        // In live mode the change goes on the back stack, so LiveMode.back can pop back to the
        // measurement list. In event mode it does not, and back leaves the activity.
        if(eventId == null){
        	fragmentTransaction.addToBackStack(null);
        }
		fragmentTransaction.commit();
	}
	
	 /**
	  * Passes the event's comment, or the Listening string when no event is selected, to the
	  * listening fragment under the key eventComment.
	  */
	 protected void updateTopFragmentArguments(){
		Bundle bundle = new Bundle();
		String defaultComment = getResources().getString(R.string.Listening);
		String eventComment = (eventId != null) ? AppModel.getInstance().events().findById(eventId).getComment() : defaultComment;
		bundle.putString("eventComment", eventComment);
		listeningFragment.setArguments(bundle);
	}

	@Override
	public void onMeasurementSelected(int id) {
		// A live connection is ended first, storing the bar's value as the current measurement's
		// amplitude. A local EventMode, which shadows the mode field, then stops playback and
		// plays the measurement mapped to the selected id, if any.
		if(listeningController.getSensorInfo().isConnected()){
			listeningRepository.saveAmplitude(measurementId, soundBar.getValue());
			listeningController.disconnect();
		}
		EventMode mode = new EventMode();
		mode.stop();
		Integer index = listeningController.getMeasurements().getMeasurementId(id);
		if(index != null){
    		mode.startPlayback(index);
		}
	}

	@Override
	public void onMeasurementAdded() {
		// Only EventMode reacts: a bar is added for the event's measurement when the controller
		// has no index for it yet.
		if(mode instanceof EventMode){
			((EventMode)mode).checkMeasurement(eventId);
		}
	}

	@Override
	public void onMeasurementAssigned(int measurementIndex) {
		// In EventMode, the event's first measurement is assigned to the given index and its bar
		// shown with the measurement's minimum amplitude level.
		if(mode instanceof EventMode){
			MeasurementRecord measurement = findMeasurement(eventId);
			if(measurement != null){
				listeningController.getMeasurements().assign(measurementIndex, measurement.getId());
				((EventMode)mode).showSoundBar(measurementIndex);
			}
		}
	}
	
	/**
	 * Returns the first measurement in the event's list, refreshed from the database, or null when
	 * the event has none.
	 */
	private MeasurementRecord findMeasurement(int eventId){
		MeasurementRecord measurement = null;
		List<MeasurementRecord> measurements = AppModel.getInstance().events().findMeasurements(eventId);
		if(measurements != null && !measurements.isEmpty()){
			measurement = measurements.get(0);
			AppModel.getHelper().getDb().getMeasurementDao().refresh((Measurement)measurement);
		}
		return measurement;
	}

	@Override
	public void onEventSaved(EventAction eventAction, String comment, EventStatus status, AreaRecord area) {
		showStatusResource(R.string.Move_Map_To_Adjust_Position);
		switch(eventAction){
			case CREATE:
				// A new event is placed at the GPS coordinate, or at the pin's map position when
				// GPS has none, and linked to the current measurement. The returned id becomes
				// eventId, so later moves and edits address this event.
				Coordinate coord = gpsTracker.getCoordinate();
				if(coord == null){
					coord = GeoUtil.toGeoPoint((mapView.toLatLong(listeningFragment.getPinX(),listeningFragment.getPinY())));
				}
				eventId = listeningRepository.createEventRecord(area.getId(), coord, comment, status, measurementId);
				listeningController.setCurrentMeasurement(measurementId);
			break;
			case EDIT:
				listeningRepository.updateEventRecord(eventId,comment,status,area);
			break;
	
			default:
				break;
		}

		applyAreaName(area);
		
		// The fragment switches to the MOVE action with the saved status, matching the prompt to
		// move the map shown above.
		listeningFragment.setAction(EventAction.MOVE, status);
	}

	private void applyAreaName(AreaRecord area) {
		// Reads the saved area id first and writes it back after setting the area name, so the
		// saved id keeps its earlier value.
		Integer id = AppModel.getInstance().getSavedAreaId();
		AppModel.getInstance().setAreaName(area.getName());
		AppModel.getInstance().setSavedAreaId(id);
	}

	@Override
	public void showConfirmation() {
		ConfirmationDialog dialog = new ConfirmationDialog(ListeningActivity.this,0);
		dialog.show();
	}

	@Override
	public void onPositionChanged(int xMove, int yMove) {
		// LiveMode stores the map position under the selected position index; EventMode ignores
		// pin moves.
		mode.updatePosition(xMove, yMove);
	}

	@Override
	public void onSoundSaved() {
		listeningController.getMeasurements().save();
	}

	@Override
	public void onPositionSelected(int id) {
		// The index set here is used by updatePosition, by the check in LiveMode.resume and by the
		// status description.
		selectedPosition = id;
		showStatusMessage(listeningController.describe(this,selectedPosition));
	}
	
	@Override
	public void onAreaNameEntered(String input) {
		// A new area is created and set in the open dialog only if the name does not exist yet; a
		// duplicate name shows a long toast instead.
		if(!pipeFinder.exists(input)){
			AreaRecord area = pipeFinder.create(input);
			eventDialog.setArea(area);
		}else{
			Toast.makeText(ListeningActivity.this, R.string.Area_Already_Exists, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onMapRequested() {
		initMap();
	}

	@Override
	public void onLayerTapped(Layer layer) {
		// Only event markers react. As in onMeasurementSelected, a live connection is closed with
		// its amplitude stored, and a fresh EventMode plays the first measurement of the tapped
		// event.
		if(layer instanceof MarkerLayer){
			Marker marker = ((MarkerLayer)layer).getMarker();
			if(marker instanceof EventMarker){
				if(listeningController.getSensorInfo().isConnected()){
					listeningRepository.saveAmplitude(measurementId, soundBar.getValue());
					listeningController.disconnect();
				}
				EventMode mode = new EventMode();
				mode.stop();
				mode.resumeMeasurement(((EventMarker)marker).getEventId());
			}
		}
	}

	/**
	 * Live mode when no event id is supplied
	 */
	public class LiveMode implements TimerListener, ListeningMode {
		
		/**
		 * Initialize GPS tracker in live listening mode
		 */
		public LiveMode() {
			// The tracker is created only here, and started before enter() shows any fragment.
			gpsTracker = new GpsTracker(ListeningActivity.this);
			gpsTracker.start();
		} 
		
		@Override
		public void saveEvent(int eventId, Coordinate oldPos ,Coordinate newPos) {
			// The old position is unused: a new marker is added for the saved event and the
			// fragment returns to the create action.
			Layer layer = createEventMarker(eventId);
			mapView.getLayerManager().addLayer(layer);
			listeningFragment.setAction(EventAction.CREATE, null);
    		showStatusResource(R.string.Listening_Saved);
		} 
		
		private void showLive(){
			// Level updates call this repeatedly while sensors are connected, so the timer is
			// started only when it is not already running.
			if(!measurementTimer.isRunning()){
				showStatusResource(R.string.Live_Listening);
				measurementTimer.start();
			}
		}
		
		private void stopLive(){
			// Undoes the listener registration made by startTimer.
			measurementTimer.stop();
			measurementTimer.removeListener(this);
		}
		
		@Override
		public void onTimerStarted(int value){
			// do nothing
		}
		
		@Override
		public void onTimerTick(int value){
			// do nothing
		}
		
		@Override
		public void updatePosition(int xMove, int yMove) {
			// Converts the screen offsets to a map position and records it under the selected
			// position index.
			LatLong geoPoint = mapView.toLatLong(xMove,yMove);
			listeningRepository.addPosition(geoPoint, selectedPosition);
		}

		@Override
		public void pause() {
			// Saves this session's measurement ids first, then disconnects a connected sensor and
			// pauses GPS.
			saveListeningData();
			if(listeningController.getSensorInfo().isConnected()){
				listeningController.disconnect();
			}
			gpsTracker.pause();
		}

		@Override
		public void onEditDone() {
			if(gpsTracker.status != GpsStatus.OUT_OF_SERVICE && gpsTracker.getPosition() != null){
				listeningFragment.setGpsReady(true);
			}
		}

		@Override
		public void onTimerStatus(String status) { 
		}
		
		@Override
		public void onMeasurementFinished(){
			// The status update and stop are posted to the UI thread because they change views.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					showStatusResource(R.string.Measurement_Finished);
					stop();
				}
			});
		}

		@Override
		public void resume() {
			// Configures and listens to the timer and sets state 2. A long toast warns when the
			// controller does not allow the selected position.
			startTimer();
			listeningFragment.setState(2);
			if(!listeningController.isAllowed(selectedPosition)){
				Toast.makeText(ListeningActivity.this, R.string.Radio_Regulations, Toast.LENGTH_LONG).show();
			}
		}

		private void startTimer() {
			measurementTimer.configure(30L, 1L);
			measurementTimer.addListener(this);
		}

		@Override
		public void refresh() {
			if(gpsTracker.tracking){
				gpsTracker.stopTracking();
			}
		}

		@Override
		public void stop() {
			// The amplitude is saved only when a sensor was connected and a measurement is
			// selected; the timer is stopped in either case.
			if(listeningController.getSensorInfo().isConnected()){
				listeningController.disconnect();
				if(measurementId != null){
					listeningRepository.saveAmplitude(measurementId, soundBar.getValue());
				}
			}
			stopLive();
			listeningFragment.setState(3);
		}

		@Override
		public void enter() {
			// showListeningFragments then overwrites this with the controller's selected id, so
			// the selected id is what the list shows.
			measurementsFragment.setMeasurementId(listeningController.getLastId());
			showListeningFragments();
		}

		@Override
		public void showPlayback(int progress) {
			if(listeningController.getSensorInfo().isConnected()){
				showStatusMessage(getResources().getString(R.string.Amplitude_Measurement)+" & "+getResources().getString(R.string.Sound_Playback));
			}
       }

		@Override
		public void back() {
			// With nothing on the fragment back stack, the activity is left. Otherwise the list is
			// refreshed with the last id and the position description, and the map pushed by
			// showMapFragment is popped.
			if(getFragmentManager().getBackStackEntryCount() == 0){
				navigateToPreviousActivity();
			}else{
	    		measurementsFragment.setMeasurementId(listeningController.getLastId());
	    		showStatusMessage(listeningController.describe(ListeningActivity.this,selectedPosition));
				getFragmentManager().popBackStack();
			}
		}

		@Override
		public void showLevel(int level){
			soundBar.setLevel(level);
			if(listeningController.getSensorInfo().isConnected()){
				showLive();
			}
		}
	}
	
	/**
	 * Event mode when event id is supplied
	 */
	public class EventMode implements ListeningMode {

		@Override
		public void enter() {
			// Opens the map centred on the event's stored coordinate; because eventId is set, the
			// transaction is not added to the back stack.
			LatLong geoPoint = AppUtils.toLatLong(AppModel.getInstance().events().findById(eventId).getCoord());
			showMapFragment(geoPoint);
		}

		@Override
		public void pause() {
			if(soundPlaying){
				soundPlaying = false;
    			listeningController.stopPlayback();
			}
		}

		public void checkMeasurement(int value) {
			MeasurementRecord measurement = findMeasurement(value);
			if(measurement != null){
				// A bar is added only when the controller has no index for the event's
				// measurement, so a measurement already listed gets no second bar.
				if(listeningController.getMeasurements().getIndex(measurement.getId()) == null){
					soundBar.addBar();
				}
			}else{
				logger.warn("Sound bar not created, as the measurement not mapped to the event id "+value);
			}
		}
		
		public void showSoundBar(int index) {
			// Resolves the measurement id stored at the index and refreshes it from the database.
			// It then shows the bar at that index, with the signal's minimum amplitude level cast
			// to int.
			Integer measurementId = listeningController.getMeasurements().getMeasurementId(index);
			MeasurementRecord measurement = AppModel.getInstance().measurements().findById(measurementId);
			AppModel.getHelper().getDb().getMeasurementDao().refresh((Measurement)measurement);
			soundBar.setIndex(index);
			soundBar.setMinLevel((int)measurement.getSoundSignal().getMinAmpLvl());
		}

		@Override
		public void stop() {
			if(soundPlaying){
				soundPlaying = false;
    			listeningController.stopPlayback();
			}
			listeningFragment.setState(3);
		}

		@Override
		public void resume() {
			resumeMeasurement(eventId);
		}
		
		private void resumeMeasurement(int eventId){
			MeasurementRecord measurement = findMeasurement(eventId);
			// Plays the event's first measurement; an event without one only logs a warning.
			if(measurement != null){
    			startPlayback(measurement.getId());
			}else{
				logger.warn("Measurement not mapped to the event id "+eventId);
			}
		}

		private void startPlayback(int mId) {
			// Sets the shared measurementId and soundPlaying before playback starts, so stop or
			// pause on any EventMode can end it. The bar is shown only when the controller has an
			// index for the id.
			measurementId = mId;
			soundPlaying = true;
			listeningController.startPlayback(mId);
			showStatusResource(R.string.Sound_Playback);
			Integer index = listeningController.getMeasurements().getIndex(mId);
			if(index != null){
				showSoundBar(index);
			}
		}

		@Override
		public void showPlayback(int progress) {
			showStatusResource(R.string.Sound_Playback);
		}

		@Override
		public void back() {
			navigateToPreviousActivity();
		}

		@Override
		public void showLevel(int value){
			showStatusResource(R.string.Sound_Playback);
		}

		@Override
		public void saveEvent(int eventId, Coordinate oldPos ,Coordinate newPos) {
			EventRecord event = AppModel.getInstance().events().findById(eventId);
			// Finds the marker at the old coordinate and moves it to the new one, styled from the
			// event's current status, then redraws it. When no marker layer is found there, the
			// map is left as it is.
			Layer layer = mapView.getLayerManager().findLayer(GeoUtil.toLatLong(oldPos));
			if(layer != null && layer instanceof MarkerLayer){
				MarkerLayer markerLayer = (MarkerLayer) layer;
				((EventMarker)markerLayer.getMarker()).update(MarkerStatus.toMarkerStyle(MarkerStatus.fromStatus(event.getStatus())),newPos);
				markerLayer.requestRedraw();
			}
			listeningFragment.setAction(EventAction.EDIT, null);
    		showStatusResource(R.string.Listening_Updated);
		}

		@Override
		public void updatePosition(int xMove, int yMove) {
			// do nothing
		}

		@Override
		public void onEditDone() {
			listeningFragment.reset();
			listeningFragment.setAction(EventAction.EDIT, null);
		}

		@Override
		public void refresh() {
		}
	}

	
	/**
	 * Holds the behaviour that differs between live listening and event playback. The activity
	 * calls it through its mode field; only onMeasurementAdded and onMeasurementAssigned check for
	 * EventMode to reach its extra methods.
	 */
	public interface ListeningMode {
		public void enter();
		public void showPlayback(int value);
		public void updatePosition(int xMove, int yMove);
		public void saveEvent(int eventId, Coordinate oldPos ,Coordinate newPos);
		public void pause();
		public void showLevel(int value);
		public void resume();
		public void stop();
		public void back();
		public void onEditDone();
		public void refresh();
	}

}
