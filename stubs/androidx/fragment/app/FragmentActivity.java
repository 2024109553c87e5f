// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment library, not served
// here): an android.app.Activity whose support FragmentManager wraps the framework's own manager,
// so getSupportFragmentManager() and getFragmentManager() are the same manager.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
