package xu.two.tv.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import marketserver.MarketServer;
import okhttp3.mockwebserver.MockResponse;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import xu.two.tv.app.fragments.ItemFragment;
import xu.two.tv.app.utils.aes.AESUtils;

/**
 * Starts MainActivity as the launcher does and reads what its pages show.
 */
public final class Screens {
    private Screens() {
    }

    public static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for that many milliseconds of real time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Starts the market server stand-in with its data, where the app's settings point. */
    public static MarketServer startMarket() throws IOException {
        return new MarketServer(8088, new File("stubs/market")).start();
    }

    /** The market server's answer carrying that app list, encrypted as the app reads it. */
    public static MockResponse listAnswer(String list) {
        return new MockResponse().setBody("{\"code\":200,\"data\":" + AESUtils.aesEncryptToBytes(list) + "}");
    }

    /** The tiles of each page, by page index. */
    private static TreeMap<Integer, List<View>> tiles(MainActivity activity) {
        TreeMap<Integer, List<View>> pages = new TreeMap<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof ItemFragment) || fragment.getView() == null) continue;
            RecyclerView list = fragment.getView().findViewById(R.id.rc_app_list);
            List<View> tiles = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                tiles.add(list.getChildAt(i));
            }
            pages.put(pageIndex(fragment), tiles);
        }
        return pages;
    }

    /** The tile titles of each page, by page index. */
    public static TreeMap<Integer, List<String>> pages(MainActivity activity) {
        TreeMap<Integer, List<String>> pages = new TreeMap<>();
        for (Map.Entry<Integer, List<View>> page : tiles(activity).entrySet()) {
            List<String> titles = new ArrayList<>();
            for (View tile : page.getValue()) {
                titles.add(title(tile));
            }
            pages.put(page.getKey(), titles);
        }
        return pages;
    }

    public static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.block_title)).getText().toString();
    }

    /** The tile of the page showing that title, or null. */
    public static View tile(MainActivity activity, int page, String title) {
        for (View tile : tiles(activity).getOrDefault(page, new ArrayList<>())) {
            if (title.equals(title(tile))) return tile.findViewById(R.id.BlockViewImpl);
        }
        return null;
    }

    private static int pageIndex(Fragment fragment) {
        try {
            Field field = ItemFragment.class.getDeclaredField("mPageIndex");
            field.setAccessible(true);
            return field.getInt(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
