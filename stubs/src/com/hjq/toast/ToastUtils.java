package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

/**
 * Stand-in for the toast library (not served): shows a plain Android toast.
 */
public final class ToastUtils {
    private static Application sApplication;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(CharSequence text) {
        Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
    }
}
