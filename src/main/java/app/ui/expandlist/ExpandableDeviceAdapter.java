/*
 * Feeds an ExpandableListView from a list of ListEntry items, where each top-level entry is either
 * a group row or a leaf row, and each group's children are leaves or sub-groups. Group rows are
 * built by getGenericView. getChildView draws leaf children itself and turns a sub-group child
 * into a GrandChildListView driven by a NestedDeviceAdapter, passing on the same child click
 * listener. Every row path fills the same four text fields and status icon, using formatDate for
 * the two date fields. Positions serve as ids, so ids do not stay stable when the list changes.
 */
package app.ui.expandlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.main.data.mapdownload.ListEntry;
import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.ui.setup.GrandChildListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class ExpandableDeviceAdapter extends BaseExpandableListAdapter {
    protected Context context;
    /**
     * Read on every callback rather than copied, and indexed directly with the positions the list
     * view passes in, as is each group's getChildren() list.
     */
    List<ListEntry> items;
    /**
     * Only handed to the nested lists built for sub-group children; this adapter's own rows never
     * use it.
     */
    ExpandableListView.OnChildClickListener listener;

    public ExpandableDeviceAdapter(Context context, List<ListEntry> items,ExpandableListView.OnChildClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Builds or refills the row for the top-level entry at groupPosition, reusing convertView when
     * one is given. The name always fills the title, and leftMargin true indents the status icon
     * by CHILD_INDENT. A group entry gets the expanded or collapsed icon and blank date and
     * description fields; a leaf gets both dates, the description and the leaf icon.
     */
    public View getGenericView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup, int layout,boolean leftMargin) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(layout, viewGroup, false);
        }
        TextView firstEditText = convertView.findViewById(ViewIds.TITLE_TEXT);
        TextView secondEditText = convertView.findViewById(ViewIds.DATE_TEXT);
        TextView thirdEditText = convertView.findViewById(ViewIds.LOCAL_DATE_TEXT);
        TextView fourthEditText = convertView.findViewById(ViewIds.DESCRIPTION_TEXT);
        ListEntry entry = items.get(groupPosition);
        firstEditText.setText(entry.getName());
        ImageView statusImageView = convertView.findViewById(ViewIds.STATUS_ICON);
        if (leftMargin){
            // The cast requires the icon's parent in the inflated layout to be a LinearLayout.
            LinearLayout.LayoutParams mlParams = (LinearLayout.LayoutParams) statusImageView.getLayoutParams();
            mlParams.leftMargin = (int) context.getResources().getDimension(DimenIds.CHILD_INDENT);
            statusImageView.setLayoutParams(mlParams);
        }
        if (entry.isGroup()) {
            statusImageView.setBackgroundResource(isExpanded ? DrawableIds.GROUP_EXPANDED : DrawableIds.GROUP_COLLAPSED);
            // Blanking these fields matters because a recycled row may still hold a leaf's text.
            secondEditText.setText("");
            thirdEditText.setText("");
            fourthEditText.setText("");
        } else {
            secondEditText.setText(formatDate(entry,true));
            styleDateView(entry,secondEditText);
            thirdEditText.setText(formatDate(entry,false));
            fourthEditText.setText(entry.getDescription());
            statusImageView.setBackgroundResource(DrawableIds.LEAF_ICON);
        }
        return convertView;
    }

    /**
     * With updateDate true and an update date present, returns only that date in the device's
     * locale date format. In every other case it falls back to the LOCAL_DATE_LABEL string, a
     * space and the local date, or to an empty string when there is no local date. For example, a
     * leaf with no update date but with a local date shows the labelled local date in both the
     * date field and the local-date field.
     */
    @NonNull
    public String formatDate(ListEntry entry, boolean updateDate) {
        DateFormat df = android.text.format.DateFormat.getDateFormat(this.context);
        if (updateDate && entry.getUpdateDate() != null) {
            return df.format(entry.getUpdateDate());
        } else {
            return entry.getLocalDate() != null ? context.getResources().getString(StringIds.LOCAL_DATE_LABEL) + " " + df.format(entry.getLocalDate()) : "";
        }
    }

    /**
     * Bolds the view only when both dates exist and the local date is strictly earlier than the
     * update date. Equal dates or a missing date give a normal typeface, which also resets a
     * recycled view that was bold.
     */
    protected void styleDateView(ListEntry entry, TextView dateView){
        boolean updateAvailable = entry.getUpdateDate() != null && entry.getLocalDate() != null && entry.getLocalDate().before(entry.getUpdateDate());
        dateView.setTypeface(null, updateAvailable ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        ListEntry entry = items.get(groupPosition);
        if (entry.isGroup()) {
            return entry.getChildren().get(childPosititon);
        }
        return null;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ListEntry entry = items.get(groupPosition);
        if (entry.isGroup()) {
            ListEntry sub = entry.getChildren().get(childPosition);
            if (sub.isGroup()) {
                // The nested adapter gets a one-element list holding sub, so sub shows as its
                // single group row and sub's children as that group's rows.
                ExpandableListView listGroup = new GrandChildListView(this.context,sub.getChildren());
                List<ListEntry> test = new ArrayList<>(1);
                test.add(sub);
                listGroup.setAdapter(new NestedDeviceAdapter(this.context,test));
                listGroup.setGroupIndicator(null);
                // Forwarding the outer listener lets clicks on grandchild rows reach the same
                // handler.
                listGroup.setOnChildClickListener(this.listener);
                return listGroup;
            } else {
                // A recycled view that is not a LinearLayout, such as a nested list returned
                // earlier for a sub-group, is not reused for a leaf row.
                if (convertView == null || !(convertView instanceof LinearLayout)) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(LayoutIds.LIST_ITEM, viewGroup, false);
                }
                TextView firstEditText = convertView.findViewById(ViewIds.TITLE_TEXT);
                firstEditText.setText(sub.getName());
                TextView secondEditText = convertView.findViewById(ViewIds.DATE_TEXT);
                TextView thirdEditText = convertView.findViewById(ViewIds.LOCAL_DATE_TEXT);
                TextView fourthEditText = convertView.findViewById(ViewIds.DESCRIPTION_TEXT);
                secondEditText.setText(formatDate(sub,true));
                styleDateView(sub,secondEditText);
                thirdEditText.setText(formatDate(sub,false));
                fourthEditText.setText(sub.getDescription());
                ImageView statusImageView = convertView.findViewById(ViewIds.STATUS_ICON);
                LinearLayout.LayoutParams mlParams = (LinearLayout.LayoutParams) statusImageView.getLayoutParams();
                mlParams.leftMargin = (int) context.getResources().getDimension(DimenIds.CHILD_INDENT);
                statusImageView.setLayoutParams(mlParams);
                statusImageView.setBackgroundResource(DrawableIds.LEAF_ICON);
                return convertView;
            }
        }
        return null;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        ListEntry entry = items.get(groupPosition);
        if (entry.isGroup()) {
            return entry.getChildren().size();
        }
        return 0;
    }


    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }


    @Override
    public int getGroupCount() {
        return items.size();
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        return getGenericView(groupPosition,isExpanded,convertView,viewGroup, LayoutIds.LIST_ITEM,false);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the OnChildClickListener.
        return true;
    }


}
