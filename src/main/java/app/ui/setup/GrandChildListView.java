/*
 * ExpandableListView that holds a list of ListEntry items for its owner to read back, and sizes
 * its height to fit all of its content.
 */
package app.ui.setup;

import android.content.Context;
import android.widget.ExpandableListView;

import app.main.data.mapdownload.ListEntry;

import java.util.List;

public class GrandChildListView extends ExpandableListView {
    List<ListEntry> grandChildMaps;

    public GrandChildListView(Context context, List<ListEntry> maps) {
        super(context);
        grandChildMaps = maps;
    }

    public List<ListEntry> getGrandChildMaps() {
        return grandChildMaps;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replacing the height spec with a very large AT_MOST bound lets the list report its full
        // content height rather than the height offered by its parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                999999, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
