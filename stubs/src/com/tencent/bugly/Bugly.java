package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.beta.Beta;

/**
 * Stand-in for the Bugly SDK, whose upgrade server can't be had here: init keeps the context and
 * runs the upgrade check.
 */
public final class Bugly {
    private Bugly() {
    }

    public static void init(Context context, String appId, boolean isDebug) {
        Beta.init(context);
        Beta.checkUpgrade();
    }
}
