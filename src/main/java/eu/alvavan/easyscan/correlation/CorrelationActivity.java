/*
 * Runs a two-sensor correlation as a chain of screens in one fragment container: choose the
 * deployment time, program both sensors over GearCommunication, place them on a map using GPS,
 * wait out countdowns, read the sensors back, calculate and show a result, then save it under an
 * area. Callbacks from the gear link, the GPS tracker, the countdown timer, the correlation
 * session, fragments and dialogs all land in this one instance. Each callback moves the flow on
 * through shared flags such as phase, timerRunning, timerFinished, measurementDone,
 * readyToContinue, resultShowing and communicationInProgress. onPause cancels pending timer tasks
 * and handler runnables according to those flags, and onResume reads the same flags to restart
 * them. Delayed steps run on java.util.Timer threads and return to the UI thread through
 * runOnUiThread before they touch fragments.
 */
package eu.alvavan.easyscan.correlation;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import eu.alvavan.common.android.io.gear.CommunicationStatus;
import eu.alvavan.common.android.io.gear.GearCommunication;
import eu.alvavan.common.android.io.gear.GearCommunicationListener;
import eu.alvavan.common.android.location.geo.MarkerType;
import eu.alvavan.common.android.location.geo.ReverseGeocoder;
import eu.alvavan.common.android.location.tracking.GpsTracker;
import eu.alvavan.common.android.location.tracking.TrackingStatus;
import eu.alvavan.common.android.model.app.AppState;
import eu.alvavan.common.android.model.battery.BatteryCalculator;
import eu.alvavan.common.android.ui.base.BaseActivity;
import eu.alvavan.common.android.ui.correlation.fragment.DeploymentFinishedFragment;
import eu.alvavan.common.android.ui.correlation.fragment.PhaseFragment;
import eu.alvavan.common.android.ui.correlation.logic.CorrelationRepository;
import eu.alvavan.common.android.ui.correlation.logic.CorrelationSession;
import eu.alvavan.common.android.ui.dialog.MessageDialog;
import eu.alvavan.common.android.ui.result.CorrelationResult;
import eu.alvavan.common.android.ui.sensor.SensorType;
import eu.alvavan.common.android.ui.sensor.map.SensorMapFragment;
import eu.alvavan.common.android.ui.timer.CountdownTimer;
import eu.alvavan.common.android.ui.timer.TimerListener;
import eu.alvavan.common.domain.device.DevicePosition;
import eu.alvavan.common.domain.device.LinkInfo;
import eu.alvavan.common.domain.entity.Area;
import eu.alvavan.common.domain.entity.correlation.persistence.model.Correlation;
import eu.alvavan.common.geo.model.GeoLocation;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.correlation.ui.AreaDialog;
import eu.alvavan.easyscan.correlation.ui.ConfirmationDialog;
import eu.alvavan.easyscan.correlation.ui.DeploymentFragment;
import eu.alvavan.easyscan.correlation.ui.NewCorrelationFragment;
import eu.alvavan.easyscan.correlation.ui.ResultFragment;
import eu.alvavan.easyscan.correlation.ui.StepFragment;
import eu.alvavan.easyscan.result.ResultActivity;
import eu.alvavan.easyscan.settings.SettingsActivity;
import eu.alvavan.easyscan.setup.MenuActivity;
import eu.alvavan.easyscan.utils.Preferences;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements every listener itself, so each fragment, dialog, the timer, the tracker and the gear
 * link are handed this instance.
 */
