/*
 * Checks for installed packages and launches them with the application context that MyApplication
 * keeps, so callers need no Context of their own. MyApplication.onCreate must have run first.
 */
package xu.two.tv.app.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import xu.two.tv.app.MyApplication;

public class SystemUtil {
    private static final String TAG = "SystemUtil";

    /**
     * 判断安装
     */
    public static boolean isAvilible(String packageName) {
        return PacketUtils.isAvilible(MyApplication.getContext(), packageName);
    }

    /**
     * Starts the package's launch activity; a package without one is left alone.
     */
    public static void safeStart(String packageName) {
        Context context = MyApplication.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Log.w(TAG, "safeStart: no launch activity in " + packageName);
            return;
        }
        // The application context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
