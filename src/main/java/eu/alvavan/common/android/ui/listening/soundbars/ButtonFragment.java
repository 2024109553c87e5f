/*
 * Fragment with a single submit button whose clicks go to the hosting activity through
 * ButtonListener. onAttach binds the activity as listener, onCreateView inflates the layout and
 * wires the button, and onDetach drops the listener again.
 */
package eu.alvavan.common.android.ui.listening.soundbars;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.fragments.BaseFragment;

public class ButtonFragment extends BaseFragment implements View.OnClickListener {

    private Button submitButton;
    private ButtonListener listener;

    private void bindViews(View v) {
        submitButton = v.findViewById(ViewIds.SUBMIT_BUTTON);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ButtonListener; otherwise attaching fails with a
            // ClassCastException carrying the activity's name.
            listener = (ButtonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the submit button is registered with this listener, so this is the one id acted on.
        if (id == ViewIds.SUBMIT_BUTTON) {
            listener.onButtonClicked();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.BUTTON_FRAGMENT, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        listener = null;
    }

    public interface ButtonListener {
        void onButtonClicked();
    }
}
