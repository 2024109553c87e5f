/*
 * Setup step that shows one of several status layouts for a connection state and forwards button
 * taps to the hosting activity. initViews looks up three buttons and four layouts once the view is
 * inflated, and updateForState then toggles their visibility, so it can only be called after
 * onCreateView. The listener is taken from the activity in onAttach and cleared in onDetach.
 */
package app.ui.setup2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.dravevo.LinkState;
import app.fragments.BaseFragment;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

/**
 * Setup step that shows the galnezo connection state. The hosting activity must implement
 * ConnectionListener.
 */
public class ConnectionFragment extends BaseFragment implements View.OnClickListener{


    public interface ConnectionListener {
        void onConnectRequested();
        void onSettingsRequested();
    }

    private ConnectionListener listener;
    private RelativeLayout connectedLayout;
    private RelativeLayout readyLayout;
    private RelativeLayout disconnectedLayout;
    /**
     * Holds the RECONNECT_BUTTON view, the one that updateForState shows and hides; the
     * RETRY_BUTTON found in initViews is kept only in a local variable.
     */
    private Button retryButton;
    private RelativeLayout connectingLayout;

    private void initViews(View rootView) {
        Button retryButton = rootView.findViewById(ViewIds.RETRY_BUTTON);
        Button settingsButton = rootView.findViewById(ViewIds.SETTINGS_BUTTON);
        this.retryButton = rootView.findViewById(ViewIds.RECONNECT_BUTTON);
        retryButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        this.retryButton.setOnClickListener(this);
        readyLayout = rootView.findViewById(ViewIds.READY_LAYOUT);
        disconnectedLayout = rootView.findViewById(ViewIds.DISCONNECTED_LAYOUT);
        connectedLayout = rootView.findViewById(ViewIds.CONNECTED_LAYOUT);
        connectingLayout = rootView.findViewById(ViewIds.CONNECTING_LAYOUT);
    }

    /**
     * Every branch hides readyLayout. The five not-connected states show the disconnected layout
     * and the reconnect button, CONNECTING shows only the connecting layout, and READY or
     * CONNECTED show only the connected layout. A state not listed leaves visibility as it was,
     * and a null state throws when switched on.
     */
    public void updateForState(LinkState state) {
        switch (state) {
            case GALNEZO_NOT_FOUND:
            case BUSY:
            case GALNEZO_NOT_PAIRED:
            case BLUETOOTH_OFF:
            case DISCONNECTED:
                readyLayout.setVisibility(View.GONE);
                connectedLayout.setVisibility(View.GONE);
                connectingLayout.setVisibility(View.GONE);
                disconnectedLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                break;
            case CONNECTING:
                readyLayout.setVisibility(View.GONE);
                disconnectedLayout.setVisibility(View.GONE);
                connectedLayout.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                connectingLayout.setVisibility(View.VISIBLE);
                break;
            case READY:
            case CONNECTED:
                readyLayout.setVisibility(View.GONE);
                connectingLayout.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                disconnectedLayout.setVisibility(View.GONE);
                connectedLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (ConnectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Both RETRY_BUTTON and SETTINGS_BUTTON lead to onConnectRequested, while RECONNECT_BUTTON
        // leads to onSettingsRequested.
        int id = v.getId();
        if (id == ViewIds.RETRY_BUTTON || id == ViewIds.SETTINGS_BUTTON) {
            listener.onConnectRequested();
        } else if (id == ViewIds.RECONNECT_BUTTON) {
            listener.onSettingsRequested();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        showMessage(CommonAndroidUtil.getAppName(getActivity()));
        View rootView = inflater.inflate(LayoutIds.FRAGMENT_CONNECTION, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
