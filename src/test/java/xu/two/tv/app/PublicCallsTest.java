package xu.two.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xu.two.tv.app.business.DataManager;
import xu.two.tv.app.business.restrictfunction.AreaRestrict;
import xu.two.tv.app.entity.AppItem;
import xu.two.tv.app.entity.Apps;
import xu.two.tv.app.entity.apps2.BoxApps;
import xu.two.tv.app.utils.AESUtil;
import xu.two.tv.app.utils.FileUtil;
import xu.two.tv.app.utils.aes.AESUtils;
import xu.two.tv.app.utils.aes.ResultContentBean;

/**
 * The public calls that the market's own screens don't start.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with a fresh server and
     * zero recorded requests.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Serves these paths, and 404 for the rest. */
    private void serve(Map<String, String> answers) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = answers.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8088);
    }

    /**
     * Gives text in the form AESUtil.getDecryptData reads: AES cipher text in Base64.
     */
    private static String encrypted(String text) {
        return AESUtil.getInstance().base64Encode(AESUtil.getInstance().encrypt(text));
    }

    @Test
    public void secretCodesSwitchShowAllOnAndOff() throws Exception {
        DataManager dataManager = DataManager.getInstance();
        CountDownLatch changed = new CountDownLatch(2);
        // Before the remote list is loaded, "8888" is not accepted.
        assertFalse(dataManager.handleKeylist("8888", changed::countDown));

        // The list is Base64 cipher text of a JSON array of password and tag pairs: 8888 turns on
        // special_mode, and 0000 turns on normal_mode.
        serve(Map.of("/password2.txt", encrypted("[{\"password\":\"8888\",\"tag\":\"special_mode\"},"
                + "{\"password\":\"0000\",\"tag\":\"normal_mode\"}]")));
        dataManager.loadRemoteData();
        // The first URL fails, the second one's list arrives.
        Screens.waitUntil(() -> dataManager.handleKeylist("128888", changed::countDown));
        // A run of keys with extra digits in front of 8888 still matches. The switch calls the
        // callback once, which brings the latch from 2 down to 1.
        Screens.waitUntil(() -> changed.getCount() == 1);
        // Exactly two requests were made: the 404 and the list.
        assertEquals(2, server.getRequestCount());
        // The switch is kept in the default SharedPreferences under is_showall.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("is_showall", false));
        // 0000 switches back. The latch reaches zero and isShowAll reads false.
        assertTrue(dataManager.handleKeylist("0000", changed::countDown));
        assertTrue(changed.await(5, TimeUnit.SECONDS));
        assertFalse(dataManager.isShowAll());
        // An unknown code gives false, and a null callback is accepted in that case.
        assertFalse(dataManager.handleKeylist("1234", null));
    }

    /**
     * Runs one AreaRestrict check and returns its first message, or null after ten silent seconds.
     * messages::add serves as the callback because OnMessage takes one String.
     */
    private static String areaCheck() throws InterruptedException {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        AreaRestrict areaRestrict = new AreaRestrict();
        areaRestrict.setRestrictMessageCallBack(messages::add);
        areaRestrict.getData();
        return messages.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void theAreaCheckComparesTheBoxsAreaWithTheForbiddenList() throws Exception {
        // Only /forbiddenArea2.txt answers, so an earlier forbidden-area URL fails first. The list
        // maps ubmarket to comma-separated areas. /cityjson wraps its JSON in a script assignment
        // whose cname, Beijing, is in the list, so the check reports AreaIsRestrict.
        serve(Map.of("/forbiddenArea2.txt", encrypted("{\"ubmarket\":\"Beijing,Shanghai\"}"),
                "/cityjson", "var returnCitySN = {\"cip\": \"127.0.0.1\", \"cid\": \"110000\", \"cname\": \"Beijing\"};"));
        assertEquals("AreaIsRestrict", areaCheck());
    }

    @Test
    public void theAreaCheckPassesAnAreaOutsideTheList() throws Exception {
        // This time the list comes from /forbiddenArea.txt, and Tokyo is not in it.
        serve(Map.of("/forbiddenArea.txt", encrypted("{\"ubmarket\":\"Beijing,Shanghai\"}"),
                "/cityjson", "var returnCitySN = {\"cip\": \"127.0.0.1\", \"cid\": \"130000\", \"cname\": \"Tokyo\"};"));
        assertEquals("AreaIsNotRestrict", areaCheck());
    }

    @Test
    public void theAreaCheckPassesWhenEveryUrlFails() throws Exception {
        // With every path at 404, the check reports AreaIsNotRestrict after trying at least two
        // URLs.
        serve(Map.of());
        assertEquals("AreaIsNotRestrict", areaCheck());
        assertTrue(server.getRequestCount() >= 2);
    }

    @Test
    public void payloadsComeBackThroughTheirCrypto() {
        String text = "{\"boxApps\":[{\"nameEn\":\"Weather\"}]}";
        // aesEncryptToBytes gives the JSON of a ResultContentBean whose sign and iv decrypt back
        // to the text. aesEncryptToResultBean gives the bean itself.
        ResultContentBean bean = new Gson().fromJson(AESUtils.aesEncryptToBytes(text), ResultContentBean.class);
        assertEquals(text, AESUtils.aesDecrypt(bean.getSign(), bean.getIv()));
        ResultContentBean other = AESUtils.aesEncryptToResultBean(text);
        assertEquals(text, AESUtils.aesDecrypt(other.sign, other.iv));

        // A trailing newline after the Base64 text still decodes.
        assertEquals(text, AESUtil.getInstance().getDecryptData(encrypted(text) + "\n"));
        assertEquals("", AESUtil.getInstance().getDecryptData("not encrypted"));
    }

    @Test
    public void theLegacyListIsReadFromTheAssets() {
        // Reads the bundled legacy list, which holds two apps with Weather first.
        AppItem appItem = FileUtil.getInstance().getAppitemFromAssets();
        assertEquals(2, appItem.getApps().size());
        Apps weather = appItem.getApps().get(0);
        assertEquals("Weather", weather.getLabel());
        assertEquals(Arrays.asList("http://127.0.0.1:8088/apks/weather.apk"), weather.getDownloadUrl());
    }

    @Test
    public void appEntriesComeBackWholeThroughAParcel() {
        // Every field gets a value other than its default, so a field that is skipped or read out
        // of order changes the JSON compared below. appSize is larger than an int can hold, so it
        // must travel as a long.
        Apps apps = new Apps();
        apps.setListIndex(3);
        apps.setLabel("Weather");
        apps.setVersionCode(7);
        apps.setVersionName("1.7");
        apps.setPackageName("com.example.weather");
        apps.setAppSize(123456789012L);
        apps.setImgurl("http://127.0.0.1:8088/icons/weather.png");
        apps.setDownloadUrl(Arrays.asList("http://a/1.apk", "http://a/2.apk"));
        apps.setApkName("weather.apk");
        apps.setImgName("weather.png");
        apps.setIsDisplay(true);
        apps.setIsRestrictAreaDisplay(true);
        apps.setRestrictAreaSearchKey("area");
        apps.setSearchKey("wea");
        apps.setDownloadUrlIndex(1);
        apps.setDownloading(true);
        apps.setDownloadProgress(42);
        apps.setPageIndex(2);
        apps.setActions(Apps.Actions.reinstall);
        apps.setStatus(Apps.Status.InstallFail);

        BoxApps boxApps = new BoxApps();
        boxApps.setImgUrl("http://127.0.0.1:8088/icons/chess.png");
        boxApps.setNameKo("체스");
        boxApps.setDownloadUrl("http://127.0.0.1:8088/apks/chess.apk");
        boxApps.setName("国际象棋");
        boxApps.setId(4);
        boxApps.setNameEn("Chess");
        boxApps.setPackageName("com.example.chess");
        boxApps.setType(1);
        boxApps.setVersionName("2.0");
        boxApps.setNameJa("チェス");
        boxApps.setVersionCode(20);
        boxApps.setActions(BoxApps.Actions.uninstall);
        boxApps.setStatus(BoxApps.Status.Downloading);
        boxApps.setDownloading(true);
        boxApps.setDownloadProgress(55);
        boxApps.setPageIndex(2);
        boxApps.setListIndex(5);
        boxApps.setAppType("1,2");

        Gson gson = new Gson();
        Parcel parcel = Parcel.obtain();
        apps.writeToParcel(parcel, 0);
        boxApps.writeToParcel(parcel, 0);
        // Both objects share one parcel, written one after the other. Rewinding to 0 reads them in
        // the same order, so each reader must take exactly what its writer put in.
        parcel.setDataPosition(0);
        // Comparing the Gson output checks every field Gson serializes, without depending on an
        // equals method.
        assertEquals(gson.toJson(apps), gson.toJson(Apps.CREATOR.createFromParcel(parcel)));
        assertEquals(gson.toJson(boxApps), gson.toJson(BoxApps.CREATOR.createFromParcel(parcel)));

        // The second round checks that null actions and status survive too, this time through
        // readFromParcel into new objects.
        apps.setActions(null);
        apps.setStatus(null);
        boxApps.setActions(null);
        boxApps.setStatus(null);
        parcel.setDataPosition(0);
        apps.writeToParcel(parcel, 0);
        boxApps.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Apps appsCopy = new Apps();
        appsCopy.readFromParcel(parcel);
        BoxApps boxAppsCopy = new BoxApps();
        boxAppsCopy.readFromParcel(parcel);
        assertEquals(gson.toJson(apps), gson.toJson(appsCopy));
        assertEquals(gson.toJson(boxApps), gson.toJson(boxAppsCopy));
        parcel.recycle();
    }
}
