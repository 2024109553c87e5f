/*
 * Base for preference screens that inflate a subclass-supplied XML resource and title, then keep
 * each preference's summary showing its current value. On every resume the whole tree is walked.
 * Categories keyed master_settings are stripped unless MeasurementHelper reports a special
 * company, and every leaf gets its summary refreshed. While resumed, the fragment listens on the
 * default SharedPreferences, so a changed key refreshes just that preference's summary. The
 * listener is removed on pause. Subclasses supply the title and preference resource ids, which
 * onCreate reads once.
 */
package app.ui.preference;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.export.MeasurementHelper;
import app.ui.base.BaseActivity;
import org.slf4j.LoggerFactory;

public abstract class BasePreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** Logger */
    protected org.slf4j.Logger log = LoggerFactory.getLogger(this.getClass());

    abstract protected int getTitleResId();

    abstract protected int getPreferencesResId();

    /**
     * Empties the category from the last child down so removing one doesn't shift the indices
     * still to visit. It then detaches the category from whichever group holds it, found by
     * searching the whole screen. If no parent is found, the now empty category stays in place.
     */
    private void removeCategory(PreferenceCategory preferenceCategory) {
        for (int i = preferenceCategory.getPreferenceCount() - 1; i >= 0; i--) {
            preferenceCategory.removePreference(preferenceCategory.getPreference(i));
        }
        PreferenceGroup parent = findParent(getPreferenceScreen(), preferenceCategory);
        if (parent != null) {
            parent.removePreference(preferenceCategory);
        }
    }

    /**
     * Depth-first search by identity (==) for the group that directly contains target. Returns the
     * first match, or null when target is nowhere below group.
     */
    private PreferenceGroup findParent(PreferenceGroup group, Preference target) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference child = group.getPreference(i);
            if (child == target) {
                return group;
            }
            if (child instanceof PreferenceGroup) {
                PreferenceGroup parent = findParent((PreferenceGroup) child, target);
                if (parent != null) {
                    return parent;
                }
            }
        }
        return null;
    }

    /**
     * Screens are walked from last child to first, so a category removed during the walk doesn't
     * shift siblings not yet visited.
     */
    private void walkPreferences(Preference preference) {
        if (preference instanceof PreferenceScreen) {
            PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
            for (int i = preferenceScreen.getPreferenceCount() - 1; i >= 0; i--) {
                walkPreferences(preferenceScreen.getPreference(i));
            }
        } else if (preference instanceof PreferenceCategory) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
            // check if master category and remove if that's the case
            if (isMasterCategory(preferenceCategory) && ! MeasurementHelper.isSpecialCompany(preferenceCategory.getContext())) {
                removeCategory(preferenceCategory);
            }
            // After removeCategory the count is 0, so a removed category's children are not
            // visited.
            for (int i = 0; i < preferenceCategory.getPreferenceCount(); i++) {
                walkPreferences(preferenceCategory.getPreference(i));
            }
        } else {
            updateSummary(preference);
        }
    }

    /**
     * Returns true if the specified category is the master category.
     *
     * @param preferenceCategory the category to test.
     *
     * @return true if the specified category is the master category.
     */
    private boolean isMasterCategory(PreferenceCategory preferenceCategory) {
        String key = preferenceCategory.getKey();

        // Null or blank keys count as non-master; otherwise the match ignores case, so
        // "Master_Settings" also qualifies.
        if (key == null || key.trim().isEmpty()) {
            return false;
        }

        return "master_settings".equalsIgnoreCase(key);
    }

    protected void setTitleResource(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * The two checks run independently, so an activity passing both has its title set twice. When
     * there is no support action bar, the title is not shown at all.
     */
    protected void setTitle(String title) {
        // for AppCompatActivity and BaseActivity
        Activity activity = getActivity();
        if(activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if(actionBar != null){
                actionBar.setTitle(title);
            }
        }
        if(activity instanceof BaseActivity) {
            ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
            if(actionBar != null){
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Preferences of other types, and null, are left unchanged because both instanceof checks
     * fail. A ListPreference shows the label of its selected entry.
     */
    protected void updateSummary(Preference preference) {
        // update summary of list preferences
        if(preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(listPreference.getEntry());
        }
        // update summary of string preferences
        if(preference instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            // handle password preference
            if(editTextPreference.getEditText().getInputType() != InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT) {
                preference.setSummary(editTextPreference.getText());
            } else if(editTextPreference.getText() != null) {
                preference.setSummary(PasswordTransformationMethod.getInstance().getTransformation(editTextPreference.getText(), null));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleResource(getTitleResId());

        addPreferencesFromResource(getPreferencesResId());
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapt settings based on application role
        for (int i = getPreferenceScreen().getPreferenceCount() - 1; i >= 0; i--) {
            walkPreferences(getPreferenceScreen().getPreference(i));
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // update summary of the changed preference
        Preference preference = findPreference(key);
        updateSummary(preference);
    }

}
