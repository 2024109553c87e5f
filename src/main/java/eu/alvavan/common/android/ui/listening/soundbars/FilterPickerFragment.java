/*
 * Offers two separate ways of picking a filter: four image buttons that each pick a FilterType,
 * highlight it and store it through PrefsHelper, and a spinner of ListeningRecord entries whose
 * getEnd() value is sent to the hosting activity as a filter id. Subclasses supply the spinner
 * entries and the id to preselect. onAttach must run before bindViews, since the spinner's
 * selection callback uses the listener, and onResume restores the button highlight from the stored
 * FilterType.
 */
package eu.alvavan.common.android.ui.listening.soundbars;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;

import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.fragments.BaseFragment;
import eu.alvavan.common.android.ui.listening.FilterType;
import eu.alvavan.common.android.ui.listening.adapters.FilterAdapter;
import eu.alvavan.common.android.ui.listening.model.ListeningRecord;
import eu.alvavan.common.android.ui.util.PrefsHelper;

public abstract class FilterPickerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private ImageButton pipeButton;
    private ImageButton roadButton;
    private ImageButton softGroundButton;
    private ImageButton loggerButton;
    private Spinner filterSpinner;
    private FilterAdapter filterAdapter;
    private FilterListener listener;

    /**
     * Select a filter item by its id so that it shows in the spinner.
     *
     * @param filterId The id of the filter. {@link ListeningRecord#getEnd()}
     */
    private void selectFilterItem(Integer filterId) {
        // Stops at the first record whose getEnd() equals the id; with no match the spinner keeps
        // its current selection.
        for (int i = 0; i < filterAdapter.getCount(); i++) {
            ListeningRecord item = filterAdapter.getItem(i);
            if (item != null && item.getEnd() == filterId) {
                filterSpinner.setSelection(i, true);
                break;
            }
        }
    }

    /**
     * Binds views to the fragment.
     *
     * @param view The root view.
     */
    public void bindViews(View view) {
        pipeButton = view.findViewById(ViewIds.PIPE_FILTER_BUTTON);
        roadButton = view.findViewById(ViewIds.ROAD_FILTER_BUTTON);
        softGroundButton = view.findViewById(ViewIds.SOFT_GROUND_FILTER_BUTTON);
        loggerButton = view.findViewById(ViewIds.LOGGER_FILTER_BUTTON);
        filterSpinner = view.findViewById(ViewIds.FILTER_SPINNER);
        // getFilterItems is called on each view creation, so subclasses must have entries ready by
        // then.
        filterAdapter = new FilterAdapter(getActivity(), LayoutIds.ITEM_WITH_ICON, getFilterItems());
        filterSpinner.setAdapter(filterAdapter);
        filterSpinner.setOnItemSelectedListener(this);

        // A null id means no preselection.
        Integer selectedFilterId = getSelectedFilterId();
        if (selectedFilterId != null) {
            selectFilterItem(selectedFilterId);
        }

        pipeButton.setOnClickListener(this);
        roadButton.setOnClickListener(this);
        softGroundButton.setOnClickListener(this);
        loggerButton.setOnClickListener(this);
    }

    /**
     * Clears all four buttons first so exactly one ends up selected; a null filter throws at the
     * switch after the clearing.
     */
    public void highlightFilter(FilterType filter) {
        pipeButton.setSelected(false);
        roadButton.setSelected(false);
        softGroundButton.setSelected(false);
        loggerButton.setSelected(false);

        switch (filter) {
            case PIPE_FILTER:
                pipeButton.setSelected(true);
                break;
            case ROAD_FILTER:
                roadButton.setSelected(true);
                break;
            case SOFT_GROUND_FILTER:
                softGroundButton.setSelected(true);
                break;
            case LOGGER_ON_PIPE_FILTER:
                loggerButton.setSelected(true);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FilterListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Road is the default, which is why the road branch only highlights.
        FilterType filterType = FilterType.ROAD_FILTER;

        if (id == ViewIds.PIPE_FILTER_BUTTON) {
            filterType = FilterType.PIPE_FILTER;
            highlightFilter(filterType);
        } else if (id == ViewIds.ROAD_FILTER_BUTTON) {
            highlightFilter(filterType);
        } else if (id == ViewIds.SOFT_GROUND_FILTER_BUTTON) {
            filterType = FilterType.SOFT_GROUND_FILTER;
            highlightFilter(filterType);
        } else if (id == ViewIds.LOGGER_FILTER_BUTTON) {
            filterType = FilterType.LOGGER_ON_PIPE_FILTER;
            highlightFilter(filterType);
        }

        // The choice is stored even when it matches the current one; the spinner and the listener
        // play no part in this path.
        PrefsHelper.setListeningFilter(getActivity(), filterType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.FILTER_PICKER, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Android can also call this for the initial or a programmatic selection, such as the one
        // bindViews makes, so the listener may hear the preselected id too.
        ListeningRecord filter = filterAdapter.getItem(i);
        if (filter != null) {
            listener.onFilterChosen(filter.getEnd());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        showMessageResource(StringIds.TITLE_LISTENING);
        // Re-reads the stored filter on every resume so the highlight matches what onClick last
        // saved.
        highlightFilter(PrefsHelper.getListeningFilter(getActivity()));
    }

    /**
     * Returns the id to match against each record's getEnd(), or null to leave the spinner's
     * default.
     */
    protected abstract Integer getSelectedFilterId();

    /**
     * Entries for the spinner, shown in the given order.
     */
    protected abstract ListeningRecord[] getFilterItems();

    public interface FilterListener {
        void onFilterChosen(int filterId);
    }
}
