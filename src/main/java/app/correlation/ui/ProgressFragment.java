/*
 * Shows the state of a running operation: a time label, status and title text, an extra line, a
 * status icon and a progress bar. The host drives it through start, reset, setTime and setRunning.
 * These methods touch views, so they need onCreateView to have run. The running flag is a field
 * that outlives the view, so onCreateView reapplies start when it is set. onAttach requires the
 * host to implement OnFinishedListener, and onResume calls it.
 */
package app.correlation.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.fragments.BaseFragment;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;

public class ProgressFragment extends BaseFragment{
	private ProgressBar progressBar;
	private TextView timeTxt;
	private TextView statusTxt;
	private TextView titleText;
	private TextView extraText;
    private ImageView statusIcon;
	/**
	 * Set by start and by setRunning; setRunning changes only the flag and leaves the views as
	 * they are.
	 */
	private boolean running;
	private OnFinishedListener listener;
	
	public boolean isRunning(){ return this.running; }
	
	/**
	 * Shows the extra text, switches the title to the running text and gives the time label a
	 * fixed colour.
	 */
	@SuppressWarnings("deprecation")
	public void start(){
		this.running=true;
		extraText.setVisibility(View.VISIBLE);
		
		titleText.setText(getResources().getString(StringIds.runningTitle));
		timeTxt.setTextColor(0xffd32f2f);
	}
	
	/**
	 * Puts the time back to "00:00", shows the status icon, hides the progress bar and sets the
	 * reset status text; the running flag and the title stay as they are.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetTextI18n")
	public void reset(){
		timeTxt.setText("00:00");
		statusIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		statusTxt.setText(getResources().getString(StringIds.resetStatus));
	}
	
	public void setRunning(final boolean running) {
		this.running = running;
	}
	
	public void setTime(final String time){
		timeTxt.setText(time);
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (OnFinishedListener)activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(LayoutIds.fragmentProgress, container, false);
		statusIcon = (ImageView)view.findViewById(ViewIds.statusIcon);
		progressBar = (ProgressBar)view.findViewById(ViewIds.progressBar);
        statusTxt = (TextView)view.findViewById(ViewIds.statusText);
		titleText = (TextView)view.findViewById(ViewIds.titleText);
		timeTxt = (TextView)view.findViewById(ViewIds.timeText);
		extraText = (TextView)view.findViewById(ViewIds.extraText);
		// The extra text stays hidden until start runs.
		extraText.setVisibility(View.INVISIBLE);
		if(this.running)this.start();
		return view;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}
	/**
	 * onFinished is called on every resume, including the first one and any return to the screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.listener.onFinished();
	}

    public interface OnFinishedListener {
        void onFinished();
    }
    
}
