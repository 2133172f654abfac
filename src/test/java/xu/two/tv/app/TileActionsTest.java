/*
 * Drives the market's main screen as a user on a TV box would. The tests click tiles on the games
 * page and follow the tile titles and edge marks as downloads and installs go on. The package
 * manager state is set by hand through Robolectric's shadow, and the system's package broadcasts
 * are sent by hand. Installs and uninstalls are checked through the file named by the PM_LOG
 * environment variable, to which the pm commands are written. The market data comes either from
 * the MarketServer on port 8088 or from a MockWebServer bound to that same port.
 */
package xu.two.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import marketserver.MarketServer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import xu.two.tv.app.adapter.FragmentAdapter;
import xu.two.tv.app.constants.Constants;
import xu.two.tv.app.utils.PacketUtils;

/**
 * Downloading and installing, run, reinstall and uninstall, the network error dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class TileActionsTest {
    /**
     * Index of the games page in the main ViewPager; the tests wait for four pages and then look
     * only at this one.
     */
    private static final int GAMES = 2;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null when a test opens without the market server, so stopServer must check it.
     */
    private MarketServer server;
    private MainActivity activity;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * The order matters here: free space is registered and the server started before launch,
     * because the activity loads its pages on launch. The wait blocks until all four pages have
     * been built, or for at most 15 seconds. Only then is the pager moved to the games page. With
     * withServer false, nothing answers on port 8088 unless the test binds its own server there.
     */
    private void open(boolean withServer) throws Exception {
        // The box's free space, which okdownload checks before it writes.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        if (withServer) server = Screens.startMarket();
        activity = Screens.launch().get();
        Screens.waitUntil(() -> Screens.pages(activity).size() == 4);
        ((ViewPager) activity.findViewById(R.id.vp_main_activity)).setCurrentItem(GAMES);
    }

    private void click(String title) {
        // Screens.tile returns null when no tile on the games page has this title, so a wrong
        // title fails here with a NullPointerException.
        View tile = Screens.tile(activity, GAMES, title);
        tile.requestFocus();
        tile.performClick();
    }

    private String firstGame() {
        return Screens.pages(activity).get(GAMES).get(0);
    }

    /** The titles the first game tile shows until it shows the last one given. */
    private Set<String> titlesUntil(String last) {
        // A LinkedHashSet keeps each distinct title once, in the order it first appeared. A title
        // that shows only between two polls (each poll runs about 50 ms of looper time) can be
        // missed.
        Set<String> seen = new LinkedHashSet<>();
        Screens.waitUntil(() -> {
            seen.add(firstGame());
            return last.equals(firstGame());
        });
        return seen;
    }

    private void installed(String packageName, boolean system, int versionCode) {
        // The package is registered first. A "<package>.Main" activity with a MAIN/LAUNCHER filter
        // is then added, so the app can be launched and found as a launcher app.
        installedWithoutLauncher(packageName, system, versionCode);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Installed with no launcher activity, as a service app is. */
    private void installedWithoutLauncher(String packageName, boolean system, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // FLAG_SYSTEM is the only thing that tells a system app from a user app here. The
        // reinstall tests depend on it: a system app is downloaded again at once, while a user app
        // is first removed.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void uninstalled(String packageName) {
        // The launcher activity is removed as well as the package. The removal broadcast is then
        // sent, because the shadow package manager does not send one on its own.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(packageName, packageName + ".Main"));
        shadowOf(app.getPackageManager()).removePackage(packageName);
        system(Intent.ACTION_PACKAGE_REMOVED, packageName);
    }

    private void system(String action, String packageName) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
    }

    private Intent nextStarted() {
        // A one-element array lets the lambda store the Intent it polled, since a lambda can't
        // assign a local variable.
        Intent[] started = new Intent[1];
        Screens.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The edge mark the tile shows, or 0 for none. */
    private int edgeMark(String title) {
        ImageView edge = Screens.tile(activity, GAMES, title).findViewById(R.id.poster_foreground);
        // Gives the drawable resource the mark was made from, so tests can compare it with
        // R.drawable ids. A hidden mark counts as 0.
        return edge.getVisibility() == View.VISIBLE ? shadowOf(edge.getDrawable()).getCreatedFromResId() : 0;
    }

    private void clickAction(int button) {
        // Takes the dialog that the last tile click opened, and fails if it has already closed.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getCustomView().findViewById(button).performClick();
    }

    @Test
    public void aClickDownloadsAndInstallsTheApp() throws Exception {
        open(true);
        click("Space Racer");

        // The first game tile shows "Download complete" before "Start install".
        assertTrue(titlesUntil("Start install").contains("Download complete"));
        File apk = new File(app.getFilesDir(), "spaceracer.apk");
        // The apk is deleted once the install command has been run, so its absence marks the point
        // at which the pm log can be read.
        Screens.waitUntil(() -> !apk.exists());
        String pmLog = new String(Files.readAllBytes(new File(System.getenv("PM_LOG")).toPath()), StandardCharsets.UTF_8);
        assertTrue(pmLog.contains("install -i tvmarket.app --user 0 -r " + apk.getPath()));

        // Installed at the server's version, so the tile shows no mark.
        installed("com.example.spaceracer", false, 3);
        system(Intent.ACTION_PACKAGE_ADDED, "com.example.spaceracer");
        titlesUntil("Install complete");
        titlesUntil("Space Racer");
        assertEquals(0, edgeMark("Space Racer"));
    }

    /**
     * The answer is 40000 zero bytes sent at 4000 bytes per 250 ms, after a 500 ms header delay.
     * That makes about 3 seconds, long enough to see the "Start download" and "Downloading"
     * titles. Only POST requests get the encrypted app list; every other request is the apk
     * download.
     */
    @Test
    public void aSlowDownloadShowsItsProgress() throws Exception {
        try (MockWebServer market = new MockWebServer()) {
            String list = "{\"boxApps\":[{\"nameEn\":\"Slow Game\",\"packageName\":\"com.example.slow\",\"appType\":\"1\","
                    + "\"downloadUrl\":\"http://127.0.0.1:8088/slow.apk\"}]}";
            market.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    if (request.getMethod().equals("POST")) {
                        return Screens.listAnswer(list);
                    }
                    return new MockResponse().setBody(new Buffer().write(new byte[40000])).setHeader("Connection", "close")
                            .setHeadersDelay(500, TimeUnit.MILLISECONDS).throttleBody(4000, 250, TimeUnit.MILLISECONDS);
                }
            });
            // Takes port 8088, the port in the list's downloadUrl. That is why this test opens
            // without the MarketServer, which would want the same port.
            market.start(InetAddress.getByName("127.0.0.1"), 8088);
            open(false);
            click("Slow Game");

            Set<String> seen = titlesUntil("Download complete");
            assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Start download", "Downloading")));
        }
    }

    @Test
    public void aSecondClickWhileDownloadingToasts() throws Exception {
        open(true);
        click("Space Racer");
        // The second click comes at once, while the first download is still active, so it is
        // refused with a toast.
        click("Space Racer");
        assertEquals("same app already downloading", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadShowsFailThenTheName() throws Exception {
        // Without a server on port 8088 the download can't connect. The tile shows "Download fail"
        // and then goes back to the app's name.
        open(false);
        click("Puzzle Quest");
        titlesUntil("Download fail");
        titlesUntil("Puzzle Quest");
    }

    @Test
    public void anInstalledAppRunsAndUninstalls() throws Exception {
        installed("com.example.spaceracer", false, 1);
        // Installed at version 3 but with no launcher activity: its tile shows no edge mark.
        installedWithoutLauncher("com.example.speedtest", false, 3);
        open(true);
        // The server has version 3 of it.
        assertEquals(R.drawable.fg_apps_item_edge_icon_new, edgeMark("Space Racer"));
        // Chess Master is not installed, so its tile shows the not-installed mark.
        assertEquals(R.drawable.fg_apps_item_edge_icon_not_installed, edgeMark("Chess Master"));
        assertEquals(0, edgeMark("Speed Test"));
        click("Space Racer");
        clickAction(R.id.bt_action_run_app);
        Intent run = nextStarted();
        assertEquals("com.example.spaceracer", run.getComponent().getPackageName());

        click("Space Racer");
        clickAction(R.id.bt_action_uninstall_app);
        Intent delete = nextStarted();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.spaceracer", delete.getDataString());

        // After the removal broadcast, the Space Racer tile's mark changes to the not-installed
        // one.
        uninstalled("com.example.spaceracer");
        Screens.waitUntil(() -> edgeMark("Space Racer") == R.drawable.fg_apps_item_edge_icon_not_installed);
    }

    @Test
    public void aUserAppIsReinstalledOnceItsRemovalArrives() throws Exception {
        installed("com.example.spaceracer", false, 1);
        open(true);
        click("Space Racer");
        clickAction(R.id.bt_action_reinstall_app);
        // For a user app, a reinstall first asks the system to delete the package. The download
        // waits until the removal arrives.
        assertEquals(Intent.ACTION_DELETE, nextStarted().getAction());
        Screens.idle(300);
        // After 300 ms the title is still the name, so no download has started while the removal
        // is awaited.
        assertEquals("Space Racer", firstGame());
        // A second request for the waiting package is ignored.
        click("Space Racer");
        clickAction(R.id.bt_action_reinstall_app);
        Screens.idle(300);
        // The second request for the same package leaves exactly one entry queued.
        assertEquals(1, pendingDownloads().size());

        uninstalled("com.example.spaceracer");
        // The removal broadcast lets the queued download run. Its entry is then taken off the
        // queue.
        titlesUntil("Download complete");
        assertTrue(pendingDownloads().isEmpty());
    }

    @Test
    public void aSystemAppIsDownloadedAgainAtOnce() throws Exception {
        installed("com.example.spaceracer", true, 1);
        open(true);
        click("Space Racer");
        clickAction(R.id.bt_action_reinstall_app);
        titlesUntil("Download complete");
        // No activity was started, so no delete screen came up for the system app.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rebuiltPagesLeaveOnlyTheLiveOnesToUpdate() throws Exception {
        open(true);
        ViewPager pager = activity.findViewById(R.id.vp_main_activity);
        // Forces the adapter to rebuild its pages. The list it keeps for updates must then hold
        // exactly the four fragments that are still added.
        pager.getAdapter().notifyDataSetChanged();
        Screens.idle(100);
        Field field = FragmentAdapter.class.getDeclaredField("mItemFragmentList");
        field.setAccessible(true);
        List<?> updated = (List<?>) field.get(pager.getAdapter());
        assertEquals(4, updated.size());
        for (Object page : updated) {
            assertTrue(((Fragment) page).isAdded());
        }
    }

    @Test
    public void aReinstallRequestWithoutIndexIsDropped() throws Exception {
        open(true);
        // The broadcast carries only the package name, page index and system flag. After 300 ms
        // nothing has been queued for download.
        activity.sendBroadcast(new Intent(Constants.INTENT_REINSTALL)
                .putExtra(Constants.PackageName, "com.example.spaceracer")
                .putExtra(Constants.PageIndex, GAMES)
                .putExtra(Constants.IsSystemApp, false));
        Screens.idle(300);
        assertTrue(pendingDownloads().isEmpty());
    }

    @Test
    public void uninstallingSilentlyRunsPmForAnInstalledPackageOnly() throws Exception {
        File log = new File(System.getenv("PM_LOG"));
        // Starts from an empty log, so that any line in it comes from the calls below.
        log.delete();
        PacketUtils.uninstallAppSilently("com.example.absent");
        // For a package that isn't installed, no pm command is run at all.
        assertFalse(log.exists());
        installed("com.example.chess", false, 1);
        PacketUtils.uninstallAppSilently("com.example.chess");
        assertEquals("uninstall --user 0 com.example.chess\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        installedWithoutLauncher("com.example.service", false, 1);
        PacketUtils.uninstallAppSilently("com.example.service");
        // A package without a launcher activity is still uninstalled. Its command is added after
        // the earlier line.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).endsWith("uninstall --user 0 com.example.service\n"));
    }

    @Test
    public void theNoDataBroadcastShowsTheNetworkErrorDialog() throws Exception {
        open(false);
        // The network error dialog is raised by this action string alone, with no extras.
        activity.sendBroadcast(new Intent("com.ubmarket.android.nodata"));
        Screens.idle(100);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Network error", dialog.getTitleView().getText().toString());
        assertEquals(app.getString(R.string.dialog_network_error_msg), dialog.getContentView().getText().toString());
        assertEquals("OK", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private List<Object> pendingDownloads() throws ReflectiveOperationException {
        // Reads the activity's private queue of downloads that wait for a removal, which the
        // reinstall tests count.
        Field field = MainActivity.class.getDeclaredField("pendingDownloadItem");
        field.setAccessible(true);
        return (List<Object>) field.get(activity);
    }
}
