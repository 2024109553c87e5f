/*
 * Adapter for the inner list that ExpandableDeviceAdapter builds for a sub-group child. Its single
 * group row is the sub-group itself, drawn by the inherited getGenericView with the icon indented,
 * and its children are leaf rows indented further by GRANDCHILD_INDENT. It passes a null listener
 * to the parent class, because the outer adapter sets the click listener on the nested list view
 * directly.
 */
package app.ui.expandlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.data.mapdownload.ListEntry;
import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import java.util.List;

public class NestedDeviceAdapter extends ExpandableDeviceAdapter{

    public NestedDeviceAdapter(Context context, List<ListEntry> items){
        super(context,items,null);

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ListEntry entry = items.get(groupPosition);
        if (entry.isGroup()) {
            ListEntry sub = entry.getChildren().get(childPosition);
            if (sub.isGroup()) {
                return null;
            } else {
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
                thirdEditText.setText(formatDate(sub,false));
                fourthEditText.setText(sub.getDescription());
                ImageView statusImageView = convertView.findViewById(ViewIds.STATUS_ICON);
                LinearLayout.LayoutParams mlParams = (LinearLayout.LayoutParams) statusImageView.getLayoutParams();
                mlParams.leftMargin = (int) context.getResources().getDimension(DimenIds.GRANDCHILD_INDENT);
                statusImageView.setLayoutParams(mlParams);
                statusImageView.setBackgroundResource(DrawableIds.LEAF_ICON);
                return convertView;
            }
        }
        return null;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        // leftMargin true gives the group row the same CHILD_INDENT that the outer adapter uses
        // for its leaf child rows.
        return getGenericView(groupPosition,isExpanded,convertView,viewGroup, LayoutIds.LIST_ITEM,true);
    }


}
