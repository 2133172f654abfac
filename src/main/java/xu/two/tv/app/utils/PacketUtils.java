/*
 * Installs and removes other apps on the device by running the package manager command-line tool
 * or, for the interactive uninstall, by starting the system uninstall screen. installApplication
 * and uninstallApplication hand their work to the shared background executor from
 * ThreadPoolManager and return at once, while uninstallAppSilently runs on the caller's thread and
 * blocks until the command exits. The command paths branch on whether the device is below Android
 * N, and isAvilible is used to skip a silent uninstall of a package that is not installed.
 * Outcomes are only logged; no result reaches the caller.
 */
package xu.two.tv.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import xu.two.tv.app.MyApplication;
import xu.two.tv.app.utils.ThreadPool.ThreadPoolManager;

/**
 * 安装和卸载应用的工具
 */
public class PacketUtils {

    private final static String TAG = "PacketUtils";


    /**
     * 判断安装
     *
     * @param packageName 包名
     */
    public static boolean isAvilible(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so the
        // exception, not a return value, signals absence; flags 0 asks for no extra package
        // details.
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * 安装应用程序
     *
     * @param file 安装包文件
     */
    public static void installApplication(final File file) {
        // The exec and waitFor calls block, so they run on the background executor; the caller can
        // learn the result only from the log.
        ThreadPoolManager.getInstance().getBackgroundExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        // Makes the package file readable by all users so the package manager can
                        // read it, and waitFor makes the mode change finish before install starts.
                        // exec(String) splits on whitespace, so the double spaces and trailing
                        // newline add no empty arguments.
                        Runtime.getRuntime().exec("chmod 644  " + file.getPath()).waitFor();
                        // -r replaces an already installed app of the same package while keeping
                        // its data.
                        Process process = Runtime.getRuntime().exec("pm install -r  " + file.getPath() + "\n");
                        int result = process.waitFor();
                        // Exit code 0 means pm succeeded; only then is the package file deleted,
                        // so a failed install leaves it on disk.
                        if (result == 0) {
                            if (file.delete()) {
                                Log.d(TAG, "application installer package is deleted");
                            }
                        } else {
                            Log.w(TAG, "install apk: " + file.getName() + " fail ! path: " + file.getAbsolutePath());
                        }
                        Log.i(TAG, "<=Build.VERSION_CODES.N install result: " + result);
                    } else {
                        // On N and later, -i names the installer package recorded for the app and
                        // --user 0 targets the primary user; no chmod runs on this path.
                        Process process = Runtime.getRuntime().exec("pm install -i tvmarket.app --user 0  -r " + file.getPath() + "\n");
                        int result = process.waitFor();
                        if (result == 0) {
                            if (file.delete()) {
                                Log.d(TAG, " delete application install package ");
                            }
                        } else {
                            Log.w(TAG, "install apk: " + file.getName() + " fail ! path: " + file.getAbsolutePath());
                        }
                        Log.i(TAG, ">Build.VERSION_CODES.N install result: " + result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 卸载应用程序
     *
     * @param packageName 包名
     */
    public static void uninstallApplication(String packageName) {
        ThreadPoolManager.getInstance().getBackgroundExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The system uninstall screen asks the user to confirm; this method returns before
                // that and reports nothing back.
                Uri packageUri = Uri.parse("package:" + packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                // Needed because the application context is not an Activity, and starting an
                // activity from it without a new task throws.
                uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getContext().startActivity(uninstallIntent);
            }
        });
    }

    /**
     * 静默卸载应用程序
     *
     * @param packageName 包名
     */
    public static void uninstallAppSilently(String packageName) {
        Log.d(TAG, "uninstallAppSilently: " + packageName);
        // A package that is not installed runs no command at all.
        if (isAvilible(MyApplication.getContext(), packageName)) {
            Log.i(TAG, "uninstallAppSilently: uninstalling app " + packageName);
            try {
                Process process;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Below N the uninstall goes through su, so it works only on a device where su
                    // is available.
                    process = Runtime.getRuntime().exec("su -C /system/bin/pm uninstall " + packageName + "\n");
                    // waitFor blocks the calling thread until the command exits, so this method
                    // should not run on the main thread.
                    int result = process.waitFor();
                    Log.i(TAG, "<Build.VERSION_CODES.N uninstallAppSilently: " + result);
                } else {
                    // --user 0 removes the app for the primary user.
                    process = Runtime.getRuntime().exec(" pm uninstall  --user 0 " + packageName + "\n");
                    int result = process.waitFor();
                    Log.i(TAG, "uninstallAppSilently: " + result);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
