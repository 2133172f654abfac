package xu.two.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import marketserver.MarketServer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import xu.two.tv.app.utils.AESUtil;
import xu.two.tv.app.utils.FileUtil;

/**
 * Opening the market, moving around with the remote, searching.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class MainActivityTest {
    /**
     * The titles that the local server's list puts on page 2, in the order they are shown. Several
     * tests wait for exactly this list.
     */
    static final List<String> SERVER_GAMES = Arrays.asList("Space Racer", "Chess Master", "Speed Test", "Web Browser");

    private MarketServer server;

    @After
    public void stopServer() {
        // The field is null when the test started no server or has already stopped it, as the
        // search test does.
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        server = Screens.startMarket();
    }

    /**
     * Waits until four pages exist, so no assertion reads a pager that is still being filled.
     */
    private static TreeMap<Integer, List<String>> loadedPages(MainActivity activity) {
        Screens.waitUntil(() -> Screens.pages(activity).size() == 4);
        return Screens.pages(activity);
    }

    @Test
    public void withNoServerThePagesFillFromTheBundledList() {
        // No server runs, so the list comes from the bundled file.
        TreeMap<Integer, List<String>> pages = loadedPages(Screens.launch().get());

        // Page i shows type i-1 and the apps with no type.
        assertEquals(Arrays.asList("Help Center", "Notes"), pages.get(0));
        assertEquals(Arrays.asList("Weather", "Photo Album", "Clock", "Notes"), pages.get(1));
        assertEquals(Arrays.asList("Puzzle Quest", "Notes"), pages.get(2));
        assertEquals(Arrays.asList("Cleaner", "Clock", "Notes"), pages.get(3));
    }

    @Test
    public void theServersListIsShownAndSaved() throws Exception {
        startServer();
        TreeMap<Integer, List<String>> pages = loadedPages(Screens.launch().get());

        assertEquals(Arrays.asList("Remote Control", "Web Browser"), pages.get(0));
        assertEquals(SERVER_GAMES, pages.get(2));
        // Only a quoted title is searched for, so the check holds whatever else the saved text
        // contains.
        String saved = FileUtil.getInstance().readInternalStorageFile("market_app_list2.json");
        assertTrue(saved.contains("\"Chess Master\""));
    }

    @Test
    public void withTheServerDownTheSavedListIsPreferredToTheBundledOne() {
        // One app of type 1, stored as Base64 AES text in the form that AESUtil.getDecryptData
        // reads back.
        String list = "{\"boxApps\":[{\"nameEn\":\"Saved Game\",\"packageName\":\"com.example.saved\",\"appType\":\"1\"}]}";
        AESUtil aes = AESUtil.getInstance();
        FileUtil.getInstance().saveStringToInternalStorageFile("market_app_list2.json", aes.base64Encode(aes.encrypt(list)));

        TreeMap<Integer, List<String>> pages = loadedPages(Screens.launch().get());

        assertEquals(Collections.singletonList("Saved Game"), pages.get(2));
        // The saved list has no type-0 app and no untyped app, so page 1 stays empty rather than
        // falling back to the bundled list.
        assertEquals(Collections.emptyList(), pages.get(1));
    }

    @Test
    public void anAnswerOtherThan200FallsThroughToTheNextUrlThenToTheLocalList() throws Exception {
        try (MockWebServer mock = new MockWebServer()) {
            // One 500 answer for each URL. The first request goes to /app/box/appList and the
            // second to /app/box/appList2. With both failed, page 2 shows the bundled type-1 apps,
            // as it does with no server.
            mock.enqueue(new MockResponse().setBody("{\"code\":500}"));
            mock.enqueue(new MockResponse().setBody("{\"code\":500}"));
            // The server must be up on this port before the launch, so that the very first request
            // finds it.
            mock.start(java.net.InetAddress.getByName("127.0.0.1"), 8088);

            TreeMap<Integer, List<String>> pages = loadedPages(Screens.launch().get());

            assertEquals("/app/box/appList", mock.takeRequest().getPath());
            assertEquals("/app/box/appList2", mock.takeRequest().getPath());
            assertEquals(Arrays.asList("Puzzle Quest", "Notes"), pages.get(2));
        }
    }

    @Test
    public void aKeywordShowsTheMatchesAndWithTheServerDownTheLocalList() throws Exception {
        startServer();
        MainActivity activity = Screens.launch().get();
        loadedPages(activity);
        EditText search = activity.findViewById(R.id.search_et_input);

        // Typing "chess" narrows page 2 to its one match and leaves page 1 empty.
        search.setText("chess");
        Screens.waitUntil(() -> Collections.singletonList("Chess Master").equals(Screens.pages(activity).get(2)));
        assertEquals(Collections.emptyList(), Screens.pages(activity).get(1));

        server.stop();
        server = null;
        // More than a second passes, so the next keyword is sent as a new search. Its request
        // fails, and page 2 shows the whole saved server list, not only titles that match racer.
        Screens.idle(1100);
        search.setText("racer");
        Screens.waitUntil(() -> SERVER_GAMES.equals(Screens.pages(activity).get(2)));
    }

    @Test
    public void eachKeywordSendsOneSearchRequest() throws Exception {
        try (MockWebServer mock = new MockWebServer()) {
            String list = "{\"boxApps\":[{\"nameEn\":\"Radio\",\"packageName\":\"com.example.radio\",\"appType\":\"1\"}]}";
            // A one-element array lets the anonymous dispatcher record the last body. Every
            // request gets the same one-app list.
            String[] lastBody = new String[1];
            mock.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    lastBody[0] = request.getBody().readUtf8();
                    return Screens.listAnswer(list);
                }
            });
            mock.start(java.net.InetAddress.getByName("127.0.0.1"), 8088);
            MainActivity activity = Screens.launch().get();
            loadedPages(activity);
            EditText search = activity.findViewById(R.id.search_et_input);

            // Counting starts after loading, so only search requests are compared.
            int requests = mock.getRequestCount();
            for (String keyword : new String[] {"ra", "rad", "radi"}) {
                search.setText(keyword);
                // Waiting 1100 ms after each keyword makes each one its own request: three
                // keywords add three requests.
                Screens.idle(1100);
                assertEquals(keyword, ++requests, mock.getRequestCount());
            }
            // Typed within a second, the last text is the one searched.
            search.setText("c");
            search.setText("ch");
            Screens.idle(1100);
            // "c" and "ch" together add a single request, and its body carries searchKey "ch".
            assertEquals(++requests, mock.getRequestCount());
            assertTrue(lastBody[0], lastBody[0].contains("\"searchKey\":\"ch\""));
            // Each run of initView leaves one page listener.
            java.lang.reflect.Field listeners = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
            // Reads ViewPager's private listener list. After all the searches it still holds
            // exactly one listener, so the listeners don't pile up.
            listeners.setAccessible(true);
            assertEquals(1, ((List<?>) listeners.get(activity.findViewById(R.id.vp_main_activity))).size());
        }
    }

    @Test
    public void aRecreatedMarketShowsItsPagesAgain() throws Exception {
        startServer();
        ActivityController<MainActivity> controller = Screens.launch();
        loadedPages(controller.get());
        // recreate destroys the activity and builds it again. controller.get then returns the new
        // instance, whose pages must fill with the server list once more.
        controller.recreate();
        Screens.waitUntil(() -> SERVER_GAMES.equals(Screens.pages(controller.get()).get(2)));
    }

    @Test
    public void theRemoteMovesBetweenTabsAndPages() throws Exception {
        MainActivity activity = Screens.launch().get();
        loadedPages(activity);
        CommonTabLayout tabs = activity.findViewById(R.id.common_tab_layout);
        ViewPager pager = activity.findViewById(R.id.vp_main_activity);
        EditText search = activity.findViewById(R.id.search_et_input);

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // Clicking the third tab view selects pager page 2, and moving the pager to 3 selects tab
        // 3, so the tabs and pages stay in step both ways.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, tabs.getCurrentTab());

        search.requestFocus();
        // D-pad down from the search field must move focus onto the tab bar.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        Screens.waitUntil(tabs::hasFocus);

        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3}) {
            // Digit keys build up in KeyList: 1, 2 and 3 give "123". A letter then empties it.
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("123", keyList(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("", keyList(activity));

        // Back finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads MainActivity's private KeyList by reflection, so the name here must match the field
     * exactly.
     */
    private static String keyList(MainActivity activity) throws ReflectiveOperationException {
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("KeyList");
        field.setAccessible(true);
        return (String) field.get(activity);
    }
}
