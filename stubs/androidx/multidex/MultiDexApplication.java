// Stand-in for androidx.multidex.MultiDexApplication (AndroidX MultiDex library, not served here):
// the framework's android.app.Application, which loads all dex files itself.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
