// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment library, not served here): the
// framework's android.app.Fragment, so fragments run in the activity's own FragmentManager.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
