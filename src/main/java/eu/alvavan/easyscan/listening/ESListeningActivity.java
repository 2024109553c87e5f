/*
 * Fills the listening screen's three containers with fragments once its controller exists, and
 * opens a communication dialog whenever a device connects. The address the dialog returns is
 * handed to selectAddress.
 */
package eu.alvavan.easyscan.listening;

import androidx.fragment.app.FragmentTransaction;

import app.fragments.TextFragment;
import eu.alvavan.common.android.ui.listening.ListeningActivity;
import eu.alvavan.common.android.ui.listening.soundbars.ButtonFragment;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.correlation.communication.CommunicationDialog;

public class ESListeningActivity extends ListeningActivity implements CommunicationDialog.CommunicationDialogListener {

    @Override
    public void onAreaNameEntered(String address) {
        selectAddress(address);
    }

    @Override
    protected void onDeviceConnected() {
        // Once a device connects, the user picks an address in this dialog and it comes back
        // through onAreaNameEntered.
        new CommunicationDialog(this, 0).show();
    }

    @Override
    protected void onControllerCreated() {
        // The top slot shows the red and blue sensors, preselecting the stronger one.
        tutorialHelper = new SensorMapFragment();
        statusFragment = new TextFragment();
        listeningHelper = new ButtonFragment();

        // The three replacements only take effect together, when the transaction is committed.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.listening_top_container, tutorialHelper);
        transaction.replace(R.id.listening_bottom_container, listeningHelper);
        transaction.replace(R.id.listening_status_container, statusFragment);
        transaction.commit();
    }
}
