/*
 * Drives the deployment screen, where the user places the red sensor and then the blue one at the
 * spot under the centre of the map frame. Each press of the save button asks the host, through
 * FragmentListener, whether the current stage's sensor could be placed at that centre point. Only
 * a true answer moves sensorState from RED_SENSOR to BLUE_SENSOR and then to ALL_SENSORS. After
 * each press the banner, stage icons and blinking centre marker are redrawn for the resulting
 * stage, and on reaching ALL_SENSORS the host is told that all sensors are out. While the screen
 * is shown, the host pushes countdown text in through setTimerText.
 */
package eu.alvavan.easyscan.correlation.communication;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.fragments.BaseFragment;
import eu.alvavan.common.android.ui.sensor.SensorType;

import eu.alvavan.easyscan.R;

public class DeploymentFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * The host activity must implement this. The boolean from isSensorPlacedAt is what decides
	 * whether a press moves the stage on.
	 */
	public interface FragmentListener {
		public void onAllSensorsDeployed();
		public boolean isSensorPlacedAt(int mapLocationX, int mapLocationY, SensorType identifier);
	}

	private ImageButton saveButton;
	private RelativeLayout mapFrame;
	private TextView stageText;
	private TextView timerText;
	
	private LinearLayout phaseIndicator;
	private ImageView blueCenter;
	private ImageView redCenter;
	private ImageView redStage;
	private ImageView blueStage;
	private ImageView centerRing;
	
	private FragmentListener listener;
	/**
	 * The current placement stage. It starts at RED_SENSOR and is changed only by
	 * updateDeploymentStage.
	 */
	private SensorType sensorState = SensorType.RED_SENSOR;



	/**
	 * timerText is assigned in onCreateView, so the view must exist; the host calls this only
	 * while the fragment is visible.
	 */
	public void setTimerText(String time) {
		timerText.setText(time);
	}
	
	/**
	 * Starts the blink animation when the marker is made visible; it keeps running until the next
	 * stage calls clearAnimation.
	 */
	private void blinkSensor(ImageView markerToBlink, int visibility){
		markerToBlink.setVisibility(visibility);
		if(visibility == View.VISIBLE)
			markerToBlink.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.marker_blink));
		if(visibility == View.INVISIBLE)
			markerToBlink.setVisibility(visibility);
	}

	private void initializeViews(View view){
		saveButton				= (ImageButton) view.findViewById(R.id.bSaveSensorPos);
		mapFrame				= (RelativeLayout) view.findViewById(R.id.mapFrame);
		phaseIndicator			= (LinearLayout) view.findViewById(R.id.deployPhaseIndicator);
		blueCenter				= (ImageView) view.findViewById(R.id.ImapCenterBlue);
		redCenter				= (ImageView) view.findViewById(R.id.ImapCenterRed);
		centerRing				= (ImageView) view.findViewById(R.id.ImapCenterRing);
		redStage				= (ImageView) view.findViewById(R.id.ivRedStage);
		blueStage				= (ImageView) view.findViewById(R.id.ivBlueStage);
		stageText				= (TextView) view.findViewById(R.id.tvDeploymentStage);
		timerText				= (TextView) view.findViewById(R.id.tv_timer);
		
		saveButton				.setOnClickListener(this);
	}
	
	/**
	 * Targets the centre of mapFrame. For example, with getX 0 and width 1081, the integer
	 * division width / 2 gives 540, so x is 540.0 and the host receives 540.
	 */
	private void updateDeploymentStage() {

		float x = mapFrame.getX() + mapFrame.getWidth() / 2;
		float y = mapFrame.getY() + mapFrame.getHeight() / 2;

		// A false answer leaves the stage unchanged, so the user can move the map and press again.
		// ALL_SENSORS and the other states are not advanced here.
		switch (sensorState) {
		case RED_SENSOR:
			if (listener.isSensorPlacedAt((int) x, (int) y, SensorType.RED_SENSOR))
				sensorState = SensorType.BLUE_SENSOR;
			break;
		case BLUE_SENSOR:
			if(listener.isSensorPlacedAt((int) x, (int) y, SensorType.BLUE_SENSOR))
				sensorState = SensorType.ALL_SENSORS;
			break;
		default:
			break;
		}
	}

	/**
	 * Only RED_SENSOR and BLUE_SENSOR have a marker to blink; for ALL_SENSORS the markers are
	 * cleared in updateStage.
	 */
	private void updateBackgrounds(SensorType stage) {
		switch (stage) {
		case RED_SENSOR:
			blueCenter.setVisibility(View.INVISIBLE);
			blinkSensor(redCenter, View.VISIBLE);
			break;
		case BLUE_SENSOR:
			redCenter.clearAnimation();
			redCenter.setVisibility(View.INVISIBLE);
			blinkSensor(blueCenter, View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void updateStage(SensorType stage) {
		// Colours are read through the activity's resources, so nothing is redrawn while the
		// fragment is not attached.
		if(getActivity() != null){
			switch (stage) {
			case RED_SENSOR:
				saveButton.setVisibility(View.VISIBLE);
				stageText.setText(R.string.status_deploymentstage_red);
				blueCenter.setVisibility(View.INVISIBLE);
	            phaseIndicator.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
	            stageText.setTextColor(getActivity().getResources().getColor(R.color.white));
	            centerRing.setVisibility(View.VISIBLE);
				redStage.setImageResource(R.drawable.status_red_active);
				blueStage.setImageResource(R.drawable.status_blue);
				break;
			case BLUE_SENSOR:
				saveButton.setVisibility(View.VISIBLE);
				stageText.setText(R.string.status_deploymentstage_blue);
	            stageText.setTextColor(getActivity().getResources().getColor(R.color.white));
				phaseIndicator.setBackgroundColor(getActivity().getResources().getColor(R.color.blue));
				redCenter.setVisibility(View.INVISIBLE);
				redStage.setImageResource(R.drawable.status_red);
				blueStage.setImageResource(R.drawable.status_blue_active);
				centerRing.setVisibility(View.VISIBLE);
				break;
			case ALL_SENSORS:
				// Hiding the button means no further press can reach updateDeploymentStage after
				// the last sensor is placed.
				saveButton.setVisibility(View.GONE);
				stageText.setText(R.string.status_deploymentstage_finished);
				redStage.setImageResource(R.drawable.status_red_active);
				blueStage.setImageResource(R.drawable.status_blue_active);
				centerRing.setVisibility(View.INVISIBLE);
				redCenter.clearAnimation();
				redCenter.setVisibility(View.INVISIBLE);
				blueCenter.clearAnimation();
				blueCenter.setVisibility(View.INVISIBLE);
				stageText.setTextColor(getActivity().getResources().getColor(R.color.white));
	            phaseIndicator.setBackgroundColor(getActivity().getResources().getColor(R.color.anthrazit));
	            break;
			case NO_SENSORS:
				saveButton.setVisibility(View.GONE);
				stageText.setText(R.string.status_deploymentstage_start);
	            stageText.setTextColor(getActivity().getResources().getColor(R.color.anthrazit));
	            phaseIndicator.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
	            redCenter.setVisibility(View.INVISIBLE);
	            redStage.setImageResource(R.drawable.status_red);
				blueStage.setImageResource(R.drawable.status_blue);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// A host without the interface fails here at attach, not on the first press.
			listener = (FragmentListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The stage is advanced first so that the banner and markers are redrawn for the stage the
		// host accepted. After a rejected placement, they are redrawn for the unchanged stage.
		case R.id.bSaveSensorPos:
			updateDeploymentStage();
			updateStage(sensorState);
			updateBackgrounds(sensorState);
			// The host is told only once the blue sensor is accepted; its handler replaces this
			// fragment with the finished screen.
			if (sensorState == SensorType.ALL_SENSORS)
				listener.onAllSensorsDeployed();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		showMessageResource(R.string.Deploy_Sensors);
		View view = inflater.inflate(R.layout.fragment_map_controls_deployment,
				container, false);
		initializeViews(view);
		// The banner for sensorState appears at once, but a marker starts blinking only through
		// updateBackgrounds, which runs on a press.
		updateStage(sensorState);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the host reference, so listener stays null between detach and the next attach.
		listener = null;
	}
}
