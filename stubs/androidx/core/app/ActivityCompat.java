// Stand-in for androidx.core.app.ActivityCompat (AndroidX Core library, not served here): hands
// the permission request on to android.app.Activity.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
