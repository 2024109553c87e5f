/*
 * Runs a measurement screen: a toggle that starts and stops a run, three progress bars shown one
 * at a time as the run advances, and a mode button beside a status icon. User actions go to the
 * hosting activity through MeasurementListener, and the activity pushes state back with
 * setProgressStage and setMode. The running flag, written by both onClick and setProgressStage,
 * decides whether the next toggle press asks to start or to stop. Views are bound in onCreateView,
 * and onResume calls onViewReady so the activity knows they can be updated.
 */
package eu.alvavan.common.android.ui.listening.soundbars;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.fragments.BaseFragment;
import melbetix.status.EventStatus;
import eu.alvavan.common.android.ui.listening.EditMode;

public class MeasurementFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton toggleButton;
    private ProgressBar progressStage1;
    private ProgressBar progressStage2;
    private ProgressBar progressStage3;
    private RelativeLayout container;
    private ImageButton modeButton;
    private ImageView icon;
    private MeasurementListener listener;
    private boolean running = false;
    private EditMode mode = EditMode.CREATE;

    /**
     * Null when the fragment has no activity or the status is not one of the three handled;
     * setting a null drawable leaves the icon empty.
     */
    private Drawable getLeakIcon(EventStatus status) {
        if (getActivity() != null) {
            switch (status) {
                case LEAK:
                    return getActivity().getResources().getDrawable(DrawableIds.ICON_LEAK);
                case NO_LEAK:
                    return getActivity().getResources().getDrawable(DrawableIds.ICON_NO_LEAK);
                case INVESTIGATION:
                    return getActivity().getResources().getDrawable(DrawableIds.ICON_INVESTIGATION);
                default:
                    return null;
            }
        }
        return null;
    }

    private void reportCenter() {
        listener.onLocationCaptured(getCenterX(), getCenterY());
    }

    /**
     * Centre in the parent's coordinates; the width is halved in integer division, so x 100.0 and
     * width 51 give 100 + 25 = 125.
     */
    public int getCenterX() {
        return (int) (container.getX() + (container.getWidth() / 2));
    }

    public int getCenterY() {
        return (int) (container.getY() + (container.getHeight() / 2));
    }

    public void bindViews(View v) {
        toggleButton = v.findViewById(ViewIds.TOGGLE_BUTTON);
        container = v.findViewById(ViewIds.CENTER_CONTAINER);
        progressStage1 = v.findViewById(ViewIds.PROGRESS_STAGE_1);
        progressStage2 = v.findViewById(ViewIds.PROGRESS_STAGE_2);
        progressStage3 = v.findViewById(ViewIds.PROGRESS_STAGE_3);
        modeButton = v.findViewById(ViewIds.MODE_BUTTON);
        icon = v.findViewById(ViewIds.STATUS_ICON);

        toggleButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
    }

    /**
     * Needs views bound; only MOVE uses the active background and shows the status icon, the other
     * modes hide it. The stored mode is what the mode button later reports.
     */
    public void setMode(EditMode mode, EventStatus status) {
        this.mode = mode;
        switch (mode) {
            case CREATE:
                modeButton.setBackgroundResource(DrawableIds.BUTTON_BG_NORMAL);
                modeButton.setImageDrawable(getResources().getDrawable(DrawableIds.ICON_CREATE));
                icon.setVisibility(View.INVISIBLE);
                break;
            case MOVE:
                modeButton.setBackgroundResource(DrawableIds.BUTTON_BG_ACTIVE);
                modeButton.setImageDrawable(getResources().getDrawable(DrawableIds.ICON_MOVE));
                icon.setImageDrawable(getLeakIcon(status));
                icon.setVisibility(View.VISIBLE);
                break;
            case EDIT:
                modeButton.setBackgroundResource(DrawableIds.BUTTON_BG_NORMAL);
                modeButton.setImageDrawable(getResources().getDrawable(DrawableIds.ICON_EDIT));
                icon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Stages 0 to 2 show the matching progress bar; stage 3 hides them all and ends the run.
     */
    public void setProgressStage(int stage) {
        // Updates arriving while the fragment is not added are dropped, leaving views and the
        // running flag unchanged.
        if (!isAdded()) {
            return;
        }

        // Every stage first marks the run active with the stop icon; stage 3 then reverses this. A
        // stage outside 0 to 3 keeps this effect but leaves the bars as they were.
        running = true;
        toggleButton.setImageResource(DrawableIds.ICON_STOP);

        switch (stage) {
            case 3:
                running = false;
                toggleButton.setImageResource(DrawableIds.ICON_START);
                progressStage3.setVisibility(View.INVISIBLE);
                progressStage2.setVisibility(View.INVISIBLE);
                progressStage1.setVisibility(View.INVISIBLE);
                break;

            case 2:
                progressStage3.setVisibility(View.VISIBLE);
                progressStage2.setVisibility(View.INVISIBLE);
                progressStage1.setVisibility(View.INVISIBLE);
                break;

            // Stage n shows bar n + 1, so stage 1 shows the second bar and hides the others.
            case 1:
                progressStage2.setVisibility(View.VISIBLE);
                progressStage1.setVisibility(View.INVISIBLE);
                progressStage3.setVisibility(View.INVISIBLE);
                break;

            case 0:
                progressStage1.setVisibility(View.VISIBLE);
                progressStage2.setVisibility(View.INVISIBLE);
                progressStage3.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MeasurementListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ViewIds.TOGGLE_BUTTON) {
            // The centre is reported before the start request so the listener has the location
            // when the run begins; the flag flips at once without waiting for setProgressStage.
            if (!running) {
                reportCenter();

                toggleButton.setImageResource(DrawableIds.ICON_STOP);
                listener.onStartRequested();
                running = true;
            } else {
                // Stopping leaves the stop icon; it returns to the start icon only when stage 3
                // arrives.
                listener.onStopRequested();
                running = false;
            }
        } else if (id == ViewIds.MODE_BUTTON) {
            // This fragment only reports the current mode and does not change it itself.
            listener.onModeSelected(mode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.MEASUREMENT_FRAGMENT, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // getString yields null when the key is absent.
            String eventComment = arguments.getString("eventComment");
            showMessage(eventComment);
        }
        // Called on every resume, after onCreateView has bound the views.
        listener.onViewReady();
    }

    public interface MeasurementListener {
        void onViewReady();

        void onLocationCaptured(int centerX, int centerY);

        void onStartRequested();

        void onStopRequested();

        void onModeSelected(EditMode mode);
    }
}
