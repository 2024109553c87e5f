/*
 * Shows saved browse items in a list, newest first, and lets the user select several in a
 * contextual action mode to edit one or delete many. The host activity must implement
 * BrowseActionListener. It is told through onListReady when the fragment's activity is created,
 * and it is expected to answer by calling showItems. Taps, edits and deletes are passed back to
 * the host. Selection flows from the ListView's multi-choice callbacks into BrowseAdapter's
 * checked map, and the action handlers read that map back to build the list of chosen items.
 */
package eu.alvavan.easyscan.browse.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.fragments.BaseFragment;

import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.browse.model.BrowseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BrowseFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.MultiChoiceModeListener {

    private BrowseActionListener listener;
    private BrowseAdapter adapter;
    private ListView listView;
    private LinearLayout emptyView;
    private List<BrowseItem> items;
    private ActionMode actionMode;
    /**
     * Counts the checked rows. onItemCheckedStateChanged raises and lowers it, and it is reset
     * when the action mode ends; it decides whether edit is offered.
     */
    private int selectedCount = 0;

    public interface BrowseActionListener {
        void onEditItem(BrowseItem item);
        void onItemOpened(BrowseItem item);
        void onDeleteItems(List<BrowseItem> items);
        void onListReady();
    }

    /**
     * Positions are mapped to items through the adapter. The result follows the set's iteration
     * order, not the on-screen order.
     */
    private List<BrowseItem> collectSelected(Set<Integer> positions) {
        List<BrowseItem> selectedItems = new ArrayList<>();
        Iterator<Integer> it = positions.iterator();
        while (it.hasNext()) {
            selectedItems.add((BrowseItem) adapter.getItem(it.next()));
        }
        return selectedItems;
    }

    private void sortItems() {
        // The comparator swaps its arguments so later dates sort first. It sorts the shared list
        // in place, which also reorders the caller's list.
        Collections.sort(items, (first, second) -> {
            return second.getDate().compareTo(first.getDate());
        });
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public void showItems(List<BrowseItem> items) {
        // An empty list only swaps in the empty view; the previous items and adapter stay in
        // place.
        if(items.size() >= 1) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            this.items = items;
            sortItems();
            // Each call builds a new adapter, which starts with no checked positions. onItemClick
            // reads this.items directly, and this works because the adapter and the fragment share
            // the same sorted list.
            this.adapter = new BrowseAdapter(getActivity(), this.items);
            listView.setAdapter(this.adapter);
            listView.setOnItemClickListener(this);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        BrowseItem correlationItem;
        this.actionMode = mode;
        List<BrowseItem> selectedItems = collectSelected(adapter.getCheckedPositions());

        switch (item.getItemId()) {
            case R.id.item_edit:
                // Edit takes the first selected item. onItemCheckedStateChanged shows this menu
                // entry only while exactly one row is checked.
                correlationItem = selectedItems.iterator().next();
                listener.onEditItem(correlationItem);
                break;
            case R.id.item_delete:
                listener.onDeleteItems(selectedItems);
                break;
        }
        // Returning false leaves the action mode open, and finishActionMode lets the host close it
        // after handling the edit or delete.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is notified here rather than in onCreateView, so the list and empty view
        // already exist when it responds with showItems.
        listener.onListReady();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement BrowseActionListener fails at attach time.
            listener = (BrowseActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_browse_data, menu);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_list_saved_correlations, container, false);
        // initialize listview for saved correlations
        listView = currentView.findViewById(R.id.lvBrowseDataItems);
        emptyView = currentView.findViewById(R.id.layoutNoResults);
        // Modal multiple choice makes a long press start the contextual action mode, and this
        // fragment receives its callbacks.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);
        return currentView;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectedCount = 0;
        // Clears the adapter's checked positions so no old selection carries over into the next
        // action mode.
        adapter.clearSelection();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean isChecked) {
        if(isChecked) {
            selectedCount++;
            adapter.setChecked(position, isChecked);
        } else {
            selectedCount--;
            adapter.removeChecked(position);
        }
        // The first contextual menu entry is visible only while exactly one item is selected, and
        // hidden at zero or two.
        mode.getMenu().getItem(0).setVisible(selectedCount == 1);
        mode.setTitle(selectedCount + " " + getString(R.string.selected));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BrowseItem item = items.get(position);
        listener.onItemOpened(item);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu was not changed here, because visibility is set directly
        // in onItemCheckedStateChanged.
        return false;
    }
    
}
