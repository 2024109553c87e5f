/*
 * Binds a list of BrowseItem objects to ListView rows, filling each row with the item's name, its
 * formatted date, a type icon and a coloured quality text. It also keeps a map of checked
 * positions. BrowseFragment fills that map from its multi-choice callbacks and reads it back to
 * find the selected items. Each change to the map calls notifyDataSetChanged so the list redraws.
 */
package eu.alvavan.easyscan.browse.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import c.a.a.g.units.UnitFormatter;

import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.browse.model.BrowseItem;
import eu.alvavan.easyscan.browse.model.CorrelationItem;
import eu.alvavan.easyscan.browse.model.ListeningItem;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

class BrowseAdapter extends BaseAdapter {
    
    private final Context context;
    /**
     * The list is held by reference, so the order the caller gives it (BrowseFragment sorts it
     * first) is the row order.
     */
    private final List<BrowseItem> items;
    /**
     * Keys are list positions. removeChecked deletes a key rather than storing false, so with
     * BrowseFragment's calls the key set is exactly the checked rows.
     */
    private HashMap<Integer, Boolean> checkedPositions = new HashMap<>();
    private int redColor;
    private int greenColor;
    private int correlationIconRes;
    private int listeningIconRes;
    
    /**
     * Creates a new BrowseAdapter with the given context and data objects.
     * @param context the context
     * @param items the data to be shown in the list
     */
    BrowseAdapter(Context context, List<BrowseItem> items) {
        super();
        this.context = context;
        this.items = items;
        // Both colours are resolved once here, so getView does not look them up for every row.
        this.redColor = context.getResources().getColor(R.color.red);
        this.greenColor = context.getResources().getColor(R.color.green);
        this.correlationIconRes = R.drawable.menu_correlation;
        this.listeningIconRes = R.drawable.menu_listening;
    }

    public void clearSelection() {
        // A fresh map replaces the old one instead of clearing it in place, so a key set returned
        // earlier by getCheckedPositions keeps its old contents.
        this.checkedPositions = new HashMap<>();
        notifyDataSetChanged();
    }

    public Set<Integer> getCheckedPositions() {
        // This is a live view of the map's keys, not a copy, and it iterates in the HashMap's
        // order rather than list order.
        return checkedPositions.keySet();
    }

    public void removeChecked(int position) {
        this.checkedPositions.remove(position);
        notifyDataSetChanged();
    }

    public void setChecked(int position, boolean isChecked) {
        this.checkedPositions.put(position, isChecked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return items.size(); }
    
    @Override
    public Object getItem(int i) { return items.get(i); }
    
    /**
     * The position doubles as the item id.
     */
    @Override
    public long getItemId(int i) { return i; }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused when the list offers one, so a row is inflated only when none
        // is available.
        View vi = (convertView != null) ? convertView : inflater.inflate(R.layout.list_correlationitem, null);

        TextView tvName = vi.findViewById(R.id.tvCorrelationListName);
        TextView tvDate = vi.findViewById(R.id.tvCorrelationListDate);
        TextView tvQuality = vi.findViewById(R.id.tvCorrelationListQuality);
        ImageView ivItemIsOutOfLeakageRadius = vi.findViewById(R.id.ivListitemStatus);

        BrowseItem item = items.get(position);
        tvName.setText(item.getName());
        tvDate.setText(UnitFormatter.getInstance().formatDate(item.getDate()));
        // Any item that is not a CorrelationItem is cast to ListeningItem, so these are the two
        // kinds this adapter can show.
        if (item instanceof CorrelationItem) {
            CorrelationItem corrItem = (CorrelationItem) item;
            ivItemIsOutOfLeakageRadius.setBackgroundResource(correlationIconRes);
            tvQuality.setText(String.valueOf(corrItem.getPercent().intValue()) + "%");
            // The threshold is inclusive: a percent of 50 shows green and 49 shows red. A percent
            // of 73 is shown as "73%".
            tvQuality.setTextColor(corrItem.getPercent() >= 50 ? greenColor : redColor);
        } else {
            ListeningItem listItem = (ListeningItem) item;
            Integer rating = listItem.getRating();
            ivItemIsOutOfLeakageRadius.setBackgroundResource(listeningIconRes);
            // A missing rating shows as empty text. A present rating is shown without a percent
            // sign and uses the same 50 threshold.
            if (rating != null){
                tvQuality.setText(String.valueOf(rating));
                tvQuality.setTextColor(rating >= 50 ? greenColor : redColor);
            } else {
                tvQuality.setText("");
            }
        }

        return vi;
    }
    
}
