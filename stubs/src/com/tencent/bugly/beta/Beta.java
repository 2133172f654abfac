package com.tencent.bugly.beta;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

import java.io.File;

/**
 * Stand-in for Bugly's upgrade module, whose server can't be had: there is no upgrade until a
 * caller sets one with setUpgradeInfo. The apk download itself is real, from the upgrade's apkUrl
 * into the app's files, and once it is complete startDownload hands the apk to the system's
 * package installer.
 */
public final class Beta {
    public static UpgradeListener upgradeListener;

    private static Context sContext;
    private static UpgradeInfo sUpgradeInfo;
    private static DownloadTask sTask;
    private static DownloadListener sListener;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Beta() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * What the upgrade server would answer; null is no upgrade.
     */
    public static synchronized void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        sUpgradeInfo = upgradeInfo;
        sTask = null;
    }

    public static void checkUpgrade() {
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(0, sUpgradeInfo, true, false);
        }
    }

    public static UpgradeInfo getUpgradeInfo() {
        return sUpgradeInfo;
    }

    public static synchronized DownloadTask getStrategyTask() {
        if (sTask == null) {
            sTask = new DownloadTask();
        }
        return sTask;
    }

    /**
     * Starts or continues the download, pauses it while it runs, or installs the complete apk.
     */
    public static DownloadTask startDownload() {
        DownloadTask task = getStrategyTask();
        if (task.getStatus() == DownloadTask.DOWNLOADING) {
            task.pause();
        } else if (task.getStatus() != DownloadTask.COMPLETE) {
            task.start(sUpgradeInfo.apkUrl, apkFile(), MAIN_THREAD_LISTENER);
        } else {
            sContext.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(apkFile()), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return task;
    }

    public static void cancelDownload() {
        if (sTask != null) {
            sTask.cancel(apkFile());
        }
    }

    public static void registerDownloadListener(DownloadListener listener) {
        sListener = listener;
    }

    public static void unregisterDownloadListener() {
        sListener = null;
    }

    private static File apkFile() {
        return new File(sContext.getFilesDir(), Uri.parse(sUpgradeInfo.apkUrl).getLastPathSegment());
    }

    private static final DownloadListener MAIN_THREAD_LISTENER = new DownloadListener() {
        @Override
        public void onReceive(DownloadTask task) {
            MAIN.post(() -> {
                if (sListener != null) sListener.onReceive(task);
            });
        }

        @Override
        public void onCompleted(DownloadTask task) {
            MAIN.post(() -> {
                if (sListener != null) sListener.onCompleted(task);
            });
        }

        @Override
        public void onFailed(DownloadTask task, int code, String extMsg) {
            MAIN.post(() -> {
                if (sListener != null) sListener.onFailed(task, code, extMsg);
            });
        }
    };
}
