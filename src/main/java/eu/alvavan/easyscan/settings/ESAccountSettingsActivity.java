/*
 * An account settings screen that checks connectivity through NetworkUtils and stores the
 * inherited serverAddress under the server.address preference key. On back it opens
 * BrowseDataActivity instead of returning to the previous screen.
 */
package eu.alvavan.easyscan.settings;

import android.content.Intent;

import eu.alvavan.common.android.io.network.NetworkUtils;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;
import eu.alvavan.common.android.ui.settings.AccountSettingsActivity;
import eu.alvavan.easyscan.browse.BrowseDataActivity;

public class ESAccountSettingsActivity extends AccountSettingsActivity {

    @Override
    public boolean isConnected() {
        return NetworkUtils.isConnected(this);
    }

    @Override
    public void onBackPressed() {
        this.openBrowseScreen();
    }

    private void openBrowseScreen() {
        Intent intent = new Intent(this.getApplicationContext(), BrowseDataActivity.class);
        this.startActivity(intent);
        // Finishing removes this screen, so it is not left on the back stack under the browse
        // screen.
        this.finish();
    }

    @Override
    public void saveSettings() {
        // Only the server address is written here, as a shared preference value.
        CommonAndroidUtil.setPreferenceValue(this, "server.address", serverAddress);
    }

}
