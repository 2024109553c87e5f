/*
 * Serves as a fragment base class that logs each lifecycle callback with the subclass's logger. It
 * shows UserInteractionDialog instances on the activity's UI thread and keeps only the latest one
 * in the dialog field. It also handles that dialog's button callbacks by dismissing it. Helper
 * methods show a message as the BaseActivity action bar title or as a short toast.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ui.base.BaseActivity;
import app.dialogs.UserInteractionDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseFragment extends Fragment implements UserInteractionDialog.ButtonListener {

    /**
     * Returns an empty string when the fragment has no activity, so the log line stays valid.
     */
    private String describeActivity() {
        String target = "";
        if (getActivity() != null) {
            target = "[ " + getActivity().toString() + " ]";
        }
        return target;
    }

    /**
     * Does nothing unless the fragment is added at the moment the posted task runs. Any earlier
     * dialog is dismissed first, so the field tracks one dialog, and this fragment is passed as
     * the dialog's button listener.
     */
    private void showDialog(String dialogName, Context context, boolean cancelable, String subtitle) {
        if (isAdded()) {
            if (dialog != null)
                dialog.dismiss();

            dialog = new UserInteractionDialog(dialogName, context, this);
            dialog.setCancelable(cancelable);
            dialog.setSubtitle(subtitle);
            dialog.show();
        }

    }

    /**
     * Posts nothing if there is no activity at call time. Otherwise showDialog runs later on the
     * UI thread, using the captured context.
     */
    public void showDialogOnUiThread(String dialogName, String subtitle, boolean cancelable) {
        // Captured before posting. If the fragment leaves its activity in between, showDialog
        // shows nothing.
        Context context = getActivity();

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showDialog(dialogName, context, cancelable, subtitle));
        }
    }

    /**
     * UserInteractionDialog calls this for the secondary button, and the most recently shown
     * dialog is dismissed.
     */
    @Override
    public void onSecondaryClick(String btnId) {
        dialog.dismiss();
    }

    /**
     * UserInteractionDialog calls this only after its last resource-defined step, so multi-step
     * dialogs advance before reaching this dismiss.
     */
    @Override
    public void onPrimaryClick(String btnId) {
        dialog.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        logger.info("onActivityCreated of " + toString() + " called on " + describeActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        logger.info("onAttach of " + this.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.info("onCreate of " + this.toString());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns whatever the superclass creates, so subclasses can call this for the log line
        // and inflate their own view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        logger.info("onCreateView of " + this.toString());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        logger.info("onDestroy of " + this.toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        logger.info("onDestroyView of " + this.toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        logger.info("onDetach of " + this.toString());
    }

    @Override
    public void onPause() {
        super.onPause();

        logger.info("onPause of " + this.toString());
    }

    @Override
    public void onResume() {
        super.onResume();

        logger.info("onResume of " + this.toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        logger.info("onSaveInstanceState of " + this.toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.info("onStart of " + this.toString());
    }

    @Override
    public void onStop() {
        super.onStop();

        logger.info("onStop of " + this.toString());
    }

    protected void showMessageResource(int id) {
        showMessage(getString(id));
    }

    /**
     * Sets the message as the action bar title only when the host is a BaseActivity, and otherwise
     * does nothing.
     */
    protected void showMessage(String message) {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity base = (BaseActivity) getActivity();

            base.setActionBarTitle(message);
        }
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The message is passed as the dialog name, so it serves as the resource prefix the dialog
     * looks up and not as literal text.
     */
    public void showSimpleDialog(String message) {
        showDialogOnUiThread(message, "", true);
    }

    public void showDialogWithText(String message, String subtitle) {
        showDialogOnUiThread(message, subtitle, true);
    }

    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    protected UserInteractionDialog dialog;
}
