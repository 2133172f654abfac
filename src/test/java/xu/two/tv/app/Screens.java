package xu.two.tv.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import xu.two.tv.app.fragments.ItemFragment;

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

    /** The tile titles of each page, by page index. */
    public static TreeMap<Integer, List<String>> pages(MainActivity activity) {
        TreeMap<Integer, List<String>> pages = new TreeMap<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof ItemFragment) || fragment.getView() == null) continue;
            RecyclerView list = fragment.getView().findViewById(R.id.rc_app_list);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(title(list.getChildAt(i)));
            }
            pages.put(pageIndex(fragment), titles);
        }
        return pages;
    }

    public static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.block_title)).getText().toString();
    }

    /** The tile of the page showing that title, or null. */
    public static View tile(MainActivity activity, int page, String title) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof ItemFragment) || fragment.getView() == null || pageIndex(fragment) != page) continue;
            RecyclerView list = fragment.getView().findViewById(R.id.rc_app_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (title.equals(title(list.getChildAt(i)))) return list.getChildAt(i).findViewById(R.id.BlockViewImpl);
            }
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
