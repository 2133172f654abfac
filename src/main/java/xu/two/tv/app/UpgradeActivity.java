/*
 * Shows an app-upgrade screen filled from the Bugly Beta upgrade info and runs that upgrade's
 * download. onCreate binds the views and sets the start button from the current strategy task. It
 * then fills the text fields and registers a listener that sends every download callback to
 * updateBtn. updateBtn is where a task's status becomes the button's label and background and the
 * progress bar's visibility and value. The cancel button and onDestroy both cancel the download,
 * and onDestroy also unregisters the listener, so nothing keeps reporting into the screen once it
 * is gone.
 */
package xu.two.tv.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class UpgradeActivity extends Activity {
    protected static final String TAG = "UpgradeActivity";
    @BindView(R.id.tv_UpgradeActivity_title)
    TextView tv_title;
    @BindView(R.id.tv_UpgradeActivity_version)
    TextView tv_version;
    @BindView(R.id.tv_UpgradeActivity_size)
    TextView tv_size;
    @BindView(R.id.tv_UpgradeActivity_time)
    TextView tv_time;
    @BindView(R.id.tv_UpgradeActivity_content)
    TextView tv_content;
    @BindView(R.id.bt_UpgradeActivity_start)
    Button bt_start;
    @BindView(R.id.mpb_download_status)
    MaterialProgressBar mpb_download_status;

    /**
     * finish() leads to onDestroy, which calls cancelDownload a second time and unregisters the
     * listener.
     */
    @OnClick(R.id.bt_UpgradeActivity_cancel)
    void onCancelClick() {
        Beta.cancelDownload();
        finish();
    }

    @OnClick(R.id.bt_UpgradeActivity_start)
    void onStartClick() {
        // The status of the returned task is shown at once, without waiting for the first listener
        // callback.
        DownloadTask task = Beta.startDownload();
        updateBtn(task);
        task.getStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_upgrade);
        ButterKnife.bind(this);
        // The button reflects any task Bugly already holds, so a paused download opens with the
        // continue label rather than the start label.
        updateBtn(Beta.getStrategyTask());
        DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
        // Bytes become mebibytes rounded half-up to one decimal: 15,938,355 bytes / 1024 / 1024 ≈
        // 15.20, which shows as "15.2 M".
        BigDecimal bigDecimal = new BigDecimal(Beta.getUpgradeInfo().fileSize / 1024.0 / 1024.0);
        String size = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toString() + " M";
        tv_title.setText(Beta.getUpgradeInfo().title);
        tv_version.setText(Beta.getUpgradeInfo().versionName);
        tv_size.setText(size);
        // publishTime goes to the Date constructor, so it is read as epoch milliseconds and
        // printed in the default locale's date-time style.
        tv_time.setText(dateFormat.format(new Date(Beta.getUpgradeInfo().publishTime)));
        tv_content.setText(Beta.getUpgradeInfo().newFeature);
        Log.d(TAG, "onCreate: " + Beta.getUpgradeInfo().fileSize);
        // All three callbacks only refresh the button from the task they receive; the listener
        // stays registered until onDestroy.
        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask downloadTask) {
                updateBtn(downloadTask);
                Log.d(TAG, "onReceive: " + downloadTask.getSavedLength());
                Log.d(TAG, "onReceive: " + downloadTask.getTotalLength());
            }

            @Override
            public void onCompleted(DownloadTask downloadTask) {
                updateBtn(downloadTask);
            }

            @Override
            public void onFailed(DownloadTask downloadTask, int code, String extMsg) {
                updateBtn(downloadTask);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //  Home键处理
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_HOME)) {
            // The isFinishing check keeps a repeated Home press from calling finish again while
            // the screen is already closing.
            if (isFinishing() == false) {
                finish();
            }
            // Returning true consumes Home; every other key goes to the default handling.
            return true;
        } else {

            return super.onKeyDown(keyCode, event);

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The download is stopped before the listener is removed, so it does not outlive this
        // screen.
        Beta.cancelDownload();
        Beta.unregisterDownloadListener();
    }

    /**
     * Called from onCreate, the start click and every listener callback, so it can run many times
     * per download. It only changes what the task's status calls for and leaves the rest as it
     * was.
     */
    public void updateBtn(DownloadTask task) {
        DecimalFormat decimalFormat_downloading = new DecimalFormat("0");
        switch (task.getStatus()) {
            case DownloadTask.INIT:
                bt_start.setText(getResources().getString(R.string.activity_upgrade_downloading_start_upgrade));
                break;
            case DownloadTask.DOWNLOADING:
                // A report with total length 0, or with saved length equal to total, changes
                // nothing, which also avoids dividing by zero. Example: 3,000,000 of 12,000,000
                // saved gives 0.25, then 25.0, then "25" on the label and 25 on the bar.
                if (task.getTotalLength() > task.getSavedLength()) {
                    double percent = (double) task.getSavedLength() / (double) task.getTotalLength();
                    Log.d(TAG, "updateBtn: "+percent);
                    percent = percent * 100;
                    // Rounding half-up before the "0" format keeps the label and the bar on the
                    // same whole number, e.g. 0.4567 → 45.67 → 46.
                    percent = new BigDecimal(percent).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                    String currentPercent = decimalFormat_downloading.format(percent);
                    bt_start.setText(getResources().getString(R.string.activity_upgrade_downloading_pause,currentPercent));
                    // The background is cleared only while progress shows; COMPLETE, PAUSED,
                    // DELETED and FAILED all restore the selector drawable.
                    bt_start.setBackgroundColor(getResources().getColor(R.color.transparent));

                    mpb_download_status.setVisibility(View.VISIBLE);
                    mpb_download_status.setProgress((int) percent);
                }
                break;
            case DownloadTask.COMPLETE:
                mpb_download_status.setVisibility(View.INVISIBLE);
                // The drawable comes from the application context's resources, not the activity's.
                bt_start.setBackgroundDrawable(MyApplication.getContext().getResources().getDrawable(R.drawable.upgrade_dialog_button_selector));
                bt_start.setText(getResources().getString(R.string.activity_upgrade_downloading_install));

                break;
            case DownloadTask.PAUSED:
                bt_start.setText(getResources().getString(R.string.activity_upgrade_downloading_continue));
                bt_start.setBackgroundDrawable(MyApplication.getContext().getResources().getDrawable(R.drawable.upgrade_dialog_button_selector));
                break;
            // DELETED and FAILED hide the bar and restore the background but keep the last label.
            case DownloadTask.DELETED:
            case DownloadTask.FAILED:
                mpb_download_status.setVisibility(View.INVISIBLE);
                bt_start.setBackgroundDrawable(MyApplication.getContext().getResources().getDrawable(R.drawable.upgrade_dialog_button_selector));
                break;

        }
    }
}
