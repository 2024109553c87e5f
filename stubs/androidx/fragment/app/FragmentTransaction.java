// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment library, not served
// here): wraps a transaction of the framework's android.app.FragmentManager and hands calls on.
package androidx.fragment.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction framework;

    FragmentTransaction(android.app.FragmentTransaction framework) {
        this.framework = framework;
    }

    /**
     * Takes the framework Fragment, unlike AndroidX, whose transaction takes
     * androidx.fragment.app.Fragment.
     */
    public FragmentTransaction add(int containerViewId, android.app.Fragment fragment) {
        framework.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, android.app.Fragment fragment) {
        framework.replace(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction remove(android.app.Fragment fragment) {
        framework.remove(fragment);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        framework.addToBackStack(name);
        return this;
    }

    public int commit() {
        return framework.commit();
    }

    public int commitAllowingStateLoss() {
        return framework.commitAllowingStateLoss();
    }
}
