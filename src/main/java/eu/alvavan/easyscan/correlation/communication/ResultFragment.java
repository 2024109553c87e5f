/*
 * Runs a correlation calculation and shows its outcome, looking up a place name for the selected
 * coordinate along the way. onCreateView binds the views and creates a CorrelationCalculator with
 * this fragment as listener. onActivityCreated starts it, and onDestroyView releases it. The
 * calculator reports either a quality result or a failure, and each is shown after a fixed delay
 * on the UI thread through a one-shot Timer. Button clicks go to the host activity through
 * ResultListener.
 */
package eu.alvavan.easyscan.correlation.communication;

import android.app.Activity;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.correlation.logic.CorrelationCalculator;
import app.fragments.BaseFragment;
import app.mapsupport.AddressLookup;
import app.garlaza.CalculationResult;
import geo.model.GeoPoint;

import eu.alvavan.easyscan.R;

import java.util.Timer;
import java.util.TimerTask;

public class ResultFragment extends BaseFragment implements View.OnClickListener, CorrelationCalculator.CalculationListener{

    /**
     * Implemented by the host activity. onAttach casts the activity to this type and onClick calls
     * its methods.
     */
    public interface ResultListener {
        public void onShowResult();
        public void onBackToMenu();
        public void onSaveResult();
        public void onRepeatCorrelation();
    }

    /**
     * Delay in milliseconds before a result or a failure is shown. The calculating layout stays up
     * during this time.
     */
    private static int DELAY_MS = 6000;

    private LinearLayout qualityLayout;
    private LinearLayout noLeakLayout;
    private LinearLayout insufficientLayout;
    private LinearLayout calculatingLayout;
    private RelativeLayout resultLayout;
    private RelativeLayout failedLayout;
    private TextView statusText;
    private TextView qualityText;
    private ProgressBar progressBar;
    private ImageView failedIcon;

    private ResultListener listener;
    private CorrelationCalculator calculator;
    private AddressLookup addressLookup;
    /**
     * Written by resolveLocation on the address lookup thread and read through getLocation. It
     * stays null until a lookup returns an address.
     */
    private String location;


    /**
     * Builds "street, locality", where street is the first non-null of thoroughfare, feature name
     * and first address line. Example: thoroughfare "Mill Road" with locality "Oldtown" gives
     * "Mill Road, Oldtown". With no locality the result is just the street, and with neither the
     * location becomes null.
     */
    private void resolveLocation(Address address) {
        logger.info("onAddressFound");
        String loc = null;
        String street = null;
        if(address.getThoroughfare() != null){
            street = address.getThoroughfare();
        } else if(address.getFeatureName() != null){
            street = address.getFeatureName();
        }else if(address.getAddressLine(0) != null){
            street = address.getAddressLine(0);
        }

        String locality = null;
        if(address.getLocality() != null){
            locality = address.getLocality();
        }

        if(locality == null){
            loc = street;
        }else if(street == null){
            loc = locality;
        }else{
            loc = street + ", " + locality;
        }

        location = loc;
    }

