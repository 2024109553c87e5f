package eu.alvavan.easyscan.correlation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import app.core.ProjectState;
import app.correlation.logic.CorrelationRepository;
import app.correlation.ui.ChoiceFragment;
import app.correlation.ui.DurationFragment;
import app.correlation.ui.ProgressFragment;
import app.deployment.Named;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.deployment.device.Device;
import app.client.common.mobile.core.gps.GpsStatus;
import app.galnezo.SyncScheduler;
import app.mapsupport.GeoUtil;
import app.measurement.MeasurementActivity;
import app.res.ids.ViewIds;
import app.ui.map.GpsFragment;
import app.ui.map.MapFragment;

import eu.alvavan.common.android.ui.sensor.SensorType;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.correlation.communication.CommunicationDialog;
import eu.alvavan.easyscan.correlation.communication.CommunicationFragment;
import eu.alvavan.easyscan.correlation.communication.DeploymentFragment;
import eu.alvavan.easyscan.correlation.communication.NewCorrelationFragment;
import eu.alvavan.easyscan.correlation.communication.ResultFragment;
import eu.alvavan.easyscan.correlation.communication.SaveCorrelationDialog;
import eu.alvavan.easyscan.result.ResultActivity;
import eu.alvavan.easyscan.setup.MenuActivity;

import java.util.Set;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;

/**
 * Runs one correlation from start to finish: choose the deployment time, program both sensors,
 * place them on the map, wait out the countdown, read the sensors back, show the result and save
 * it to an area. Most steps are moved along by listener callbacks and delayed tasks.
 */
