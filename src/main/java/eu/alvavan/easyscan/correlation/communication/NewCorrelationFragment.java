/*
 * Reuses the DurationFragment view to start a new correlation. It sets the header message, then
 * reveals the headline layout only when CommonAndroidUtil reports the running app as EASYSCAN, and
 * returns a null view from the superclass unchanged.
 */
package eu.alvavan.easyscan.correlation.communication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.correlation.ui.DurationFragment;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;
import eu.alvavan.easyscan.R;

public class NewCorrelationFragment extends DurationFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		showMessageResource(R.string.New_Correlation);
		View view = super.onCreateView(inflater, container, savedInstanceState); 
		if(view != null){
			RelativeLayout headline = (RelativeLayout) view.findViewById(R.id.rlNewMeasHeadline);
			if(CommonAndroidUtil.isApp(getActivity(), CommonAndroidUtil.App.EASYSCAN))
				headline.setVisibility(View.VISIBLE);
		}
		return view;  
	}
}
