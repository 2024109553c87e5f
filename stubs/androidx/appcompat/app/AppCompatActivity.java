// Stand-in for androidx.appcompat.app.AppCompatActivity (AppCompat library, not served here): a
// FragmentActivity whose support action bar wraps the framework android.app.ActionBar, and whose
// support toolbar is set as the framework action bar.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar framework = getActionBar();
        return framework == null ? null : new ActionBar(framework);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
