/*
 * Stand-in for androidx.core.app.ActivityCompat (AndroidX core), which no reachable registry
 * serves: only the permission check that BleController calls.
 */
package androidx.core.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // This stub passes a null permission straight to Context.checkPermission, where the
        // AndroidX method rejects it.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
