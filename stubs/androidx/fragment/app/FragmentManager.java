// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment library, not served here):
// wraps the framework's android.app.FragmentManager of the activity and hands every call on to it.
package androidx.fragment.app;

import java.util.HashMap;
import java.util.Map;

public class FragmentManager {

    /** Called when the back stack of the manager changes. */
    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    private final android.app.FragmentManager framework;
    private final Map<OnBackStackChangedListener, android.app.FragmentManager.OnBackStackChangedListener> listeners =
            new HashMap<>();

    public FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(framework.beginTransaction());
    }

    public int getBackStackEntryCount() {
        return framework.getBackStackEntryCount();
    }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        android.app.FragmentManager.OnBackStackChangedListener adapter = listener::onBackStackChanged;
        listeners.put(listener, adapter);
        framework.addOnBackStackChangedListener(adapter);
    }

    public void removeOnBackStackChangedListener(OnBackStackChangedListener listener) {
        android.app.FragmentManager.OnBackStackChangedListener adapter = listeners.remove(listener);
        if (adapter != null) {
            framework.removeOnBackStackChangedListener(adapter);
        }
    }
}