public class CorrelationActivity extends BaseActivity implements GpsTracker.Listener, GearCommunicationListener, MessageDialog.Listener,
	DeploymentFinishedFragment.Listener, PhaseFragment.Listener, CorrelationSession.Listener, SensorMapFragment.Listener, TimerListener, ConfirmationDialog.Listener, StepFragment.Listener,
	DeploymentFragment.Listener, NewCorrelationFragment.Listener,
	ResultFragment.Listener, AreaDialog.Listener {
	private Logger logger;

	// fragments
	private FragmentManager fragmentManager;
	/**
	 * Created only in showMap, so it stays null until the map is requested; tracking callbacks
	 * check for null before using it.
	 */
	private SensorMapFragment mapFragment;
	/**
	 * Replaced by a new StepFragment on each showPhase call; the progress, message and status
	 * callbacks write to it only while it is visible.
	 */
	private StepFragment stepFragment;
	/**
	 * Null until showDeployStep runs; timer and tracking callbacks test both null and visibility
	 * before updating it.
	 */
	private DeploymentFragment deployFragment;
	/**
	 * Created by showDeploymentFinished; while it is visible, countdown text goes here in
	 * preference to the deployment fragment.
	 */
	private DeploymentFinishedFragment finishedFragment;
	private ResultFragment resultFragment;
	/**
	 * Built lazily and reused by showAreaDialog, so a later save keeps the same dialog and its
	 * presets.
	 */
	private AreaDialog areaDialog;

	// state variables
	private int redSensorId, blueSensorId;
	/**
	 * Advances RED_SENSOR, then BLUE_SENSOR, then ALL_SENSORS as each sensor is placed; updateMap
	 * uses it to decide which marker to hide.
	 */
	private SensorType currentSensor;
	/**
	 * Null until that sensor is placed; updateMap draws no marker for a null location.
	 */
	private LatLong redLocation, blueLocation;
	private CorrelationSession correlationState;
	/**
	 * Set by onProgramSelected or onReadSelected; every gear callback and the communication
	 * runnable switch on it.
	 */
	private CommunicationPhase phase;
	/**
	 * Keep each phase's completion step (checkDeployment or onSyncFinished) from running twice
	 * when waitForCommunication fires again, for example from onResume. Each is set only when the
	 * last reported status was not FAILURE.
	 */
	private boolean programmingDone, syncDone;
	private String address;
	private CountdownTimer countdownTimer;
	/**
	 * timerFinished marks an ended countdown, timerRunning marks one that was started, and
	 * readyToContinue holds the user's confirmation from onContinue; checkResultReady needs
	 * readyToContinue and measurementDone together.
	 */
	private boolean timerFinished, timerRunning, readyToContinue;
	private Handler handler;
	/**
	 * The 2 s task that moves on to the sync step; onPause cancels it when it may be pending.
	 */
	private TimerTask pollTask;
	private GearCommunication gearComm;
	/**
	 * Last status from onSensorStatus or onLinkStatus. FAILURE blocks showDeployStep and
	 * showResult and keeps the done flags unset.
	 */
	private CommunicationStatus commStatus;
	/**
	 * Kept with resultValue so onResume can schedule the result display again after onPause
	 * cancelled it.
	 */
	private CorrelationResult result;
	private int resultValue;
	/**
	 * Pending completion step posted by waitForCommunication; onPause removes it from handler.
	 */
	private Runnable communicationRunnable;
	/**
	 * True after the user was sent to the location settings; onActivityResult and the AVAILABLE
	 * tracking status act only while it is set.
	 */
	private boolean locationRequested;
	/**
	 * Delayed display task of either a result or a failure message.
	 */
	private TimerTask resultTask;
	private ReverseGeocoder geocoder;

	/**
	 * Passed as the second argument of every countdownTimer.setup call.
	 */
	private int defaultTimerMinutes = 1;
	/**
	 * Defaults to 2; replaced by the persisted value in showNewCorrelation and by the user's
	 * choice in onStartCorrelation, then sent to the sensors when they are programmed.
	 */
	private int deploymentMinutes = 2;
	private GpsTracker gpsTracker;
	/**
	 * Set only by onMeasurementComplete, 3.5 s after the blue sensor is placed.
	 */
	private Boolean measurementDone = false;
	/**
	 * True when the save comes from onSaveAndShowResults; onAreaSelected then opens the results
	 * screen instead of the menu.
	 */
	private boolean resultAfterSave;
	/**
	 * recording marks the measurement countdown; resultShowing is true between onResult and the
	 * delayed display; communicationInProgress is true while the completion runnable is pending.
	 */
	private boolean recording, resultShowing, communicationInProgress;

	/**
	 * Delay before a result or a failure message is shown.
	 */
	private static int resultDelayMs = 6000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.logger = LoggerFactory.getLogger(this.getClass());
		this.fragmentManager = this.getFragmentManager();
		// initialize members
		this.resultAfterSave = false;
		this.readyToContinue = false;
		this.programmingDone = false;
		this.syncDone = false;
		this.recording = false;
		this.currentSensor = SensorType.RED_SENSOR;
		this.locationRequested = false;
		this.resultShowing = false;
		this.communicationRunnable = null;
		this.timerRunning = false;
		this.timerFinished = false;
		this.communicationInProgress = false;
		this.setContentView(R.layout.activity_correlation);
		// The session receives this activity as its listener.
		this.correlationState = new CorrelationSession(this);
		// The activity is passed as both the context and the listener for gear events.
		this.gearComm = new GearCommunication(this, this);
		this.countdownTimer = new CountdownTimer();

		// High compression is off unless the preference is stored as true.
		boolean useHighCompression = Preferences.getBoolean(this, "high.compression.correlation", false);
		this.gearComm.setHighCompression(useHighCompression);
		this.gearComm.setActive(true);
		this.gpsTracker = new GpsTracker(this);

		// AppState values are unboxed by the cast, so both keys must hold Integer values.
		this.redSensorId = (int) AppState.getInstance().get("redSensor");
		this.blueSensorId = (int) AppState.getInstance().get("blueSensor");

		// Without a selected map the flow never starts; confirming the no_map_selected alert opens
		// the settings instead.
		if (Preferences.isMapSelected()) {
			this.showNewCorrelation();
		} else {
			this.showAlert("no_map_selected");
		}
	}

	/**
	 * Red is checked first, so if both ids were equal the sensor would count as red; an id
	 * matching neither gives NO_SENSORS. Example: red 12, blue 34, id 34 gives BLUE_SENSOR.
	 */
	private SensorType sensorForId(int id) {
		SensorType sensor;
		if (id == this.redSensorId) {
			sensor = SensorType.RED_SENSOR;
		} else {
			if (id == this.blueSensorId) {
				sensor = SensorType.BLUE_SENSOR;
			} else {
				sensor = SensorType.NO_SENSORS;
			}
		}
		return sensor;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only an active session is resumed; this pairs with the pause in onPause.
		if (this.correlationState.active) {
			this.correlationState.resume();
		}

		// Pairs with detach in onPause so the timer callbacks reach this instance again.
		this.countdownTimer.attach(this);
		if (this.timerRunning) {
			this.logger.debug("TimerRemainingTime: " + String.valueOf(this.countdownTimer.getRemainingTime()));
			// A remaining time of 0 counts as finished, so the block below runs checkResultReady
			// even if onTimerFinished was missed.
			if (this.countdownTimer.getRemainingTime() == 0) {
				this.logger.debug("set TimerFinished = true");
				this.timerFinished = true;
			}
		}

		if (this.timerRunning && this.timerFinished) {
			this.logger.debug("timerFinished - onResume");
			// This reschedules the step change whose pollTask onPause cancelled.
			this.checkResultReady();
		}
		if (this.communicationInProgress) {
			this.logger.debug("finishCommunicationInProgress - onResume");
			// onPause removed the pending completion runnable, so it is posted again here with a
			// new handler and the same 1.5 s delay.
			this.waitForCommunication();
		}
		if (this.resultShowing) {
			this.logger.debug("showResultInfo - onResume");
			// onPause cancelled the delayed display, so a fresh full delay starts.
			this.showCalculatedResult();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.correlationState.active) {
			this.correlationState.pause();
		}
		this.countdownTimer.detach(this);
		if (this.resultShowing) {
			// Only while resultShowing is set; a pending failure message is not cancelled here
			// because showCalculationFailed never sets that flag.
			this.resultTask.cancel();
		}
		if (this.communicationInProgress && (this.communicationRunnable != null)) {
			this.handler.removeCallbacks(this.communicationRunnable);
		}
		// The same conditions as the onResume block that recreates pollTask.
		if (this.timerRunning && this.timerFinished && (this.pollTask != null)) {
			this.pollTask.cancel();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (this.alertDialog != null)
			this.alertDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the session, tracker, optional geocoder and gear link; the fields are then
		// nulled, so the gearComm null checks in the alert handlers skip the gear link.
		this.correlationState.release();
		this.gpsTracker.release();

		if (this.geocoder != null) {
			this.geocoder.close();
		}

		this.gearComm.release();
		this.gpsTracker = null;
		this.correlationState = null;
		this.geocoder = null;
		this.gearComm = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_correlation, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home and back both go through the abort confirmation rather than leaving directly.
		if (id == android.R.id.home) {
			this.showAlert("abort_correlation");
		}
		if (id == R.id.action_battery) {
			// Only the red sensor is shown here; confirming that alert chains to the blue one in
			// onAlertConfirmed.
			this.showAlert("battery_info_red", batteryInfoText(this, this.redSensorId));
		}

		// Both handled items still fall through to the base implementation.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the battery text for one sensor. A NaN level means no reading is available. Otherwise
	 * the computed days and months fill the two placeholders of the Remaining_Battery string, in
	 * that order.
	 */
	public static String batteryInfoText(Context ctx, int sensorId) {
		double batteryRemaining = Preferences.getBatteryLevel(ctx, sensorId);
		String res;
		if (!Double.isNaN(batteryRemaining)) {
			BatteryCalculator battery = new BatteryCalculator();

			int days = battery.getRemainingDays(batteryRemaining, sensorId);
			int months = battery.getRemainingMonths(batteryRemaining, sensorId);
			res = String.format(ctx.getResources().getString(R.string.Remaining_Battery), days, months);
		} else {
			res = ctx.getResources().getString(R.string.Battery_Info_Not_Available);
		}
		return res;
	}

	@Override
	public void onBackPressed() {
		this.showAlert("abort_correlation");
	}

	/**
	 * Hides the sensor in the deployment fragment and draws every known marker at once. After 500
	 * ms it redraws the map without the current sensor's marker and shows that sensor again in the
	 * fragment. The Timer callback runs off the UI thread, hence runOnUiThread.
	 */
	private void showSensorStep() {
		this.deployFragment.hideSensor(this.currentSensor);

		// redraw the markers of all sensors including the current one
		this.updateMap(true);

		// update the map and the fragment again after a short delay
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				CorrelationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CorrelationActivity.this.updateMap(false);
						CorrelationActivity.this.deployFragment
							.showSensor(CorrelationActivity.this.currentSensor);
					}
				});
			}
		};
		timer.schedule(task, 500);

	}

	/**
	 * @param force
	 *            indicates whether the marker of the current sensor is drawn as well
	 */
	public void updateMap(boolean force) {

		// Markers are rebuilt from scratch on each call.
		this.mapFragment.getMarkerLayer().clearMarkers();
		// With force false, the current sensor's own marker is left out. Example: currentSensor
		// BLUE and force false draws only the red marker, if redLocation is set. Once
		// currentSensor is ALL_SENSORS, neither test matches and both markers are drawn.
		if ((this.currentSensor == SensorType.RED_SENSOR) && !force) {
		} else {
			if (this.redLocation != null) {
				this.mapFragment.getMarkerLayer().addMarker(
					MarkerType.RED_SENSOR,
					this.redLocation);
			}
		}

		if ((this.currentSensor == SensorType.BLUE_SENSOR) && !force) {
		} else {
			if (this.blueLocation != null) {
				this.mapFragment.getMarkerLayer().addMarker(
					MarkerType.BLUE_SENSOR,
					this.blueLocation);
			}
		}

		// add position marker if available and tracking is disabled
		if (!this.gpsTracker.trackingEnabled && (this.gpsTracker.status == TrackingStatus.AVAILABLE)
			&& (this.gpsTracker.getLastPosition() != null)) {
			this.logger.info("Redrawing GPS marker");
			this.mapFragment.getMarkerLayer().addMarker(
				MarkerType.GPSPOSITION,
				this.gpsTracker.getLastPosition());
		}
		this.mapFragment.getMarkerLayer().redraw();
	}

	/**
	 * Red is recorded first, then blue; after blue, currentSensor is ALL_SENSORS, so further
	 * placements fall to the default case and are ignored. Each location is stored locally for the
	 * map and in the session.
	 */
	private void recordSensorLocation(LatLong location) {
		switch (this.currentSensor) {
		case RED_SENSOR:
			this.redLocation = location;
			this.correlationState.setSensorPosition(this.currentSensor, location);
			this.currentSensor = SensorType.BLUE_SENSOR;
			this.showSensorStep();
			break;
		case BLUE_SENSOR:
			this.blueLocation = location;
			this.correlationState.setSensorPosition(this.currentSensor, location);
			this.currentSensor = SensorType.ALL_SENSORS;
			// Scheduled before the map refresh; fires 3.5 s later regardless of the map.
			this.scheduleMeasurementStart();
			this.showSensorStep();
			break;
		default:
			break;
		}
	}

	/**
	 * Waits 3500 ms, then runs onMeasurementComplete on the UI thread, which swaps in the
	 * deployment-finished screen.
	 */
	private void scheduleMeasurementStart() {
		Timer timer = new Timer();
		int delay = 3500;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				CorrelationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CorrelationActivity.this.onMeasurementComplete();
					}
				});

			}
		};
		timer.schedule(task, delay);
	}

	/**
	 * Restarts the countdown with the measurement duration in seconds reported by the gear link,
	 * replacing the deployment countdown. recording tells onTimerFinished that this countdown is
	 * the measurement one.
	 */
	public void completeMeasurement() {
		this.recording = true;
		if (this.gearComm != null) {
			int length = this.gearComm.getMeasurementDuration();
			this.countdownTimer.cancel();
			this.logger.info("Measurement completes in " + Integer.toString(length) + " sec");
			this.countdownTimer.setup(length, this.defaultTimerMinutes);
			this.countdownTimer.start();
		}
	}

	private void startCountdown(int seconds) {
		// start countdown
		this.countdownTimer.setup(seconds, this.defaultTimerMinutes);
		this.countdownTimer.start();
		// Lets onResume and onPause treat an expired countdown as pending work.
		this.timerRunning = true;
	}

	/**
	 * Retry after a sync_failed alert: repeats the gear command of the current phase and clears
	 * the step fragment if it is shown.
	 */
	private void restartPhase() {
		switch (this.phase) {
		case PROGRAMMING:
			this.programSensors();
			if (this.stepFragment.isVisible()) {
				this.stepFragment.reset();
			}
			break;
		case SYNC:
			this.readSensors();
			if (this.stepFragment.isVisible()) {
				this.stepFragment.reset();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called when a new correlation is started.
	 * @param deploymentMinutes
	 *            the minutes until the measurement starts
	 */
	@Override
	public void onStartCorrelation(int deploymentMinutes) {
		this.logger.info("New correlation starts in " + deploymentMinutes + " min");
		this.deploymentMinutes = deploymentMinutes;
		// Persisted first, so the next new correlation starts with the same minutes.
		this.saveDeploymentTime();
		this.showCorrelationStep(1);
	}

	private void saveDeploymentTime() {
		Preferences.putString(this, "deployment.time.pref", Integer.toString(this.deploymentMinutes));
	}

	private Integer loadDeploymentTime() {
		Integer res = null;
		// Stored as a string by saveDeploymentTime; null or empty gives null, and the caller then
		// keeps its current value.
		String persisted = Preferences.getString(this, "deployment.time.pref");
		if ((persisted != null) && !persisted.isEmpty()) {
			res = Integer.parseInt(persisted);
		}
		return res;
	}

	@Override
	public void onProgramSelected() {
		// The phase must be set before any gear callback arrives, since each of them switches on
		// it.
		this.phase = CommunicationPhase.PROGRAMMING;
		this.showPhase(1);
	}

	@Override
	public void programSensors() {
		// Both sensors are always addressed together, red first.
		int[] ids = {
			this.redSensorId, this.blueSensorId
		};

		this.gearComm.programSensors(this.deploymentMinutes, false, ids);
		this.gearComm.start(true, true, ids);
	}

	/**
	 * Runs once programming has completed. A positive number of seconds until the measurement
	 * starts opens the deployment step, drops the gear link and counts down those seconds. Zero or
	 * less shows timer_expired, whose confirmation returns to the menu.
	 */
	public void checkDeployment() {
		int seconds = this.gearComm.getSecondsUntilStart();

		if (seconds > 0) {
			this.showDeployStep();
			this.gearComm.disconnect();
			this.startCountdown(seconds);
		} else {
			this.showAlert("timer_expired");
		}
	}

	@Override
	public void onSensorPlaced(int id, int battery) {
		// start gps tracking if not already enabled
		if(!this.gpsTracker.trackingEnabled) {
			this.gpsTracker.startTracking();
		}
		// The map fragment turns the placed sensor into a position, which is recorded for
		// whichever sensor is current.
		this.recordSensorLocation(this.mapFragment.getPosition(id, battery));
	}
	
	@Override
	public void onMapRequested() {
		this.showMap();
	}

	@Override
	public void onMapReady() {
		this.showSensorStep();
	}

	/**
	 * Touching the map stops following the GPS position; returning true marks the event as
	 * consumed.
	 */
	@Override
	public boolean onMapTouched(MotionEvent event, MapView view) {
		// disable tracking when the user touches the map
		if (this.gpsTracker.trackingEnabled) {
			this.gpsTracker.stopTracking();
		}

		return true;
	}

	/**
	 * Fails when the tracker is OUT_OF_SERVICE or has no fix yet; then it flags the request and
	 * asks the user to open the location settings. Otherwise tracking starts.
	 */
	private boolean checkLocationEnabled() {
		boolean success = true;
		if ((this.gpsTracker.status == TrackingStatus.OUT_OF_SERVICE) || (this.gpsTracker.getLastPosition() == null)) {
			this.locationRequested = true;
			this.showAlert("enable_location");
			success = false;
		} else {
			this.gpsTracker.startTracking();
		}
		return success;
	}

	public void onMeasurementComplete() {
		this.measurementDone = true;
		this.completeMeasurement();
		this.showDeploymentFinished();
	}

	/**
	 * Runs when a countdown ends and from onResume, and acts only while the deployment or finished
	 * screen is visible. It moves on only when the measurement is done and the user has confirmed.
	 * Example: if the deployment countdown ends before the blue sensor is placed, measurementDone
	 * is still false, so the display shows 00:00 and timer_expired appears.
	 */
	public void checkResultReady() {
		boolean atDeploymentFragmet = ((this.deployFragment != null) && this.deployFragment.isVisible());
		boolean atFinishedFragment = ((this.finishedFragment != null) && this.finishedFragment.isVisible());

		if (!atDeploymentFragmet && !atFinishedFragment) {
			return;
		}

		if (this.measurementDone && this.readyToContinue) {
			// measurement is done, show next step
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CorrelationActivity.this.finishedFragment.showDone();
				}
			});

			Timer timer = new Timer();
			this.pollTask = new TimerTask() {

				@Override
				public void run() {
					CorrelationActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CorrelationActivity.this.timerRunning = false;
							CorrelationActivity.this.showCorrelationStep(2);
						}
					});
				}
			};
			// The done state stays visible for 2 s before the sync step replaces it; timerRunning
			// is cleared only then.
			timer.schedule(this.pollTask, 2000);
		} else { // timer is expired but measurement is not done or not confirmed yet
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ((CorrelationActivity.this.finishedFragment != null) && CorrelationActivity.this.finishedFragment.isVisible()) {
						CorrelationActivity.this.finishedFragment.setTimeText("00:00");
					} else {
						CorrelationActivity.this.deployFragment.setTimeText("00:00");
					}
				}
			});
			// Cleared so onResume does not run this check again.
			this.timerRunning = false;
			this.showAlert("timer_expired");
		}
	}

	@Override
	public void onContinue() {
		// The user's confirmation; checkResultReady needs it together with measurementDone.
		this.readyToContinue = true;
	}

	@Override
	public void onReadSelected() {
		this.phase = CommunicationPhase.SYNC;
		this.showPhase(2);
	}

	@Override
	public void readSensors() {
		int[] ids = {
			this.redSensorId, this.blueSensorId
		};

		this.gearComm.readSensors(ids);
		// Unlike programming, both start flags are false for reading.
		this.gearComm.start(false, false, ids);
	}

	public void onSyncFinished() {
		// The link is dropped before the result screen appears; showResult does nothing if the
		// last status was FAILURE.
		this.gearComm.disconnect();
		this.showResult();
	}

	@Override
	public void startCalculation() {
		this.correlationState.calculate();
	}

	/**
	 * Runs on the geocoding thread started in onResult. The street is the first non-null of
	 * thoroughfare, feature name and first address line, and the city is the locality. Example:
	 * "Main St" and "Town" give "Main St, Town"; a city alone gives "Town"; neither leaves address
	 * null. The result later presets the area dialog.
	 */
	private void resolveAddress(Address foundAddress) {
		this.logger.info("onAddressFound");

		String street = null;
		if (foundAddress.getThoroughfare() != null) {
			street = foundAddress.getThoroughfare();
		} else {
			if (foundAddress.getFeatureName() != null) {
				street = foundAddress.getFeatureName();
			} else {
				if (foundAddress.getAddressLine(0) != null) {
					street = foundAddress.getAddressLine(0);
				}
			}
		}

		String city = null;
		if (foundAddress.getLocality() != null) {
			city = foundAddress.getLocality();
		}

		if (city != null) {
			this.address = street == null ? city : street + ", " + city;
		} else {
			this.address = street;
		}
	}

	@Override
	public void onRepeatCorrelation() {
		this.restartActivity();
	}

	@Override
	public void onSaveAndShowResults() { // shows the area dialog
		// The flag makes onAreaSelected open the results instead of the menu.
		this.resultAfterSave = true;
		this.showAreaDialog();
	}

	@Override
	public void onBackToMenu() {
		this.openMenu();
	}

	@Override
	public void onSaveResult() {
		// resultAfterSave stays false, so saving ends at the menu.
		this.showAreaDialog();
	}

	/**
	 * Writes the chosen name and area onto the session's correlation, then records the area name
	 * and correlation id in AppState before navigating.
	 */
	@Override
	public void onAreaSelected(String areaName, Area status) {
		CorrelationRepository repository = new CorrelationRepository();

		Correlation correlation = this.correlationState.getCorrelation();
		repository.setDescription(correlation, areaName);
		repository.setArea(correlation, status);
		int correlationId = correlation.getId();

		AppState.getInstance().setLastAreaName(status.getName());
		AppState.getInstance().setLastCorrelationId(correlationId);

		if (this.resultAfterSave) {
			this.openResults();
		} else {
			this.openMenu();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the location settings screen opened for enable_location; updates
		// restart only if that request was made here.
		if ((requestCode == 0) && this.locationRequested) {
			this.gpsTracker.startLocationUpdates();
		}
	}

	@Override
	public void onAlertConfirmed(String message) {
		super.onAlertConfirmed(message);
		// Alert keys are the strings given to showAlert; unknown keys are ignored.
		switch (message) {
		case "enable_location":
			Intent enableGpsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			this.startActivityForResult(enableGpsIntent, 0);
			break;
		case "tutorial_deployment_2":
			// The second deployment tutorial alert leads to the location check.
			this.checkLocationEnabled();
			break;
		case "battery_info_red":
			this.showAlert("battery_info_blue", batteryInfoText(this, this.blueSensorId));
			break;
		case "sync_failed":
			// Confirming the retry repeats the current phase.
			this.restartPhase();
			break;
		case "enable_tracking":
			this.gpsTracker.startTracking();
			break;
		case "error":
			// The gear link is cancelled and then disconnected before leaving; the null check
			// covers a call after onDestroy.
			if (this.gearComm != null) {
				this.gearComm.cancel();
				this.gearComm.disconnect();
			}
			this.openMenu();
			break;
		case "timer_expired":
			this.openMenu();
			break;
		case "abort_correlation":
			if (this.gearComm != null) {
				this.logger.info("stopGearComm on abort_correlation");
				this.gearComm.cancel();
				this.gearComm.disconnect();
			}
			this.openMenu();
			break;
		case "no_map_selected":
			this.openSettings();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAlertCancelled(String message) {
		super.onAlertCancelled(message);
		switch (message) {
		// Cancelling the location request does nothing, so locationRequested stays set.
		case "enable_location":
			break;
		case "sync_failed":
			this.openMenu();
			break;
		case "error":
			this.openMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimerMinutes(int minutes) {
	}

	@Override
	public void onTimerSeconds(int seconds) {
	}

	/**
	 * Fires for both the deployment and the measurement countdown; recording only tells the two
	 * apart for logging. Both cases set timerFinished and run checkResultReady.
	 */
	@Override
	public void onTimerFinished() {
		if (this.recording) {
			this.logger.info("onFinish Timer setting for Recording");
			this.recording = false;
		}
		this.timerFinished = true;
		this.checkResultReady();
	}

	@Override
	public void onTimerTick(final String timeText) {
		// The text goes to the finished screen if visible, else to the deployment screen if
		// visible, else nowhere.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((CorrelationActivity.this.finishedFragment != null) && CorrelationActivity.this.finishedFragment.isVisible()) {
					CorrelationActivity.this.finishedFragment.setTimeText(timeText);
				} else {
					if ((CorrelationActivity.this.deployFragment != null) && CorrelationActivity.this.deployFragment.isVisible()) {
						CorrelationActivity.this.deployFragment.setTimeText(timeText);
					}
				}
			}
		});
	}

	@Override
	public void onToggleTracking() {
		if (this.gpsTracker.trackingEnabled) {
			this.gpsTracker.stopTracking();
		} else {
			this.gpsTracker.startTracking();
		}
	}

	@Override
	public void onTrackingStatusChanged(TrackingStatus status) {
		this.logger.info("GPS tracking status changed: " + status.toString());
		switch (status) {
		case AVAILABLE:
			// Once the location that was asked for becomes available, the enable_location alert is
			// replaced by an offer to start tracking; clearing the flag makes this happen once.
			if (this.locationRequested == true) {
				this.alertDialog.dismiss();
				this.showAlert("enable_tracking");
				this.locationRequested = false;
			}
			break;
		case ENABLED:
			if ((this.deployFragment != null) && this.deployFragment.isVisible()) {
				this.deployFragment.setTrackingEnabled(true);
			}
			if (this.mapFragment != null) {
				// Tracking just switched on, so the map recenters on the last fix.
				this.mapFragment.setCenter(this.gpsTracker.getLastPosition());
			}
			break;
		case DISABLED:
			if ((this.deployFragment != null) && this.deployFragment.isVisible()) {
				this.deployFragment.setTrackingEnabled(false);
			}
			break;
		case TEMPORARILY_UNAVAILABLE:
			this.showMessage(this.getResources().getString(R.string.GPS_Tracking_Not_Available));
			break;
		case ERROR:
			this.showMessage(this.getResources().getString(R.string.GPS_Tracking_Not_Available));
			break;
		default:
			break;
		}

		// The map is redrawn after every status change because the GPS marker depends on both the
		// status and the tracking flag.
		if (this.mapFragment != null) {
			this.updateMap(false);
		}
	}

	@Override
	public void onPositionChanged(LatLong location) {
		// The map follows the position only while tracking is on.
		if (this.gpsTracker.trackingEnabled && (this.mapFragment != null)) {
			this.mapFragment.setCenter(location);
			this.updateMap(false);
		}
	}

	/**
	 * Defers the current phase's completion step by 1500 ms through a Handler bound to the calling
	 * thread's looper. Called from onCommunicationFinished and again from onResume if onPause
	 * removed the runnable. Example: programming succeeds, and 1.5 s later checkDeployment opens
	 * the deployment step.
	 */
	public void waitForCommunication() {
		this.logger.info("onCommunicationFinished Executed");
		this.communicationInProgress = true;
		this.handler = new Handler();
		this.communicationRunnable = new Runnable() {
			@Override
			public void run() {
				switch (CorrelationActivity.this.phase) {
				case PROGRAMMING:
					// The step runs only once per phase; the done flag is set only if the last
					// status was not FAILURE, so a failed run can complete on retry.
					if (!CorrelationActivity.this.programmingDone) {
						CorrelationActivity.this.checkDeployment();
					}
					if (CorrelationActivity.this.commStatus != CommunicationStatus.FAILURE) {
						CorrelationActivity.this.programmingDone = true;
					}
					break;
				case SYNC:
					if (!CorrelationActivity.this.syncDone) {
						CorrelationActivity.this.onSyncFinished();
					}
					if (CorrelationActivity.this.commStatus != CommunicationStatus.FAILURE) {
						CorrelationActivity.this.syncDone = true;
					}
					break;
				default:
					break;
				}
				CorrelationActivity.this.logger.info("communicationFinishedRunnable Executed");
				// Cleared last, so onResume does not post the runnable again.
				CorrelationActivity.this.communicationInProgress = false;
			}
		};
		int delay = 1500;
		this.handler.postDelayed(this.communicationRunnable, delay);
	}

	@Override
	public void onCommunicationFinished(Set<Integer> sensors) {
		this.waitForCommunication();
	}

	@Override
	public void onProgress(int progress) {
		// Both phases use the same step fragment, so the cases do the same thing.
		switch (this.phase) {
		case PROGRAMMING:
			if (this.stepFragment.isVisible()) {
				this.stepFragment.setProgress(progress);
			}
			break;
		case SYNC:
			if (this.stepFragment.isVisible()) {
				this.stepFragment.setProgress(progress);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTotalProgress(int progress) {

	}

	@Override
	public void onSensorMessage(String msg, int sensorId) {
		switch (this.phase) {
		case PROGRAMMING:
			if (this.stepFragment.isVisible()) {
				SensorType sensor = this.sensorForId(sensorId);
				this.stepFragment.showMessage(msg, sensor);
			}
			break;
		case SYNC:
			if (this.stepFragment.isVisible()) {
				SensorType sensor = this.sensorForId(sensorId);
				this.stepFragment.showMessage(msg, sensor);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSensorStatus(CommunicationStatus status, int sensorId) {
		// Saved before the UI update; it decides whether the next screens appear and whether the
		// done flags are set.
		this.commStatus = status;
		switch (this.phase) {
		case PROGRAMMING:
			if (this.stepFragment.isVisible()) {
				SensorType sensor = this.sensorForId(sensorId);
				this.stepFragment.setStatus(status, sensor);
			}
			break;
		case SYNC:
			if (this.stepFragment.isVisible()) {
				SensorType sensor = this.sensorForId(sensorId);
				this.stepFragment.setStatus(status, sensor);
			}
			break;
		default:
			break;
		}

		// A failure in either phase offers a retry (restartPhase) or, on cancel, the menu.
		if (status == CommunicationStatus.FAILURE) {
			this.showAlert("sync_failed");
		}
	}

	@Override
	public void onLinkStatus(CommunicationStatus status, LinkInfo info) {
		this.commStatus = status;
		switch (this.phase) {
		case PROGRAMMING:
			if (this.stepFragment.isVisible()) {
				// The link status has its own COMM_LINK row in the step fragment.
				this.stepFragment.setStatus(status,
					SensorType.COMM_LINK);
			}
			break;
		case SYNC:
			if (this.stepFragment.isVisible()) {
				this.stepFragment.setStatus(status,
					SensorType.COMM_LINK);
			}
			break;
		default:
			break;
		}

		if (status == CommunicationStatus.FAILURE) {
			this.showAlert("sync_failed");
		}
	}

	@Override
	public void onInfo(String msg) {
	}

	@Override
	public void onDevicePosition(DevicePosition gpsCoord) {
	}

	@Override
	public void onBatteryLevel(int sensorId, double received) {
		// The level is stored as a string under the sensor id itself as the key.
		Preferences.putString(this, Integer.toString(sensorId),
			Double.toString(received));
	}

	private void showNewCorrelation() {
		this.setHeader(R.string.New_Correlation);
		NewCorrelationFragment fragment = new NewCorrelationFragment();
		// check if the user already set a deployment time
		Integer persistedTime = this.loadDeploymentTime();
		if (persistedTime != null) {
			this.deploymentMinutes = persistedTime;
		}
		// use settings for the fragment
		fragment.setDeploymentMinutes(this.deploymentMinutes);

		FragmentTransaction transaction = this.fragmentManager
			.beginTransaction();
		int container = R.id.correlation_fragment_container;
		// Added rather than replaced, as this is the first fragment in the empty container.
		transaction.add(container, fragment);
		transaction.commit();
	}

	private void showCorrelationStep(int phase) {
		PhaseFragment fragment = PhaseFragment.newInstance(phase);
		FragmentTransaction transaction = this.fragmentManager
			.beginTransaction();
		// Phase 1 prepares programming; phase 2 asks the user to collect the sensors and prepares
		// reading. Any other value shows the fragment without header or texts.
		switch (phase) {
		case 1:
			this.setHeader(R.string.Programming);
			fragment.setButtonText(R.string.Program);
			fragment.setDescription(R.string.Program_Sensors);
			break;
		case 2:
			this.showAlert("collect_sensors");
			this.setHeader(R.string.Synchronising);
			fragment.setButtonText(R.string.Read);
			fragment.setDescription(R.string.Read_Sensors);
			// The finished screen was added with add, so it is removed explicitly in the same
			// transaction.
			transaction.remove(this.finishedFragment);
			break;
		default:
			break;
		}

		int container = R.id.correlation_fragment_container;
		transaction.replace(container, fragment);
		transaction.commit();
	}

	private void showPhase(int phase) {
		if (phase == 1) {
			this.setHeader(R.string.Programming);
		} else {
			this.setHeader(R.string.Synchronising);
		}

		this.stepFragment = StepFragment.newInstance(phase);

		FragmentTransaction transaction = this.fragmentManager
			.beginTransaction();
		int container = R.id.correlation_fragment_container;
		transaction.replace(container, this.stepFragment);
		transaction.commit();
	}

	private void showDeployStep() {
		// Nothing is shown when the last status was FAILURE.
		if (this.commStatus != CommunicationStatus.FAILURE) {
			this.gpsTracker.startLocationUpdates();
			this.showAlert("tutorial_deployment");

			this.setHeader(R.string.Deploy_Sensors);
			this.deployFragment = new DeploymentFragment();
			FragmentTransaction transaction = this.fragmentManager
				.beginTransaction();
			int container = R.id.correlation_fragment_container;
			transaction.replace(container, this.deployFragment);
			// commitAllowingStateLoss does not throw if the activity state was already saved,
			// which can happen because this runs from a delayed handler.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Centres on the last fix if one exists. The map goes into its own container, so it sits
	 * beside the deployment fragment. onMapReady then starts the sensor placement display.
	 */
	private void showMap() {
		if (this.gpsTracker.getLastPosition() != null) {
			this.mapFragment = SensorMapFragment.newInstance(
				Double.valueOf(this.gpsTracker.getLastPosition().latitude),
				Double.valueOf(this.gpsTracker.getLastPosition().longitude));
		} else {
			this.mapFragment = SensorMapFragment.newInstance();
		}

		FragmentTransaction transaction = this.fragmentManager.beginTransaction();
		int container = R.id.correlation_map_container;
		transaction.add(container, this.mapFragment);
		transaction.commitAllowingStateLoss();
	}

	private void showDeploymentFinished() {
		// Location updates started in showDeployStep stop here, and the map and deployment screens
		// are removed before the finished screen is added.
		this.gpsTracker.stopLocationUpdates();
		this.setHeader(R.string.Deployment_Finished);
		this.finishedFragment = new DeploymentFinishedFragment();
		this.finishedFragment.setCountdownVisible(true);
		FragmentTransaction transaction = this.fragmentManager.beginTransaction();
		transaction.remove(this.mapFragment);
		transaction.remove(this.deployFragment);
		int container = R.id.correlation_fragment_container;
		transaction.add(container, this.finishedFragment);
		transaction.commitAllowingStateLoss();
	}

	private void showResult() {
		if (this.commStatus != CommunicationStatus.FAILURE) {
			this.setHeader(R.string.Result_Found);
			this.resultFragment = new ResultFragment();
			FragmentTransaction transaction = this.fragmentManager.beginTransaction();
			int container = R.id.correlation_fragment_container;
			transaction.replace(container, this.resultFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Captures the result at scheduling time and shows it after resultDelayMs, with an empty
	 * message. Clearing resultShowing there keeps onResume from scheduling it again; timer.cancel
	 * ends the Timer thread after this single run.
	 */
	private void showCalculatedResult() {
		this.logger.info("showCalculatedResult");
		final CorrelationResult resultLocal = this.result;
		final int resultValueLocal = this.resultValue;

		final Timer timer = new Timer();
		this.resultTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				CorrelationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CorrelationActivity.this.resultShowing = false;
						CorrelationActivity.this.resultFragment
							.showResult(resultLocal, resultValueLocal);
						CorrelationActivity.this.resultFragment
							.showMessage(resultLocal, "");
						CorrelationActivity.this.logger.info("Result shown");
					}
				});
			}
		};
		timer.schedule(this.resultTask, resultDelayMs);
	}

	/**
	 * Shows only the annotation message after the same delay; no result value is displayed.
	 */
	private void showCalculationFailed(CorrelationResult result, final String message) {
		this.logger.info("showCalculationFailed due to " + message);
		final CorrelationResult resultLocal = result;

		final Timer timer = new Timer();
		this.resultTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				CorrelationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CorrelationActivity.this.resultShowing = false;
						CorrelationActivity.this.resultFragment.showMessage(resultLocal, message);
						CorrelationActivity.this.logger.info("Failed message shown");
					}
				});
			}
		};
		timer.schedule(this.resultTask, resultDelayMs);
	}

	private void showAreaDialog() {
		// The dialog is built once with all stored areas; the last used area and then the geocoded
		// address are passed as presets.
		if (this.areaDialog == null) {
			CorrelationRepository repository = new CorrelationRepository();
			this.areaDialog = new AreaDialog(this, repository.getAreas());
			this.areaDialog.setPreset(AppState.getInstance().getLastArea());
			this.areaDialog.setPreset(this.address);
		}

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CorrelationActivity.this.areaDialog.show();
			}
		});
	}

	// Navigation

	private void openMenu() {
		Intent intent = new Intent(this.getApplicationContext(), MenuActivity.class);
		// CLEAR_TOP together with finish returns to an existing menu instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		this.finish();
	}

	private void openSettings() {
		Intent intent = new Intent(this.getApplicationContext(), SettingsActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	private void openResults() {
		Intent intent = new Intent(this.getApplicationContext(), ResultActivity.class);
		int correlationId = this.correlationState.getCorrelation().getId();
		// The results screen gets the saved correlation's id and a first-open flag.
		intent.putExtra("correlationId", correlationId);
		intent.putExtra("firstOpen", true);
		this.startActivity(intent);
		this.finish();
	}

	private void restartActivity() {
		// Relaunching with the same intent and finishing makes a repeat start again from onCreate
		// with fresh state.
		Intent intent = this.getIntent();
		this.startActivity(intent);
		this.finish();
	}

	@Override
	public void onResult(CorrelationResult result, int value) {
		this.result = result;
		this.resultValue = value;

		// Reverse geocoding runs only if the session has a location, on a separate thread, because
		// the lookup is done inline by getAddress.
		GeoLocation country = this.correlationState.getLocation();
		if (country != null) {
			this.geocoder = new ReverseGeocoder(this);

			final GeoLocation finalCountry = country;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Address foundAddress = CorrelationActivity.this.geocoder.getAddress(finalCountry);
					if (foundAddress != null) {
						CorrelationActivity.this.resolveAddress(foundAddress);
					}
				}
			});
			thread.start();
		}

		// Set before scheduling, so onPause can cancel the display and onResume can schedule it
		// again.
		this.resultShowing = true;
		this.showCalculatedResult();
	}

	@Override
	public void onResultFailed(CorrelationResult result, String annotation) {
		this.showCalculationFailed(result, annotation);
	}

	@Override
	public void onRequestConfirmation() {
		ConfirmationDialog dialog = new ConfirmationDialog(this, 0);
		dialog.show();
	}

	/**
	 * Creates the area only if its name is new and selects it in the dialog; a duplicate name only
	 * shows a toast.
	 */
	@Override
	public void onCreateArea(String area) {
		CorrelationRepository repository = new CorrelationRepository();
		if (!repository.areaExists(area)) {
			Area status = repository.createArea(area);
			this.areaDialog.setPreset(status);
		} else {
			Toast.makeText(this, R.string.Area_Already_Exists, Toast.LENGTH_LONG).show();
		}
	}

}
