/*
 * Shows an array of IndexedItem as spinner rows, labelling each with its item's toString() and
 * using getPosition() as the icon's drawable resource id. Both the closed and the drop-down rows
 * come from createView, and indexOfLeakType maps an EventStatus back to its row so a caller can
 * preselect it.
 */
package eu.alvavan.common.android.ui.listening.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import melbetix.status.EventStatus;
import eu.alvavan.common.android.ui.listening.model.IndexedItem;

public class LeakAdapter extends ArrayAdapter<IndexedItem> {

    private IndexedItem[] items;

    public LeakAdapter(@NonNull Context context, int resource, IndexedItem[] items) {
        super(context, resource, items);
        this.items = items;
    }

    private View createView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused and only rebound; inflation happens just when none is given.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.ITEM_WITH_ICON, parent, false);
        }
        TextView label = convertView.findViewById(ViewIds.ITEM_LABEL);

        label.setText(items[position].getItem().toString());

        ImageView image = convertView.findViewById(ViewIds.ITEM_ICON);
        image.setImageResource(items[position].getPosition());

        return convertView;
    }

    /**
     * Linear scan comparing the enum constant by identity; for items LEAK, NO_LEAK, asking for
     * NO_LEAK returns 1. A status not in the array, or an empty array, gives 0, the first row.
     */
    public int indexOfLeakType(EventStatus status) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].getItem() == status) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public IndexedItem getItem(int i) {
        return items[i];
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return createView(position, convertView, parent);
    }
}
