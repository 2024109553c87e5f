/*
 * Runs and displays a sync or programming session with a red and a blue sensor through a
 * SyncScheduler, then reports the outcome to the host activity. onCreate builds the scheduler with
 * this fragment as its DataListener and reads both sensor ids from ProjectState. onCreateView
 * binds the status rows and hides them, and onActivityCreated starts the session. Scheduler
 * callbacks map a sensor id to one of three rows (link, red, blue) and update its icon, text and
 * progress while the fragment is visible. On failure a dialog offers a timed retry or a hand-off
 * to the activity. setProgramming and setMode take effect only if called before the view is
 * created and the session starts.
 */
package eu.alvavan.easyscan.correlation.communication;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ProjectState;
import app.galnezo.DataListener;
import app.galnezo.ResultCode;
import app.galnezo.SyncScheduler;
import app.fragments.BaseFragment;
import app.dravevo.LinkEvent;
import eu.alvavan.common.android.ui.util.PrefsHelper;
import eu.alvavan.common.android.ui.sensor.SensorType;

import eu.alvavan.easyscan.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Communication Fragment.
 */
public class CommunicationFragment extends BaseFragment implements  DataListener {

    /**
     * Set in onAttach from the activity and cleared in onDetach, so every use checks it for null.
     */
    private CommunicationListener listener;

    /**
     * Read from ProjectState in onCreate. sensorFor compares each incoming id against these two to
     * choose a row.
     */
    private int      redSensorId;
    private int      blueSensorId;
    /**
     * Chooses between programming and readout sync. It selects the row texts, the scheduler calls
     * and which success callback the listener gets.
     */
    private boolean  programming;
    /**
     * Used only when programming is true, where it is passed to scheduleSync.
     */
    private int      mode;
    private RelativeLayout frame1;
    private RelativeLayout frame2;
    private RelativeLayout frame3;

    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;

    /**
     * This determinate bar is shown in the WAKEUP state and filled by updateProgress.
     */
    private ProgressBar progressBarDefinite;

    private TextView tvCommunication1;
    private TextView tvCommunication2;
    private TextView tvCommunication3;
    private TextView tvProgressStatus1;
    private TextView tvProgressStatus2;

    private SyncScheduler syncController;

    private ImageView checkIcon1;
    private ImageView checkIcon2;
    private ImageView checkIcon3;

    /**
     * If the red and blue ids are equal, red wins because it is tested first. Any other id maps to
     * NO_SENSORS, which updateStatus draws on the link row.
     */
    private SensorType sensorFor(int sensorId) {
        if (sensorId == redSensorId) {
            return SensorType.RED_SENSOR;
        } else if (sensorId == blueSensorId) {
            return SensorType.BLUE_SENSOR;
        } else {
            return SensorType.NO_SENSORS;
        }
    }

    /**
     * Stops the running sync, then counts down 10 seconds with a tick every 3 seconds. Each tick
     * toasts the remaining seconds, truncated by toSeconds, so about four toasts appear. onFinish
     * resets the rows and starts a fresh sync.
     */
    private void startRetryCountdown() {
        syncController.stopSync();
        CountDownTimer timer = new CountDownTimer(10000, 3000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // The timer can outlive the fragment. With no activity attached, the tick is
                // skipped.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(() -> {
                    String text = String.format(Locale.getDefault(), "%02d sec",
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
                    Toast.makeText(getActivity(), getString(R.string.Restart_Synchronize) + " " + text, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onFinish() {
                // Without an attached activity the countdown ends and no restart happens.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(() -> {
                    hideAll();
                    startSync();
                });
            }
        };
        timer.start();
    }

    private void startSync() {
        // Both ids are always sent, in red-then-blue order.
        int[] sensorIds = new int[]{redSensorId, blueSensorId};

        // In programming mode the selected mode is scheduled for the sensors. Otherwise only the
        // readout settings are stored before the same startSync call.
        if (programming) {
            syncController.scheduleSync(mode, false, sensorIds, true);
        } else {
            syncController.storeReadoutSettings(sensorIds, true);
        }

        // programming is passed as both of the first two flags, so they are either both true or
        // both false.
        syncController.startSync(programming, programming, sensorIds);
    }

    /**
     * Only the red and blue rows have a status text, so other sensor types are ignored. The null
     * checks cover views that are not bound.
     */
    private void setProgressText(String text, SensorType sensor) {
        switch (sensor) {
            case RED_SENSOR:
                if (tvProgressStatus1 != null) {
                    tvProgressStatus1.setText(text);
                }
                break;
            case BLUE_SENSOR:
                if (tvProgressStatus2 != null) {
                    tvProgressStatus2.setText(text);
                }
                break;
        }
    }

