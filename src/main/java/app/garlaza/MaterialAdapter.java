/*
 * Shows DiameterOption labels in a spinner. The closed view and the drop-down rows are both built
 * by the same method from the spinner_row layout. A recycled row view is reused when one is passed
 * in. The label comes from the package-private getLabel, so this adapter has to stay in the
 * DiameterModels package.
 */
package app.garlaza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

public class MaterialAdapter extends ArrayAdapter<DiameterModels.DiameterOption> {

    public MaterialAdapter(@NonNull Context context, int resource, @NonNull DiameterModels.DiameterOption[] arr) {
        // ArrayAdapter keeps the resource id, but the rows are inflated by buildView and not from
        // this resource.
        super(context, resource, arr);
    }


    private View buildView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(LayoutIds.spinner_row, parent, false);
        }
        DiameterModels.DiameterOption option = getItem(position);
        TextView label = rowView.findViewById(ViewIds.item_text);
        // A null item leaves the row's existing text as it was.
        if (option != null) {
            label.setText(option.getLabel());
        }
        return rowView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return buildView(position, convertView, parent);
    }
}
