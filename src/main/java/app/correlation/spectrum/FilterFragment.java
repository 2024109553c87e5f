/*
 * Shows two toggle buttons that pick the spectrum filter mode for the selected correlation, plus
 * labels for the filter band in Hz and the quality percentage. Button clicks and resume both set
 * filterType, update the button backgrounds and report the mode to the host activity through
 * FilterListener. On resume the mode is reloaded from the selected correlation through
 * CorrelationFilters, and defaultFilterType is used when none is selected. setPassBandEnabled has
 * to be called before the view is created, because onCreateView reads it to set button visibility
 * and the default mode depends on it.
 */
package app.correlation.spectrum;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.core.ProjectState;
import app.deployment.logger.correlation.Correlation2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.filter.controller.FilterListener;
import app.filter.controller.CorrelationFilters;
import app.fragments.BaseFragment;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.stats.Span;

import melbetix.spectrum.FilterMode;

public class FilterFragment extends BaseFragment  {

    private Button autoButton;
    private Button manualButton;

    private TextView bandText;
    private TextView qualityText;

    /**
     * The host activity, cast in onCreate; it is told of every mode change so it can redraw the
     * spectrum.
     */
    private FilterListener listener;

    /**
     * NONE means neither button is highlighted and the band label is empty; MANUAL and
     * PASS_BAND_NORMED both map to the manual button.
     */
    private FilterMode filterType;
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    /**
     * When false, both buttons are made invisible and the manual default becomes MANUAL instead of
     * PASS_BAND_NORMED.
     */
    private boolean passBandEnabled;


    private void onAutoClicked(View v) {
        // Acts as a toggle: a second click on an active auto button switches the filter off and
        // clears the band label instead of leaving it on.
        if (filterType != FilterMode.AUTO) {
            autoButton.setBackgroundDrawable(selectedDrawable);
            manualButton.setBackgroundDrawable(unselectedDrawable);
            filterType = FilterMode.AUTO;
        } else {
            autoButton.setBackgroundDrawable(unselectedDrawable);
            filterType = FilterMode.NONE;
            updateLabels(null);
        }
        // The listener is notified in both branches, so the activity redraws after each click.
        listener.onFilterTypeChanged(filterType);
    }

    private void onManualClicked(View v) {
        // The manual button is active for either manual mode, so a click here is a deselect.
        if (filterType == FilterMode.PASS_BAND_NORMED
                || filterType == FilterMode.MANUAL) {
            // Without pass band support the manual mode cannot be switched off; the mode stays as
            // it is, and the listener is still called below with that same mode.
            if (passBandEnabled) {
                manualButton.setBackgroundDrawable(unselectedDrawable);
                filterType = FilterMode.NONE;
                updateLabels(null);
            }
        } else {
            manualButton.setBackgroundDrawable(selectedDrawable);
            autoButton.setBackgroundDrawable(unselectedDrawable);
            // For example, with passBandEnabled true this selects PASS_BAND_NORMED, otherwise
            // MANUAL.
            filterType = defaultFilterType();
        }
        listener.onFilterTypeChanged(filterType);
    }

    private FilterMode loadFilterType() {
        SignalPairCorrelation selectedCorrelation =
                ProjectState.getInstance().getSelectedCorrelation();
        // Returns null when no correlation is selected; onResume replaces null with
        // defaultFilterType.
        if (selectedCorrelation != null) {
            return CorrelationFilters.getActiveFilterType(selectedCorrelation);
        } else {
            return null;
        }
    }

    private void selectAuto() {
        // Unlike the click handlers, this also sets the button's selected state.
        autoButton.setSelected(true);
        autoButton.setBackgroundDrawable(selectedDrawable);
        manualButton.setBackgroundDrawable(unselectedDrawable);
    }

    private void selectManual() {
        manualButton.setSelected(true);
        manualButton.setBackgroundDrawable(selectedDrawable);
        autoButton.setBackgroundDrawable(unselectedDrawable);
    }

    public FilterMode defaultFilterType() {
        return passBandEnabled ? FilterMode.PASS_BAND_NORMED : FilterMode.MANUAL;
    }

    /**
     * Updates the quality percentage and band text labels
     */
    public void updateLabels(Span span) {
        Correlation2 selectedCorrelation = ProjectState.getInstance().getSelectedCorrelation();
        // The quality is rounded to the nearest integer, so 87.5 becomes 88 and shows as "88%";
        // with no selected correlation it shows "0%".
        int percentQuality = selectedCorrelation != null ? (int) Math.round(selectedCorrelation.getQuality()): 0 ;

        // Callers pass a null span only together with NONE, which is why span is dereferenced only
        // in the else branch.
        if (filterType == FilterMode.NONE) {
            bandText.setText("");
        } else {
            // Both ends are truncated to int, so a span of 120.7 to 480.2 shows as "120-480 Hz".
            String first = String.valueOf((int) span.getFirst());
            String second = String.valueOf((int) span.getSecond());
            bandText.setText(first.concat("-").concat(second).concat(" Hz"));
        }
        qualityText.setText(String.valueOf(percentQuality).concat("%"));
    }

    public void setPassBandEnabled(boolean passBandEnabled) {
        this.passBandEnabled = passBandEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedDrawable = getResources().getDrawable(DrawableIds.SELECTED);
        unselectedDrawable = getResources().getDrawable(DrawableIds.UNSELECTED);

        // Throws ClassCastException if the hosting activity does not implement FilterListener.
        listener = (FilterListener) getActivity();

        if (savedInstanceState != null) {
            String filterTypeName = savedInstanceState.getString("filter.type");
            // A missing or empty saved name leaves filterType unchanged; onResume reassigns it
            // anyway from the selected correlation.
            if (filterTypeName != null && !filterTypeName.isEmpty()) {
                filterType = FilterMode.valueOf(filterTypeName);
            }
        }
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.FILTER_FRAGMENT, container, false);

        autoButton = view.findViewById(ViewIds.FILTER_AUTO_BUTTON);
        manualButton = view.findViewById(ViewIds.FILTER_MANUAL_BUTTON);
        bandText = view.findViewById(ViewIds.FILTER_BAND_TEXT);
        qualityText = view.findViewById(ViewIds.QUALITY_TEXT);

        // INVISIBLE keeps the buttons' space in the layout, so the labels do not move when pass
        // band is disabled.
        autoButton.setVisibility(passBandEnabled ? View.VISIBLE : View.INVISIBLE);
        manualButton.setVisibility(passBandEnabled ? View.VISIBLE : View.INVISIBLE);

        autoButton.setOnClickListener(v -> onAutoClicked(v));
        manualButton.setOnClickListener(v -> onManualClicked(v));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        filterType = loadFilterType();
        if (filterType == null) {
            filterType = defaultFilterType();
        }
        // Each case matches the button backgrounds to the loaded mode; NONE also clears the band
        // label.
        switch (filterType) {
            case AUTO:
                selectAuto();
                break;
            case MANUAL:
            case PASS_BAND_NORMED:
                selectManual();
                break;
            case NONE:
                autoButton.setBackgroundDrawable(unselectedDrawable);
                manualButton.setBackgroundDrawable(unselectedDrawable);
                updateLabels(null);
                break;
        }
        // Reporting the restored mode lets the activity draw the matching filter overlay without a
        // click.
        if (listener != null) {
            listener.onFilterTypeChanged(filterType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The name written here is read back with FilterMode.valueOf in onCreate.
        if (outState != null) outState.putString("filter.type", filterType.toString());
    }

}
