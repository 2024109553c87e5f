/*
 * Fragment form where the user enters the red and blue sensor serial numbers. Optional arguments
 * from newInstance prefill the two fields. Pressing save validates the text, fetches or creates
 * each logger in the range store, colors it, and records both serials as project settings. The
 * hosting activity must implement OnSensorsSavedListener, which is notified after every save
 * press, whether or not validation passed.
 */
package eu.alvavan.easyscan.setup.sensors;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.export.MeasurementHelper;
import app.core.ProjectState;
import app.fragments.BaseFragment;
import app.device.type.Color2;
import app.schedule.source.EntrySource;
import app.deployment.device.Device;
import app.deployment.logger.LoggerDevice;

import eu.alvavan.easyscan.R;

public class AddSensorsFragment extends BaseFragment implements View.OnClickListener {
	
	private EditText redSerialInput;
    private EditText blueSerialInput;
	
	/**
	 * A value of 0 means no prefill; these are set from the arguments in onCreate and read in
	 * bindViews.
	 */
	private int redSerialNo = 0;
	private int blueSerialNo = 0;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnSensorsSavedListener listener;

	private void bindViews(View rootView) {
		Button addSensorsButton = (Button) rootView.findViewById(R.id.bSaveSensorData);
		addSensorsButton.setOnClickListener(this);
		redSerialInput = (EditText) rootView.findViewById(R.id.etRedSerialNo);
		blueSerialInput = (EditText) rootView.findViewById(R.id.etBlueSerialNo);

		if (redSerialNo != 0) {
			redSerialInput.setText(String.valueOf(redSerialNo));
		}

		if (blueSerialNo != 0) {
			blueSerialInput.setText(String.valueOf(blueSerialNo));
		}
	}

	public static AddSensorsFragment newInstance(int redDeviceId, int blueDeviceId) {
		AddSensorsFragment fragment = new AddSensorsFragment();
		Bundle args = new Bundle();
		// Arguments are attached only when both serials are nonzero, so a single stored serial
		// leaves both fields empty.
		if (redDeviceId != 0 && blueDeviceId != 0) {
			args.putInt("redSerial", redDeviceId);
			args.putInt("blueSerial", blueDeviceId);
			fragment.setArguments(args);
		}
		return fragment;
	}

	/**
	 * Invalid input only shows a toast; nothing is stored.
	 */
	private void saveSensors() {
		String redSensorString = getRedSerial();
		String blueSensorString = getBlueSerial();
		if(validateSerials(redSensorString, blueSensorString)) {
			assignSensors(Integer.parseInt(redSensorString.trim()), Integer.parseInt(blueSensorString.trim()));
		}
	}

	private boolean validateSerials(String redSensorString, String blueSensorString) {
		String msg = "";
		String invalidSerial = redSensorString;
		boolean sixDigitSerials = MeasurementHelper.isSpecialCompany(getActivity());
		// The special-company case accepts 6 or 7 digits, with the seventh optional; otherwise
		// exactly 7 are required. Input is trimmed before matching, so " 123456 " passes only in
		// the special-company case.
		String regex = sixDigitSerials ? "\\d\\d\\d\\d\\d\\d\\d?" : "\\d\\d\\d\\d\\d\\d\\d";
		if(redSensorString != null && redSensorString.trim().matches(regex)) {
			int redSensor = Integer.parseInt(redSensorString.trim());
			if(blueSensorString != null && blueSensorString.trim().matches(regex)) {
				int blueSensor = Integer.parseInt(blueSensorString.trim());
				// Two identical serials are rejected even when both match the pattern.
				if(redSensor == blueSensor) {
					msg = getString(R.string.Same_Sensors);
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
			}
			// Reaching this point means red was valid and blue was not, so the logged serial
			// switches to blue.
			msg = getString((sixDigitSerials ? R.string.Blue_Sensor_6_Or_7_Digits : R.string.Blue_Sensor_7_Digits));
			invalidSerial = blueSensorString;
		} else {
			msg = getString((sixDigitSerials ? R.string.Red_Sensor_6_Or_7_Digits : R.string.Red_Sensor_7_Digits));
		}
		logger.error(msg + ": " + invalidSerial);
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Each logger is found or created and colored, then both are updated, and their serials become
	 * the redSensor and blueSensor settings that the splash check reads.
	 */
	public void assignSensors(int red, int blue) {
		EntrySource store = ProjectState.getInstance().getRangeStore();
		Device redDev = (LoggerDevice) store.getOrCreateLogger(red);
		redDev.setDeviceColor(Color2.RED);
		Device blueDev = (LoggerDevice) store.getOrCreateLogger(blue);
		blueDev.setDeviceColor(Color2.BLUE);
		store.updateLogger(redDev);
		store.updateLogger(blueDev);
		ProjectState.getInstance().storeProjectSetting("redSensor", redDev.getSerialNo());
		ProjectState.getInstance().storeProjectSetting("blueSensor", blueDev.getSerialNo());
		logger.info("Added sensors to project : " + red + " and " + blueDev);
	}

	public String getBlueSerial() {
		return blueSerialInput.getText().toString();
	}

	public String getRedSerial() {
		return redSerialInput.getText().toString();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time when the host does not implement the listener.
		try {
			listener = (OnSensorsSavedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bSaveSensorData:
				saveSensors();
				// The listener is called even when saveSensors rejected the input.
				listener.onSensorsSaved();
				break;
			default:
				break;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, both serials keep their default of 0.
		if (getArguments() != null) {
			redSerialNo = getArguments().getInt("redSerial");
			blueSerialNo = getArguments().getInt("blueSerial");
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_add_sensors,
				container, false);
		bindViews(rootView);
		return rootView;
	}

    @Override
    public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to a detached activity.
		listener = null;
	}

	public interface OnSensorsSavedListener {
        void onSensorsSaved();
	}
}
