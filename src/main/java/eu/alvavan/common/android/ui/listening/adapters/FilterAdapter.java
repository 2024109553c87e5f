/*
 * Shows an array of ListeningRecord as spinner rows, each a label with the record's name and an
 * icon whose drawable resource id is the record's getStart() value. getView and getDropDownView
 * both delegate to createView, so the closed spinner and its open list render rows the same way.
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
import eu.alvavan.common.android.ui.listening.model.ListeningRecord;

/**
 * A custom adapter that displays filter information in a spinner.
 */
public class FilterAdapter extends ArrayAdapter<ListeningRecord> {

    /**
     * getItem and getCount read this array directly instead of the superclass's copy.
     */
    private ListeningRecord[] items;

    public FilterAdapter(@NonNull Context context, int resource, ListeningRecord[] items) {
        super(context, resource, items);
        this.items = items;
    }

    private View createView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates only when no recycled row is passed; a recycled row is rebound with the new
        // text and icon.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.ITEM_WITH_ICON, parent, false);
        }
        TextView label = convertView.findViewById(ViewIds.ITEM_LABEL);

        label.setText(items[position].getName());

        ImageView image = convertView.findViewById(ViewIds.ITEM_ICON);
        image.setImageResource(items[position].getStart());

        return convertView;
    }

    @Override
    public ListeningRecord getItem(int i) {
        // There is no bounds check, so an index past the end throws rather than returning null.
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
