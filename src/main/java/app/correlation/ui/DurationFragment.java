/*
 * Lets the user pick a duration on a TimeSelectorWidget and hands it to the host activity, which
 * must implement OnDurationListener. onCreateView calls initViews, which wires the confirm button
 * and preloads the selector from a stored string preference. Confirming saves the chosen value
 * back to that preference, then calls onDurationSelected with restart set to true.
 */
package app.correlation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.fragments.BaseFragment;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;

import eu.alvavan.common.android.ui.util.PrefsHelper;
import eu.alvavan.common.android.ui.util.TimeSelectorWidget;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

public class DurationFragment extends BaseFragment implements View.OnClickListener {
    private TimeSelectorWidget timeSelector;
    private OnDurationListener listener;
    /**
     * The preference key; the value is stored as a decimal string, for example "15".
     */
    private static String TIME_KEY="quick.correlation.time";

    public interface OnDurationListener {
        void onDurationSelected(int duration, boolean restart);
    }

    public int getDuration() {
        return timeSelector.getTimerValue();
    }
    
    public void initViews(final View view) {
        final Button stopBtn = (Button)view.findViewById(ViewIds.timeConfirmButton);

		// In the ZONESCAN_SMART app the confirm button gets a different label.
		if(CommonAndroidUtil.isApp(getActivity(), CommonAndroidUtil.App.ZONESCAN_SMART)) {
        	stopBtn.setText(StringIds.smartButtonText);
        }

        stopBtn.setOnClickListener(this);
        
        timeSelector = (TimeSelectorWidget)view.findViewById(ViewIds.timeSelector);
        
        String duration=PrefsHelper.getStringPref(getActivity(),TIME_KEY);
        // An empty stored value selects 10. Any other value is parsed as an integer, so text that
        // is not a number would throw NumberFormatException here.
        if(duration.isEmpty()){
            timeSelector.setTimerValue(10);
        }else{
            timeSelector.setTimerValue(Integer.parseInt(duration));
        }
    }
    
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnDurationListener)activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    
    @Override
    public void onClick(final android.view.View v) {
        // Only the confirm button acts. The value is saved before the listener is called, so the
        // next initViews starts from it.
        if (v.getId() == ViewIds.timeConfirmButton) {
            PrefsHelper.setStringPref(getActivity(),TIME_KEY,Integer.toString(getDuration()));
            this.listener.onDurationSelected(getDuration(),true);
        }
        
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.fragmentDuration, container, false);
        this.initViews(view);
        return view;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }
}
