// Stand-in for androidx.appcompat.app.ActionBar (AppCompat library, not served here): wraps the
// activity's framework android.app.ActionBar and hands the called members on to it, list
// navigation included.
package androidx.appcompat.app;

import android.content.Context;
import android.widget.SpinnerAdapter;

public class ActionBar {

    public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;

    /** Told which item of the list navigation the user picked. */
    public interface OnNavigationListener {
        boolean onNavigationItemSelected(int itemPosition, long itemId);
    }

    private final android.app.ActionBar framework;

    ActionBar(android.app.ActionBar framework) {
        this.framework = framework;
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        framework.setDisplayShowCustomEnabled(showCustom);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        framework.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        framework.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setTitle(CharSequence title) {
        framework.setTitle(title);
    }

    public Context getThemedContext() {
        return framework.getThemedContext();
    }

    public void setNavigationMode(int mode) {
        framework.setNavigationMode(mode);
    }

    public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) {
        framework.setListNavigationCallbacks(adapter, callback::onNavigationItemSelected);
    }
}
