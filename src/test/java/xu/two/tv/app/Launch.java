/*
 * Starts the local market server and launches MainActivity. It waits until the four pages are
 * filled, then lets three more seconds pass so icons and layout can settle. It prints each tab
 * title and each page's tile titles, and draws the decor view into a PNG. The server is stopped in
 * finally, so a failed wait still frees its port for the next run.
 */
package xu.two.tv.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import marketserver.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the market server stand-in, then MainActivity as the
 * launcher does; prints the tabs and each page's tiles and saves the window to target/market.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class Launch {

    @Test
    public void start() throws Exception {
        MarketServer server = Screens.startMarket();
        try {
            MainActivity activity = Screens.launch().get();
            // Nothing is read until all four pages, indexes 0 to 3, exist, so the printout never
            // catches a pager that is still being filled.
            Screens.waitUntil(() -> Screens.pages(activity).size() == 4);
            Screens.idle(3000);

            CommonTabLayout tabs = activity.findViewById(R.id.common_tab_layout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("tab " + i + ": " + tabs.getTitleView(i).getText());
            }
            for (Map.Entry<Integer, List<String>> page : Screens.pages(activity).entrySet()) {
                System.out.println("page " + page.getKey() + ": " + page.getValue());
            }
            View window = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. GraphicsMode NATIVE makes
            // Robolectric draw real pixels into it rather than a blank image.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must exist or
            // FileOutputStream throws.
            File png = new File("target/market.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