    private void showCalculatedResult(final CalculationResult result, final int quality){
        logger.info("showCalculatedResult");
        // A new Timer is made for each call. It cancels itself inside its only task, so its thread
        // ends after that one run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Activity activity = getActivity();
                // The fragment may have been detached during the delay, in which case nothing is
                // shown.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The quality layout is revealed first, then the calculating layout is
                        // swapped for the result layout. An empty message is passed because a
                        // success has none.
                        showQualityResult(result, quality);
                        updateResultView(result, "");
                        logger.info("Result shown");
                    }
                });
            }
        }, DELAY_MS);
    }

    private void showCalculationFailed(final CalculationResult result, final String message){
        logger.info("showCalculationFailed due to " + message);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateResultView(result, message);
                        logger.info("Failed message shown");
                    }
                });
            }
        }, DELAY_MS);

    }

    /**
     * Any result other than CALCULATION_FAILED hides the calculating layout and shows the result
     * layout. On failure the failed layout shows the message on a new line after the localized
     * prefix, and the spinner is replaced by the failure icon. The calculating layout is not
     * hidden in that case.
     */
    final void updateResultView(final CalculationResult result, String message) {
        if(result != CalculationResult.CALCULATION_FAILED){
            calculatingLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }else{
            failedLayout.setVisibility(View.VISIBLE);
            statusText.setText(getResources().getString(R.string.Calculation_Failed_Due_To)
                    .concat("\n").concat(message));
            progressBar.setVisibility(View.GONE);
            failedIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reveals one of three sub-layouts. quality is used only for LEAK_FOUND, where 87 is shown as
     * "87%". CALCULATION_FAILED reveals none of them.
     */
    final void showQualityResult(final CalculationResult result, final int quality) {
        switch (result) {
            case CALCULATION_FAILED:
                break;
            case INSUFFICIENT_QUALITY:
                insufficientLayout.setVisibility(View.VISIBLE);
                break;
            case LEAK_FOUND:
                qualityText.setText(String.valueOf(quality).concat("%"));
                qualityLayout.setVisibility(View.VISIBLE);
                break;
            case NO_LEAK_FOUND:
                noLeakLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public CorrelationCalculator getCalculator() {
        return calculator;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public void onCalculationFailed(final CalculationResult calculationResult, final String message) {
        showCalculationFailed(calculationResult, message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The calculator exists here because onCreateView runs before this callback.
        calculator.startCalculation();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ResultListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both show-result buttons lead to the same callback.
            case R.id.bShowResult:
            case R.id.bShowResult2:
                listener.onShowResult();
                break;
            case R.id.bCancelOnNoLeak:
                listener.onBackToMenu();
                break;
            case R.id.bSaveResultNLF:
                listener.onSaveResult();
                break;
            case R.id.bFailedBackToMenu:
                listener.onBackToMenu();
                break;
            case R.id.bRepeatCorrelation:
                listener.onRepeatCorrelation();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_result_leak_info, container, false);

        qualityLayout = (LinearLayout) view.findViewById(R.id.layoutQuality);
        insufficientLayout = (LinearLayout) view.findViewById(R.id.layoutInsufficientQuality);
        noLeakLayout = (LinearLayout) view.findViewById(R.id.layoutNoLeakFound);
        calculatingLayout = (LinearLayout) view.findViewById(R.id.calculating_result);
        failedLayout = (RelativeLayout) view.findViewById(R.id.rlFailedBackToMenu);
        resultLayout = (RelativeLayout) view.findViewById(R.id.layoutCalcResult);
        failedIcon = (ImageView) view.findViewById(R.id.ivCalculationFailed);

        qualityText = (TextView) view.findViewById(R.id.tvLeakInfoQuality);
        statusText = (TextView) view.findViewById(R.id.tvCalculationStatus);
        progressBar = (ProgressBar) view.findViewById(R.id.pbCalcResultProgress);

        Button showResultButton = (Button) view.findViewById(R.id.bShowResult);
        Button showResultButton2 = (Button) view.findViewById(R.id.bShowResult2);
        Button saveResultButton = (Button) view.findViewById(R.id.bSaveResultNLF);
        Button repeatCorrelation = (Button) view.findViewById(R.id.bRepeatCorrelation);
        Button backToMenu = (Button) view.findViewById(R.id.bFailedBackToMenu);
        Button cancelOnNoLeak = (Button) view.findViewById(R.id.bCancelOnNoLeak);

        showResultButton2.setOnClickListener(this);
        showResultButton.setOnClickListener(this);
        saveResultButton.setOnClickListener(this);
        repeatCorrelation.setOnClickListener(this);
        backToMenu.setOnClickListener(this);
        cancelOnNoLeak.setOnClickListener(this);

        // A new calculator is created with each view and released in onDestroyView.
        calculator = new CorrelationCalculator(getActivity(), this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        calculator.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onQualityReported(final CalculationResult calculationResult, final int quality) {

        // When a coordinate is selected, its address is looked up on a separate thread to keep the
        // UI thread free. The delayed result display is scheduled at once and does not wait for
        // the lookup.
        GeoPoint lastCoord = calculator.getSelectedCoord();
        if(lastCoord != null){
            addressLookup = new AddressLookup(getActivity());
            final GeoPoint coordinate = lastCoord;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Look up the address off the UI thread
                    Address address = addressLookup.lookupAddress(coordinate);
                    // If no address is found, location keeps its previous value.
                    if(address != null)
                        resolveLocation(address);
                }
            });
            thread.start();
        }
        showCalculatedResult(calculationResult, quality);
    }
}
