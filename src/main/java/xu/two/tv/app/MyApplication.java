package xu.two.tv.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.hjq.toast.ToastUtils;
import com.liulishuo.okdownload.OkDownload;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

/**
 * Keeps the application context for the utilities and sets up the toast, the downloader and the
 * upgrade check, which opens UpgradeActivity when it finds a new version.
 */
public class MyApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        ToastUtils.init(this);
        try {
            OkDownload.setSingletonInstance(new OkDownload.Builder(this).build());
        } catch (IllegalArgumentException alreadySet) {
            // okdownload keeps the one it has when the application starts again in the same
            // process, as it does for every test under Robolectric.
        }
        Beta.upgradeListener = (ret, strategy, isManual, isSilence) -> {
            if (strategy != null) {
                Intent intent = new Intent(sContext, UpgradeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sContext.startActivity(intent);
            }
        };
        Bugly.init(this, "tvmarket", false);
    }
}
