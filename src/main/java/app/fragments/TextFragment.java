/*
 * Shows a single status string in a TextView. Text set before the view exists is kept in a field
 * and applied when the view is created.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

public class TextFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(LayoutIds.textFragment, container, false);
        statusView = (TextView) rootView.findViewById(ViewIds.statusText);
        // Reapplies any status set while no view existed, including after the view is recreated.
        setStatus(statusText);
        return rootView;
    }

    /**
     * Always stores the text, but updates the TextView only once onCreateView has bound it.
     */
    public void setStatus(String message) {
        this.statusText = message;
        if (statusView != null) {
            statusView.setText(message);
        }
    }

    private TextView statusView;
    private String statusText;

}
