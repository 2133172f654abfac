/*
 * Static string keys, JSON key and file names, and int codes gathered in one place so other code
 * can share them by name; the nested AppType holds four category codes, with -1 for anything that
 * fits none of the others.
 */
package xu.two.tv.app.constants;

public class Constants {

    public static final String ListIndex = "list_index";

    public static final String INTENT_INSTALL = "com.ubmarket.android.install";
    public static final String INTENT_REINSTALL = "com.ubmarket.android.reinstall";
    public static final String INTENT_UNINSTALL = "com.ubmarket.android.uninstall";

    public static String PackageName = "PackageName";
    public static String DownLoadUrl = "apkUrl";
    public static String DownLoadApkName = "apkName";
    public static String PageIndex = "page_index";
    public static String IsSystemApp = "isSystemApp";

    public static final int MAX_PROGRESS_NUMBER = 100;

    public static final String checkMarketJsonKeyWord_1 = "packageName";
    public static final String checkMarketJsonKeyWord_2 = "downloadUrl";
    public static final String MarketJsonFileName = "market_app_list.json";
    public static final String MarketJson2FileName = "market_app_list2.json";


    /**
     * Category codes are plain ints, not an enum, so nothing stops an unlisted int from being
     * passed where an AppType code is meant.
     */
    public class AppType {
        //其它无法归类，或者有自己管理方式
        public static final int UNDEFINED = -1;
        //常用
        public static final int COMMON_USED = 0;
        //游戏
        public static final int GAMES = 1;
        //系统工具
        public static final int SYSTEM_TOOL = 2;
    }

}