    /**
     * Returns a HashSet, so equal red and blue ids yield a single element.
     */
    public Set<Integer> getSensorIds() {
        Set<Integer> result = new HashSet<>();
        result.add(redSensorId);
        result.add(blueSensorId);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the session here, after onCreate has created the scheduler.
        startSync();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement CommunicationListener, or attaching fails with a
            // ClassCastException.
            listener = (CommunicationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment receives every scheduler callback as its DataListener.
        syncController = new SyncScheduler(getActivity(), this);
        // Fast sampling follows the boolean preference high.compression.correlation, which
        // defaults to false.
        syncController.setFastSampling(
                PrefsHelper.getBooleanPrefOrDefault(getActivity(), "high.compression.correlation", false));

        // The cast unboxes the value, so the setting must hold an Integer. A null or a value of
        // another type throws here.
        redSensorId = (Integer) ProjectState.getInstance().getSetting("redSensor");
        blueSensorId = (Integer) ProjectState.getInstance().getSetting("blueSensor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // programming must already be set here for the correct header message to appear.
        showMessageResource(programming ? R.string.Programming : R.string.Synchronising);
        View view = inflater.inflate(R.layout.fragment_communication_equipment, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        checkIcon1 = view.findViewById(R.id.check_communication_1);
        checkIcon2 = view.findViewById(R.id.check_communication_2);
        checkIcon3 = view.findViewById(R.id.check_communication_3);

        progressBar1 = view.findViewById(R.id.pb_communication_1);
        progressBar2 = view.findViewById(R.id.pb_communication_2);
        progressBar3 = view.findViewById(R.id.pb_communication_3);

        frame1 = view.findViewById(R.id.frame_communication_1);
        frame2 = view.findViewById(R.id.frame_communication_2);
        frame3 = view.findViewById(R.id.frame_communication_3);

        tvCommunication1 = view.findViewById(R.id.tv_communication_1);
        tvCommunication2 = view.findViewById(R.id.tv_communication_2);
        tvCommunication3 = view.findViewById(R.id.tv_communication_3);

        tvProgressStatus1 = view.findViewById(R.id.tvProgressStatus_1);
        tvProgressStatus2 = view.findViewById(R.id.tvProgressStatus_2);

        progressBarDefinite = view.findViewById(R.id.pb_communication_definite);
        // All rows start invisible, and the callbacks reveal them one by one.
        hideAll();
    }

    /**
     * Also called by the retry countdown before a restart. The per-row progress bars and the
     * status texts keep their current state.
     */
    private void hideAll() {
        checkIcon1.setVisibility(View.INVISIBLE);
        checkIcon2.setVisibility(View.INVISIBLE);
        checkIcon3.setVisibility(View.INVISIBLE);
        frame1.setVisibility(View.INVISIBLE);
        frame2.setVisibility(View.INVISIBLE);
        frame3.setVisibility(View.INVISIBLE);
        tvCommunication1.setVisibility(View.INVISIBLE);
        tvCommunication2.setVisibility(View.INVISIBLE);
        tvCommunication3.setVisibility(View.INVISIBLE);
        progressBarDefinite.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scheduler is released here, matching its creation in onCreate. onDestroyView only
        // stops the sync, so the scheduler survives when the view is recreated.
        syncController.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        syncController.stopSync();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    /**
     * First picks a row and its three texts from the sensor type, then applies the result code to
     * that row. The link uses row 1, red row 2 and blue row 3. Example: PROGRESS for the red id
     * while programming shows frame2 and progressBar2 with the Programming_Red_Sensor text and
     * hides the determinate bar. A later SUCCESS hides progressBar2 and shows the ok icon with the
     * success text.
     */
    private void updateStatus(ResultCode statusCode, SensorType sensor) {
        String wakeup = getString(R.string.Wakeup_Sensors);
        String progressText = "";
        String successText = "";
        String failureText = "";
        ProgressBar pb;
        ImageView check;
        TextView tv;
        RelativeLayout frame;

        switch (sensor) {
            case BLUE_SENSOR:
                pb = progressBar3;
                check = checkIcon3;
                tv = tvCommunication3;
                frame = frame3;
                if (programming) {
                    progressText = getString(R.string.Programming_Blue_Sensor);
                    successText = getString(R.string.Programming_bluesensor_success);
                    failureText = getString(R.string.Programming_bluesensor_failure);
                } else {
                    progressText = getString(R.string.sync_bluesensor_progress);
                    successText = getString(R.string.sync_bluesensor_success);
                    failureText = getString(R.string.sync_bluesensor_failure);
                }
                break;
            case RED_SENSOR:
                pb = progressBar2;
                check = checkIcon2;
                tv = tvCommunication2;
                frame = frame2;
                if (programming) {
                    progressText = getString(R.string.Programming_Red_Sensor);
                    successText = getString(R.string.programming_redsensor_success);
                    failureText = getString(R.string.programming_redsensor_failure);
                } else {
                    progressText = getString(R.string.sync_redsensor_progress);
                    successText = getString(R.string.sync_redsensor_success);
                    failureText = getString(R.string.sync_redsensor_failure);
                }
                break;
            case COMM_LINK:
                pb = progressBar1;
                check = checkIcon1;
                tv = tvCommunication1;
                frame = frame1;
                progressText = getString(R.string.Connecting_GalneZo);
                successText = getString(R.string.Link_Connected);
                failureText = getString(R.string.Link_Failed);
                break;
            // Other sensor types fall back to the link row with empty texts, so a success or
            // failure here sets an empty label.
            default:
                pb = progressBar1;
                check = checkIcon1;
                tv = tvCommunication1;
                frame = frame1;
                break;
        }

        switch (statusCode) {
            case SUCCESS:
                pb.setVisibility(View.GONE);
                check.setImageResource(R.drawable.status_ok);
                check.setVisibility(View.VISIBLE);
                tv.setText(successText);
                break;
            case FAILURE:
                pb.setVisibility(View.GONE);
                check.setImageResource(R.drawable.status_error);
                check.setVisibility(View.VISIBLE);
                tv.setText(failureText);
                break;
            case PROGRESS:
                frame.setVisibility(View.VISIBLE);
                pb.setVisibility(View.VISIBLE);
                tv.setText(progressText);
                // A PROGRESS update hides the determinate bar that a WAKEUP may have shown.
                progressBarDefinite.setVisibility(View.GONE);
                break;
            case WAKEUP:
                frame.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                tv.setText(wakeup);
                // WAKEUP swaps the row's spinner for the determinate bar, which updateProgress
                // fills.
                progressBarDefinite.setVisibility(View.VISIBLE);
                break;
        }
        // The label is made visible for every code, including codes without a case above.
        tv.setVisibility(View.VISIBLE);
    }
    /**
     * A value of -1 is skipped and keeps the last value shown. Any other value is written as a
     * percent into the first status text and into the determinate bar, so 42 gives "42%".
     * onSignalLevel feeds the raw rssi value in here unchanged.
     */
    private void updateProgress(int percent) {
        if (percent != -1) {
            if (tvProgressStatus1 != null) {
                String percentText = String.valueOf(percent).concat("%");
                tvProgressStatus1.setText(percentText);
            }

            if (progressBarDefinite != null) {
                progressBarDefinite.setProgress(percent);
            }
        }
    }

    @Override
    public void onDeviceFound(String name, int sensorId) {
        // Callbacks are dropped while the fragment is not visible, which also keeps them away from
        // views that are not shown.
        if (isVisible()) {
            setProgressText(name, sensorFor(sensorId));
        }
    }

    @Override
    public void onSignalLevel(int rssiValue) {
        if (isVisible()) {
            updateProgress(rssiValue);
        }
    }

    @Override
    public void onProgressResult(ResultCode statusCode, int sensorId) {
        if (isVisible()) {
            updateStatus(statusCode, sensorFor(sensorId));
        }
    }

    @Override
    public void onStatusText(String statusText) {

    }

    @Override
    public void onResult(ResultCode statusCode, LinkEvent event) {
        if (isVisible()) {
            updateStatus(statusCode, SensorType.COMM_LINK);
        }
        // The failure dialog is shown whether or not the fragment is visible.
        if (statusCode == ResultCode.FAILURE) {
            showSimpleDialog("sync_failed");
        }
    }

    @Override
    public void onProgressChanged(int plannedCount) {
    }

    /**
     * An empty set counts as success and is passed to the listener, while a non-empty set shows
     * the failure dialog. Nothing happens once the listener has been detached.
     */
    @Override
    public void onChannelsChanged(Set<Integer> completedSensorIds) {
        if (listener != null) {
            if (completedSensorIds.size() == 0) {
                if (programming) {
                    listener.onProgrammingSuccess(completedSensorIds);
                } else {
                    listener.onSyncSuccess(completedSensorIds);
                }
            } else {
                showSimpleDialog("sync_failed");
            }
        }
    }

    public SyncScheduler getSyncController() {
        return syncController;
    }

    public int getRedSensorId() {
        return redSensorId;
    }

    public int getBlueSensorId() {
        return blueSensorId;
    }

    /**
     * Returns this so the call can be chained with setMode before the fragment is added.
     */
    public CommunicationFragment setProgramming(boolean isProgramming) {
        this.programming = isProgramming;
        return this;
    }

    public CommunicationFragment setMode(int selectedMode) {
        this.mode = selectedMode;
        return this;
    }

    @Override
    public void onSecondaryClick(String tag) {
        super.onSecondaryClick(tag);

        // The secondary button of the sync_failed dialog gives up and tells the activity.
        switch (tag) {
            case "sync_failed":
                if (listener != null) {
                    listener.onSyncFailed();
                }
                break;
        }
    }

    @Override
    public void onMeasurement(int sensorId, double value) {
        // Each value is stored as a string preference keyed by the decimal sensor id. For example,
        // sensor 12 reading 3.5 is stored under "12" as "3.5".
        PrefsHelper.setStringPref(getActivity(), Integer.toString(sensorId), Double.toString(value));
    }

    @Override
    public void onPrimaryClick(String tag) {
        super.onPrimaryClick(tag);
        switch (tag) {
            case "sync_failed":
                // The primary button of the sync_failed dialog retries after the countdown.
                startRetryCountdown();
                break;
        }
    }

    /**
     * Implemented by the host activity. The success methods receive the set given to
     * onChannelsChanged.
     */
    public interface CommunicationListener {
        void onSyncSuccess(Set<Integer> completedSensorIds);
        void onSyncFailed();
        void onProgrammingSuccess(Set<Integer> completedSensorIds);
    }

}