public class ESMeasurementActivity extends MeasurementActivity implements DurationFragment.OnDurationListener,
	ChoiceFragment.OnChoiceListener, CommunicationFragment.CommunicationListener, DeploymentFragment.FragmentListener,
	ProgressFragment.OnFinishedListener, ResultFragment.ResultListener, SaveCorrelationDialog.SaveCorrelationListener,
	CommunicationDialog.CommunicationDialogListener, MapFragment.MapListener, GpsFragment.GpsListener {

	// fragments
	private MapFragment mapFragment;
	private GpsFragment gpsFragment;
	private CommunicationFragment stepFragment;
	private DeploymentFragment deployFragment;
	private ProgressFragment finishedFragment;
	private ResultFragment resultFragment;
	private SaveCorrelationDialog areaDialog;

	// state variables
	private int redSensorId, blueSensorId;
	private int deploymentMinutes = 2;
	private int recordingSeconds;
	private boolean resultAfterSave;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ProjectState must hold Integer values under these keys before this activity starts. A
		// missing value fails when it is unboxed to int.
		this.redSensorId = (int) ProjectState.getInstance().getSetting("redSensor");
		this.blueSensorId = (int) ProjectState.getInstance().getSetting("blueSensor");
		if (savedInstanceState == null) {
			this.showNewCorrelation();
		}
	}

	/**
	 * Called when a new correlation is started.
	 * @param deploymentMinutes
	 *            the minutes until the measurement starts
	 */
	@Override
	public void onDurationSelected(int deploymentMinutes, boolean restart) {
		this.log.info("New correlation starts in " + deploymentMinutes + " min");
		this.deploymentMinutes = deploymentMinutes;
		this.showCorrelationStep(1);
	}

	/** The program step's button. */
	@Override
	public void onPrimaryAction() {
		this.showPhase(true);
	}

	/** The read step's button. */
	@Override
	public void onSecondaryAction() {
		this.showPhase(false);
	}

	@Override
	public void onProgrammingSuccess(Set<Integer> completedSensorIds) {
		SyncScheduler scheduler = this.stepFragment.getSyncController();
		int seconds = scheduler.secondsUntilMeasurement();
		// The recording lasts as long as the offset that the scheduler added to the start.
		this.recordingSeconds = scheduler.getTotalOffset() - seconds;

		// A positive value means the sensors have not started measuring yet, so there is still
		// time to deploy them. Otherwise the start has already passed and the alert leads back to
		// the menu.
		if (seconds > 0) {
			this.state = MeasurementState.DEPLOYING;
			this.measuring = true;
			this.showDeployStep();
			this.onMeasurementStarted(seconds);
		} else {
			this.showMessage("timer_expired");
		}
	}

	@Override
	public void onSyncSuccess(Set<Integer> completedSensorIds) {
		this.measuring = false;
		this.showResult();
	}

	/**
	 * Sensors are placed in a fixed order, red then blue, each at the map position under the
	 * centre of the map frame, as a deployment in the selected area.
	 */
	@Override
	public boolean isSensorPlacedAt(int mapLocationX, int mapLocationY, SensorType identifier) {
		LatLong location = this.mapFragment.fromScreenPixels(mapLocationX, mapLocationY);
		if (location == null) {
			return false;
		}
		int serialNo = (identifier == SensorType.RED_SENSOR) ? this.redSensorId : this.blueSensorId;
		Device device = (Device) ProjectState.getInstance().getRangeStore().findLoggerBySerialNo(serialNo);
		ProjectState state = ProjectState.getInstance();
		Named area = state.getDataStore().findAreaByProjectAndName(state.getProjectId(), state.getAreaName());
		return (device != null) && (new CorrelationRepository().createLoggerDeployment(location, device, area) != null);
	}

	@Override
	public void onAllSensorsDeployed() {
		this.showDeploymentFinished();
	}

	/** The finished screen is shown: the sensors are out, the countdown goes on there. */
	@Override
	public void onFinished() {
		if (this.state == MeasurementState.DEPLOYING) {
			this.state = MeasurementState.DEPLOYMENT_FINISHED;
		}
	}

	/**
	 * Runs when a countdown has run out: the one until the sensors start recording, then the one
	 * of the recording itself.
	 */
	@Override
	protected void refreshMeasurement() {
		switch (this.state) {
		case DEPLOYING:
			// The countdown ran out before both sensors were placed. The alert returns to the
			// menu.
			this.showMessage("timer_expired");
			break;
		case DEPLOYMENT_FINISHED:
			this.state = MeasurementState.WAIT_FOR_REC_END;
			this.finishedFragment.start();
			this.onMeasurementCompleted(this.recordingSeconds);
			break;
		case WAIT_FOR_REC_END:
			this.state = MeasurementState.START_MEASUREMENT;
			this.finishedFragment.reset();
			this.showCorrelationStep(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void displayStatus(String timeText) {
		// The finished screen takes priority over the deployment screen. When neither is
		// visible, the tick is dropped.
		if ((this.finishedFragment != null) && this.finishedFragment.isVisible()) {
			this.finishedFragment.setTime(timeText);
		} else if ((this.deployFragment != null) && this.deployFragment.isVisible()) {
			this.deployFragment.setTimerText(timeText);
		}
	}

	@Override
	public void onRepeatCorrelation() {
		this.restartActivity();
	}

	@Override
	public void onShowResult() { // shows the area dialog
		// Decides where onSaveCorrelation goes next: results or menu.
		this.resultAfterSave = true;
		this.showAreaDialog();
	}

	@Override
	public void onBackToMenu() {
		this.openMenu();
	}

	@Override
	public void onSaveResult() {
		this.showAreaDialog();
	}

	@Override
	public void onSaveCorrelation(String name, Named area) {
		CorrelationRepository repository = new CorrelationRepository();
		SignalPairCorrelation correlation = this.resultFragment.getCalculator().getSelectedCorrelation();
		repository.createMetaInfo(correlation, name);
		repository.assignArea(correlation, area);
		ProjectState.getInstance().setArea(area.getName());

		if (this.resultAfterSave) {
			this.openResults(correlation.getId(), name);
		} else {
			this.openMenu();
		}
	}

	@Override
	public void onNewAreaRequested() {
		new CommunicationDialog(this, 0).show();
	}

	@Override
	public void onAreaNameEntered(String area) {
		CorrelationRepository repository = new CorrelationRepository();
		// Duplicate area names are refused with a toast. Nothing is created in that case.
		if (!repository.containsName(area)) {
			this.areaDialog.addArea(repository.findByName(area));
		} else {
			Toast.makeText(this, R.string.Area_Already_Exists, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onMapReady() {
		this.mapFragment.zoomToFit();
	}

	@Override
	public void onMapTouch(MotionEvent e, MapView mapView) {
		// disable tracking when the user touches the map
		if (this.gpsFragment.getGpsController().isTrackingEnabled()) {
			this.gpsFragment.getGpsController().disableTracking();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// The map follows the position only while tracking is on.
		if (this.gpsFragment.getGpsController().isTrackingEnabled()) {
			this.mapFragment.animateToPosition(GeoUtil.fromLocation(location));
		}
	}

	@Override
	public void onGpsStatusChanged(GpsStatus status) {
		if (status == GpsStatus.TRACKING_ENABLED) {
			this.mapFragment.animateToPosition(this.gpsFragment.getGpsController().getLastPosition());
		}
	}

	private void showNewCorrelation() {
		this.setActionBarTitleRes(R.string.New_Correlation);
		this.showFragment(ViewIds.FRAGMENT_CONTAINER, new NewCorrelationFragment(), false, false);
	}

	private void showCorrelationStep(int phase) {
		ChoiceFragment fragment = ChoiceFragment.newInstance(phase);
		switch (phase) {
		case 1:
			this.setActionBarTitleRes(R.string.Programming);
			fragment.setTitleRes(R.string.Program_Sensors);
			fragment.setButtonTextRes(R.string.Program);
			break;
		case 2:
			this.showMessage("collect_sensors");
			this.setActionBarTitleRes(R.string.Synchronising);
			fragment.setTitleRes(R.string.Read_Sensors);
			fragment.setButtonTextRes(R.string.Read);
			break;
		default:
			break;
		}
		this.showFragment(ViewIds.FRAGMENT_CONTAINER, fragment, false, true);
	}

	private void showPhase(boolean programming) {
		// Programming schedules the sensors with the chosen time; otherwise they are read.
		this.setActionBarTitleRes(programming ? R.string.Programming : R.string.Synchronising);
		this.stepFragment = new CommunicationFragment().setProgramming(programming).setMode(this.deploymentMinutes);
		this.showFragment(ViewIds.FRAGMENT_CONTAINER, this.stepFragment, false, true);
	}

	private void showDeployStep() {
		this.setActionBarTitleRes(R.string.Deploy_Sensors);
		// The map is centred on the last GPS fix if one is known. Without the location permission
		// the fix can't be read, as in GpsController, and the map opens at its default position.
		Location fix = this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ? null
			: ((LocationManager) this.getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		this.mapFragment = fix == null ? new MapFragment() : MapFragment.newInstance(fix.getLatitude(), fix.getLongitude(), (byte) 19);
		// The map follows the GPS position until the user moves it.
		this.gpsFragment = new GpsFragment().setTrackingEnabled(true);
		this.deployFragment = new DeploymentFragment();
		this.fragmentManager.beginTransaction().replace(R.id.measurement_map_container, this.mapFragment)
			.add(R.id.measurement_map_container, this.gpsFragment).commitAllowingStateLoss();
		// May run from a delayed callback after the state has been saved. A plain commit would
		// throw in that case.
		this.showFragment(ViewIds.FRAGMENT_CONTAINER, this.deployFragment, false, true);
	}

	private void showDeploymentFinished() {
		this.setActionBarTitleRes(R.string.Deployment_Finished);
		this.finishedFragment = new ProgressFragment();
		// Map and deployment screens are removed together. The countdown continues on the finished
		// screen.
		this.fragmentManager.beginTransaction().remove(this.mapFragment).remove(this.gpsFragment).commitAllowingStateLoss();
		this.showFragment(ViewIds.FRAGMENT_CONTAINER, this.finishedFragment, false, true);
	}

	private void showResult() {
		this.resultFragment = new ResultFragment();
		this.showFragment(ViewIds.FRAGMENT_CONTAINER, this.resultFragment, false, true);
	}

	private void showAreaDialog() {
		// Built once and reused. The address is null unless reverse geocoding finished before the
		// first call.
		if (this.areaDialog == null) {
			this.areaDialog = new SaveCorrelationDialog(this, new CorrelationRepository().listNamed());
			this.areaDialog.setPreselectId(ProjectState.getInstance().getAreaId());
			this.areaDialog.setDefaultName(this.resultFragment.getLocation());
		}
		this.areaDialog.show();
	}

	// Navigation

	private void openMenu() {
		Intent intent = new Intent(this.getApplicationContext(), MenuActivity.class);
		// Returns to an existing menu instance and closes this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		this.finish();
	}

	private void openResults(int correlationId, String name) {
		Intent intent = new Intent(this.getApplicationContext(), ResultActivity.class);
		intent.putExtra("correlationId", correlationId);
		intent.putExtra("correlationName", name);
		intent.putExtra("firstOpen", true);
		this.startActivity(intent);
		this.finish();
	}

	private void restartActivity() {
		// Starts a fresh instance with the same intent, so all state is reset.
		Intent intent = this.getIntent();
		this.startActivity(intent);
		this.finish();
	}
}
