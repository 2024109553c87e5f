/*
 * Setup step that shows a nine-line warning and reports confirmation to the hosting activity only
 * once the acknowledge box is ticked. The text is assembled from string resources when the view is
 * created. The WarningListener is taken from the activity in onAttach, which throws if the
 * activity does not implement it, and is cleared in onDetach.
 */
package app.ui.setup2;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.fragments.BaseFragment;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

public class WarningFragment extends BaseFragment implements View.OnClickListener{
    private WarningListener listener;
    private CheckBox acknowledgeCheckBox;

    private void initViews(View rootView) {
        Button confirmButton = rootView.findViewById(ViewIds.CONFIRM_BUTTON);
        confirmButton.setOnClickListener(this);
        TextView warning = rootView.findViewById(ViewIds.WARNING_TEXT);
        // The nine lines are joined with newlines, in resource order and without a trailing
        // newline, into a single text.
        Resources r = getActivity().getResources();
        warning.setText(
                r.getString(StringIds.WARNING_LINE_1)+"\n"+
                        r.getString(StringIds.WARNING_LINE_2)+"\n"+
                        r.getString(StringIds.WARNING_LINE_3)+"\n"+
                        r.getString(StringIds.WARNING_LINE_4)+"\n"+
                        r.getString(StringIds.WARNING_LINE_5)+"\n"+
                        r.getString(StringIds.WARNING_LINE_6)+"\n"+
                        r.getString(StringIds.WARNING_LINE_7)+"\n"+
                        r.getString(StringIds.WARNING_LINE_8)+"\n"+
                        r.getString(StringIds.WARNING_LINE_9)
        );
        acknowledgeCheckBox = rootView.findViewById(ViewIds.ACKNOWLEDGE_CHECKBOX);
    }

    public interface WarningListener {
        void onConfirmed();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (WarningListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.CONFIRM_BUTTON) {
            if (acknowledgeCheckBox.isChecked())
                listener.onConfirmed();
            else{
                showToast(getString(StringIds.ACKNOWLEDGE_REQUIRED));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showMessage(CommonAndroidUtil.getAppName(getActivity()));
        View rootView = inflater.inflate(LayoutIds.FRAGMENT_WARNING, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
