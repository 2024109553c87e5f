/*
 * Connects a location controller to the host activity and a single tracking button. The controller
 * is built in onCreate, started when the view is inflated, and stopped, released and dropped in
 * onDetach, so methods called in between assume it exists. Controller callbacks arrive in
 * onLocationChanged and onGpsStatusChanged, go on to the activity's GpsListener, and drive the
 * button image and the icon fade. When location is found unavailable, pendingEnable is set and a
 * dialog or toast is shown; the next AVAILABLE status clears it and, depending on trackingEnabled,
 * either enables tracking or asks the user first.
 */
package app.ui.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.client.common.mobile.core.gps.GpsController;
import app.client.common.mobile.core.gps.GpsStatus;
import app.res.ids.AnimIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.fragments.BaseFragment;

/**
 * Manages handling GPS information
 */
public class GpsFragment extends BaseFragment implements View.OnClickListener, GpsController.Listener {

    /**
     * Set in onAttach from the host activity and cleared in onDetach; the null checks cover
     * callbacks that arrive after detach.
     */
    private GpsListener listener;
    private GpsController gpsController;
    /**
     * Records that location was found unavailable, so the next AVAILABLE status can follow up with
     * the tracking dialog.
     */
    private boolean pendingEnable = false;
    /**
     * When true, every AVAILABLE status enables tracking directly; when false, the user is asked
     * instead. Use the chainable setter before the fragment is attached.
     */
    private boolean trackingEnabled = true;
    private ImageButton trackingButton;
    public ImageView trackingIcon;

    /**
     * Only a change to VISIBLE plays the fade-in; hiding is immediate, and other values such as
     * GONE are applied without animation.
     */
    private void animateVisibility(ImageView view, int value) {
        view.setVisibility(value);
        if (value == View.VISIBLE) {
            final Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), AnimIds.fadeIn);
            view.startAnimation(fadeAnimation);
        }
        if (value == View.INVISIBLE) {
            view.setVisibility(value);
        }
    }

    /**
     * Runs on each resume; the refresh comes first so getStatus reflects the current device
     * settings, for example after returning from the location settings screen. If location is
     * still unavailable, the "enable_location" dialog is shown, and its primary button opens those
     * settings.
     */
    private void enableTrackingByDefault() {
        logger.info("enableGpsTrackingByDefault " + trackingEnabled);
        gpsController.refresh();
        if (gpsController.getStatus() == GpsStatus.UNAVAILABLE) {
            pendingEnable = true;
            showSimpleDialog("enable_location");
        }
    }

    private void bindViews(View root) {
        trackingButton = (ImageButton) root.findViewById(ViewIds.trackingButton);
        trackingIcon = (ImageView) root.findViewById(ViewIds.trackingIcon);
        // The fragment handles the click itself; onClick filters by view id.
        trackingButton.setOnClickListener(this);
    }

    /**
     * Switch the tracking icon based on the provided state
     *
     * @param trackingOn turn on the tracking icon when true, or off when false.
     */
    public void updateTrackingIcon(boolean trackingOn) {
        // getActivity is null once the fragment is detached; the update is then skipped rather
        // than reading resources.
        AppCompatActivity dlg = (AppCompatActivity) getActivity();
        if (dlg != null) {
            if (trackingOn) {
                trackingButton.setImageDrawable(dlg.getResources().getDrawable(DrawableIds.trackingOn));
                animateVisibility(trackingIcon, View.VISIBLE);
            } else {
                trackingButton.setImageDrawable(dlg.getResources().getDrawable(DrawableIds.trackingOff));
                animateVisibility(trackingIcon, View.INVISIBLE);
            }
        }
    }

    public GpsController getGpsController() {
        return gpsController;
    }

    public GpsFragment setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
        return this;
    }

    /**
     * Unavailable location shows a toast and forces tracking off, available toggles tracking, and
     * any other status, including the two tracking states, does nothing. The new icon appears
     * later through onGpsStatusChanged, not here.
     */
    public void onTrackingButtonClicked() {
        if (gpsController != null) {
            switch (gpsController.getStatus()) {
                case UNAVAILABLE:
                    showToast(this.getResources().getString(StringIds.gpsUnavailable));
                    gpsController.disableTracking();
                    break;
                case AVAILABLE:
                    //Toggle tracking
                    if (gpsController.isTrackingEnabled()) {
                        gpsController.disableTracking();
                    } else {
                        gpsController.enableTracking();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onSecondaryClick(String key) {
        super.onSecondaryClick(key);

        switch (key) {
            default:
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }


    @Override
    public void onPrimaryClick(String key) {
        super.onPrimaryClick(key);
        switch (key) {
            // Primary button of the dialog shown on AVAILABLE when tracking is not enabled by
            // default.
            case "enable_tracking":
                gpsController.enableTracking();
                break;
            case "enable_location":
                // Opens the system location settings; on return, onActivityResult refreshes the
                // controller so the new status gets reported.
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(settingsIntent, 0);
                break;
            default:
        }
    }

    @Override
    public void onGpsStatusChanged(GpsStatus status) {
        logger.info("GPS tracking status in gps fragment: " + status.toString());
        // The listener is told before local handling, so the activity sees every status even when
        // the branches below change tracking.
        if (listener != null) {
            listener.onGpsStatusChanged(status);
        }
        switch (status) {
            case TRACKING_ENABLED:
                updateTrackingIcon(true);
                break;
            case TRACKING_DISABLED:
                updateTrackingIcon(false);
                break;
            case UNAVAILABLE:
                // Sets pendingEnable so that, once location returns, the AVAILABLE branch can
                // follow up.
                pendingEnable = true;
                showToast(this.getResources().getString(StringIds.gpsUnavailable));
                gpsController.disableTracking();
                break;
            case AVAILABLE:
                // With trackingEnabled false, the dialog appears only when an unavailable status
                // came first. For example, an unavailable status followed by an available one
                // shows "enable_tracking" once and clears the flag. With trackingEnabled true,
                // tracking starts on every AVAILABLE status.
                if (pendingEnable) {
                    if (!trackingEnabled)
                        showSimpleDialog("enable_tracking");
                    pendingEnable = false;
                }
                if (trackingEnabled) {
                    gpsController.enableTracking();

                }
            default:

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code and result are ignored; any returning activity triggers a refresh.
        gpsController.refresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement GpsListener, otherwise attaching fails with a
            // ClassCastException.
            listener = (GpsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.trackingButton) {
            onTrackingButtonClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // onCreateView, onActivityResult and onDetach call the controller directly, so it has
            // to be created here.
            gpsController = new GpsController(getActivity(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.gpsFragment, container, false);
        bindViews(v);
        // Location updates start with view creation; stop and release happen in onDetach.
        gpsController.start();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        gpsController.stop();
        gpsController.release();
        listener = null;
        gpsController = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        enableTrackingByDefault();

    }

    /**
     * The host activity implements this to receive each location fix and each status change passed
     * on from the controller.
     */
    public interface GpsListener {
        void onLocationChanged(Location loc);

        void onGpsStatusChanged(GpsStatus status);
    }

}
