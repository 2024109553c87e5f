// Stand-in for androidx.core.content.ContextCompat (AndroidX Core library, not served here): hands
// the permission check on to android.content.Context.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
