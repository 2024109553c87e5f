/*
 * Preference screen for the server account. On creation it removes the project entry or the
 * address entry depending on which app is installed, and notes whether user, password and address
 * were all already filled. Each later change then marks the credentials as changed. A changed
 * password is stored encoded and a changed user name is stored trimmed, both inside the change
 * listener.
 */
package eu.alvavan.common.android.ui.upload;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import app.export.MeasurementHelper;
import app.res.ids.StringIds;
import app.res.ids.StyleIds;
import app.ui.preference.BasePreferenceFragment;

import eu.alvavan.common.android.ui.util.PrefsHelper;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

public class ServerSettingsFragment extends BasePreferenceFragment {

    /**
     * Set once in onCreate and never cleared here, so after that every preference change raises
     * the stored changed flag.
     */
    private boolean credentialsChanged;
    /**
     * Toggles between the user's password edit and the change event that the listener's own
     * encoded write produces.
     */
    private boolean passwordHashed;

    @Override
    protected int getPreferencesResId() {
        return StyleIds.STYLE_ACCOUNT_PREFERENCES;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.STRING_SERVER_SETTINGS_TITLE;
    }

    /**
     * True only when the company is not special and the running app is EASYSCAN; the address entry
     * is then hidden.
     */
    public boolean isAddressManagedByEasyScan() {
        return !MeasurementHelper.isSpecialCompany(getActivity()) && CommonAndroidUtil.isApp(getActivity(), CommonAndroidUtil.App.EASYSCAN);
    }

    public boolean isZonescanInstalled() {
        return CommonAndroidUtil.isApp(getActivity(), CommonAndroidUtil.App.ZONESCAN_INSTALL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceCategory pg = (PreferenceCategory)
                getPreferenceScreen().findPreference("account_settings");
        Preference project = getPreferenceScreen().findPreference("server.project");
        if (isZonescanInstalled()){
            pg.removePreference(project);
        }
        Preference address = getPreferenceScreen().findPreference("server.address");
        if (isAddressManagedByEasyScan()) {
            pg.removePreference(address);
        }
        String password = PrefsHelper.getStringPref(getActivity(), "server.password");
        String username = PrefsHelper.getStringPref(getActivity(), "server.user");
        String addr = PrefsHelper.getStringPref(getActivity(), "server.address");
        // All three values must be non-empty at creation. A first-time setup, where any of them is
        // empty, leaves credentialsChanged false.
        if (!username.isEmpty() && !password.isEmpty() && !addr.isEmpty()) {
            credentialsChanged = true;
        }
    }

    /**
     * Hashes a changed password and trims a changed user name.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Raised on every key, not only on credential keys.
        super.onSharedPreferenceChanged(prefs, key);
        if (credentialsChanged) {
            PrefsHelper.setBooleanPref(getActivity(), "server.credentials.changed", true);
        }

        if ("server.password".equalsIgnoreCase(key)) {
            // Writing the encoded password fires this listener again for the same key. The flag is
            // set before that write, so the encoded value is not encoded a second time. That
            // repeated event clears the flag, so each later password edit is encoded too.
            if (!passwordHashed) {
                // The password is trimmed before encoding.
                String pwd = PrefsHelper.getStringPref(getActivity(), "server.password");
                passwordHashed = true;
                PrefsHelper.setStringPref(getActivity(),
                        "server.password", MeasurementHelper.encodeValue(getActivity(), pwd.trim()));
                // Marks the stored password as already encoded.
                PrefsHelper.setBooleanPref(getActivity(), "server.password.hashed", true);
            } else {
                passwordHashed = false;
            }
        }
        else if ("server.user".equalsIgnoreCase(key)) {
            String user = PrefsHelper.getStringPref(getActivity(), "server.user");
            // Writing back the trimmed value is harmless if it triggers this branch again, because
            // the second pass finds nothing left to trim.
            PrefsHelper.setStringPref(getActivity(), "server.user", user.trim());
        }
    }
}
