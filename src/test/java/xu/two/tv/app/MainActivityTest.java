package xu.two.tv.app;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class MainActivityTest {

    @Test
    public void withNoServerThePagesFillFromTheBundledList() {
        MainActivity activity = Screens.launch().get();
        Screens.waitUntil(() -> Screens.pages(activity).size() == 4);

        TreeMap<Integer, List<String>> pages = Screens.pages(activity);
        // Page i shows type i-1 and the apps with no type.
        assertEquals(Arrays.asList("Help Center", "Notes"), pages.get(0));
        assertEquals(Arrays.asList("Weather", "Photo Album", "Clock", "Notes"), pages.get(1));
        assertEquals(Arrays.asList("Puzzle Quest", "Notes"), pages.get(2));
        assertEquals(Arrays.asList("Cleaner", "Clock", "Notes"), pages.get(3));
    }
}
