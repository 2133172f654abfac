/*
 * Tests the upgrade screen. Beta.setUpgradeInfo supplies an upgrade, and Beta.checkUpgrade is
 * expected to start UpgradeActivity, which the tests then build from the started Intent. The Start
 * button goes through Beta.startDownload: it starts the download, pauses it while it runs, and
 * starts the installer once the apk is complete. The apk is served by a MockWebServer on port
 * 8088, the port in apkUrl, which is started anew for each test.
 */
package xu.two.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadTask;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upgrade check finding a new version opens the upgrade screen, which downloads it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * A fixed publish time. The time field is checked against the device's default date-time
     * format of this value, not against a literal string.
     */
    private static final long PUBLISHED = 1781000000000L;

    private final MockWebServer server = new MockWebServer();
    private UpgradeActivity activity;

    @Before
    public void startServer() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 8088);
    }

    @After
    public void stopServer() throws Exception {
        // Lets ButterKnife's click debouncing, which is static, take clicks again.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the upgrade and the download task with it, so the next test's getStrategyTask
        // begins from a fresh task.
        Beta.setUpgradeInfo(null);
        server.shutdown();
    }

    private void upgradeFound(String apk) {
        UpgradeInfo info = new UpgradeInfo();
        info.title = "Market 2.0";
        info.versionName = "2.0.1";
        info.fileSize = 5400000;
        info.publishTime = PUBLISHED;
        info.newFeature = "Faster search";
        info.apkUrl = "http://127.0.0.1:8088/" + apk;
        Beta.setUpgradeInfo(info);
        // checkUpgrade hands the info to the registered upgradeListener. The assertion below
        // requires that this starts UpgradeActivity.
        Beta.checkUpgrade();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
    }

    private void serveSlowly() {
        // 40000 bytes at 4000 per 200 ms: ten chunks over about two seconds, so percentages can be
        // seen before the download completes.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[40000])).throttleBody(4000, 200, TimeUnit.MILLISECONDS));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MaterialProgressBar bar() {
        return activity.findViewById(R.id.mpb_download_status);
    }

    @Test
    public void theScreenShowsTheUpgradeAndDownloadsIt() {
        serveSlowly();
        upgradeFound("market.apk");
        assertEquals("Market 2.0", text(R.id.tv_UpgradeActivity_title));
        assertEquals("2.0.1", text(R.id.tv_UpgradeActivity_version));
        // 5,400,000 bytes divided by 1,048,576 is about 5.15, shown here as "5.1 M".
        assertEquals("5.1 M", text(R.id.tv_UpgradeActivity_size));
        assertEquals(SimpleDateFormat.getDateTimeInstance().format(new Date(PUBLISHED)), text(R.id.tv_UpgradeActivity_time));
        assertEquals("Faster search", text(R.id.tv_UpgradeActivity_content));
        assertEquals("Start", text(R.id.bt_UpgradeActivity_start));

        activity.findViewById(R.id.bt_UpgradeActivity_start).performClick();
        Screens.waitUntil(() -> text(R.id.bt_UpgradeActivity_start).matches("\\d+%") && bar().getProgress() > 0);
        assertEquals(View.VISIBLE, bar().getVisibility());
        Screens.waitUntil(() -> text(R.id.bt_UpgradeActivity_start).equals("Install"));
        assertEquals(View.INVISIBLE, bar().getVisibility());

        activity.findViewById(R.id.bt_UpgradeActivity_start).performClick();
        // With the task complete, the second click opens the installer with an ACTION_VIEW of the
        // apk.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The apk's file name is the last path segment of apkUrl, placed in the app's files
        // directory.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "market.apk"), apk);
        assertEquals(40000, apk.length());

        // ButterKnife takes the next click only once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.bt_UpgradeActivity_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondStartPausesTheDownload() {
        serveSlowly();
        upgradeFound("market.apk");
        Button start = activity.findViewById(R.id.bt_UpgradeActivity_start);
        start.performClick();
        Screens.waitUntil(() -> start.getText().toString().matches("\\d+%"));
        // Lets a few 200 ms chunks arrive while the download is still far from its 40000 bytes.
        // The second click then finds it downloading and pauses it.
        Screens.idle(600);
        start.performClick();
        Screens.waitUntil(() -> start.getText().toString().equals("Continue"));
    }

    @Test
    public void aDownloadThatBreaksOffHidesTheBar() {
        // The Content-Length announces 40000 bytes, but only 20000 are sent before the socket
        // closes, so the download fails part way.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[20000])).setHeader("Content-Length", 40000)
                .throttleBody(4000, 200, TimeUnit.MILLISECONDS).setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
        upgradeFound("market.apk");
        activity.findViewById(R.id.bt_UpgradeActivity_start).performClick();
        Screens.waitUntil(() -> bar().getVisibility() == View.VISIBLE);
        Screens.waitUntil(() -> bar().getVisibility() == View.INVISIBLE);
        // The failure is seen both in the hidden bar and in the task's FAILED status.
        assertEquals(DownloadTask.FAILED, Beta.getStrategyTask().getStatus());
    }
}
