/*
 * Hosts a TV app catalogue: tabs over a ViewPager whose pages come from a FragmentAdapter built on
 * the current BoxAppsData. At startup a loading dialog is shown and the catalogue is fetched on a
 * background executor; the success callback stores the data and calls initView, which closes the
 * dialog and rebuilds the pager, tabs and (once) the search field. Typing in the search field
 * sends a debounced network request whose AES-decrypted JSON replaces the catalogue, falling back
 * to a saved or bundled copy on error. Package install, removal and reinstall broadcasts become
 * BoxApps messages passed to the adapter on the executor. Reinstall requests for non-system apps
 * wait in pendingDownloadItem until the matching removal arrives.
 */
package xu.two.tv.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.jakewharton.rxbinding4.view.RxView;
import com.jakewharton.rxbinding4.widget.RxTextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import xu.two.tv.app.adapter.FragmentAdapter;
import xu.two.tv.app.business.AppitemDataManager;
import xu.two.tv.app.business.BaseDataManager;
import xu.two.tv.app.business.DataManager;
import xu.two.tv.app.constants.Constants;
import xu.two.tv.app.entity.TabEntity;
import xu.two.tv.app.entity.apps2.BoxApps;
import xu.two.tv.app.entity.apps2.BoxAppsData;
import xu.two.tv.app.network.NetworkUtil;
import xu.two.tv.app.utils.FileUtil;
import xu.two.tv.app.utils.ThreadPool.ThreadPoolManager;
import xu.two.tv.app.utils.aes.AESUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares it; initVarible replaces it with a fresh
     * list and onDestroy clears it and sets it to null.
     */
    static ArrayList<AllItemData> mAllItemData = new ArrayList<>();

    private static final String TAG = "MainActivity";
    /**
     * Counts Back presses while a search is active; onKeyDown finishes the activity on the second
     * press and resets it to 0.
     */
    private static int backtimecount = 0;
    static ArrayList<AllItemData> mstaticAllItemData = new ArrayList<>();

    static ArrayList<AllItemData> displayAllItemData = new ArrayList<>();
    static ArrayList<AllItemData> displayAreaAllItemData = new ArrayList<>();
    static ArrayList<AllItemData> displayPartItemData = new ArrayList<>();

    static HashMap<String, String> areaItem_HashMap = new HashMap<>();
    static HashMap<String, String> partItem_HashMap = new HashMap<>();

    static HashMap<String, String> allItem_HashMap = new HashMap<>();


    /**
     * Loaded from preferences in initPreferences, which then writes false back, so a stored true
     * applies to one launch only.
     */
    public static boolean is_showall = false;

    private static boolean isForbiddenArea = false;

    /**
     * Mirrors the focus state of the search field through the focusChanges subscription; onKeyDown
     * reads it to decide how Back behaves.
     */
    private static Boolean isOnSearching = true;

    public static boolean is_First = true;

    /**
     * Reset to false by initVarible on every creation and again when the getdata broadcast
     * arrives.
     */
    private static boolean is_Loaded_Finish = false;

    private static final int DIALOG = 1;

    private ExecutorService executor;

    IntentFilter intentFilter;
    IntentFilter intentFilter2;
    IntentFilter intentFilter3;
    IntentFilter nodataintentFilter;
    IntentFilter getdataintentFilter;

    private static String area_city = "city";
    private static String area_province = "province";
    private static String area_country = "country";

    private static boolean hasGetArea = false;

    private MonitorSysReceiver mMonitorSysReceiver;
    MyReceiver myReceiver;

    /**
     * Dismissed by CloseTipsIfnoLimitIP on pause and stop whenever it is non-null.
     */
    Dialog limited_ip_dialog = null;

    AllTagInfo mAllTagInfo = null;

    private String ip = "";
    private String AppPath = "";
    private String PassWordJsonPath = "";

    private static boolean isNewVersion = false;

    private boolean isSearch = false;
    private boolean mIsFirtStart = true;

    /**
     * Digits typed on the remote are appended here by onKeyDown; any other key resets it to the
     * empty string.
     */
    private String KeyList = "";
    private Context context_ = null;

    @BindView(R.id.common_tab_layout)
    CommonTabLayout mCommonTabLayout;

    @BindView(R.id.vp_main_activity)
    ViewPager mviewPager;

    private int currentTab = 0;
    private MaterialDialog mMaterialDialog;
    final Handler threadHandler = new Handler();
    private int most_load_local_data_times = 1;

    /**
     * 等待卸载完成后重新安装的条目
     */
    private List<BoxApps> pendingDownloadItem = new ArrayList<>();

    /**
     * Order matters: initVarible sets up the executor before any receiver can post work, the
     * loading dialog is shown before the load starts, and initView closes it when data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "=========oncreate=====");

        // getRealMetrics exists from API 17, hence the guard; the metrics are only logged.
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            Log.d(TAG, "onCreate:widthPixels " + metrics.widthPixels);
            Log.d(TAG, "onCreate:heightPixels " + metrics.heightPixels);
            Log.d(TAG, "onCreate:density  " + getResources().getDisplayMetrics().density);
            Log.d(TAG, "onCreate: widthPixels=" + getResources().getDisplayMetrics().widthPixels);
        }
        //在setContentView前调用
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_show_all_app);
        ButterKnife.bind(this);

        // 初始化变量
        initVarible();

        //注册接收器
        initReceivers();

        //初始化Preferences
        initPreferences();
        initDialog(R.string.process_dialog_loading_mes);
        // Runs the catalogue load off the main thread; its onSuccess callback assigns mBoxAppsData
        // and builds the view.
        executor.execute(getAppitemDataRunnable);
    }

    /**
     * Resets the static fields because static state outlives a previous instance of the activity.
     * mTitles fixes the number of tabs and pages used by initView.
     */
    private void initVarible() {
        context_ = this;
        AppPath = MainActivity.this.getFilesDir().getPath();
        // Path of Password.json inside the app's private files directory.
        PassWordJsonPath = AppPath + "/Password.json";

        executor = ThreadPoolManager.getInstance().getBackgroundExecutorService();
        mTitles = getApplicationContext().getResources().getStringArray(R.array.titles);
        isForbiddenArea = false;
        is_Loaded_Finish = false;
        mAllItemData = new ArrayList();
        displayAreaAllItemData = new ArrayList();
        mAllItemsData = new HashMap<>();
        msearchAllItemData = new HashMap<>();
    }

    /**
     * Handles two launch-time flags. A stored is_showall of true is reported once and then
     * cleared. For the version, stored 5 with installed 6 sets isNewVersion and saves 6, so the
     * next launch compares 6 with 6 and leaves it false. Because getVersion returns 0 on failure,
     * and 0 is excluded, a failed lookup never marks a new version.
     */
    private void initPreferences() {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        is_showall = mSharedPreferences.getBoolean("is_showall", false);
        if (is_showall) {
            SharedPreferences.Editor pEdit = mSharedPreferences.edit();
            pEdit.putBoolean("is_showall", false);
            pEdit.apply();
        }
        int oldversion = mSharedPreferences.getInt("version", 0);
        int newversion = getVersion();
        if (newversion != 0 && newversion > oldversion) {
            Log.d("Launcher", "this is a new version!");
            isNewVersion = true;
            mSharedPreferences.edit().putInt("version", newversion).apply();
        }
    }

    private void initPassWord() {
        DataManager.getInstance().loadRemoteData();
    }


    /**
     * Registers two receivers. The system package broadcasts carry a "package:" URI, so the filter
     * needs the package data scheme to match them. The app's own actions are registered as not
     * exported, so other apps cannot deliver them. The one MyReceiver is registered under five
     * filters, and the single unregisterReceiver call in onDestroy removes all of them.
     */
    private void initReceivers() {
        //注册接收器，监听系统发出来的广播
        mMonitorSysReceiver = new MonitorSysReceiver();
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("android.intent.action.PACKAGE_ADDED");
        mfilter.addAction("android.intent.action.PACKAGE_REMOVED");
        mfilter.addDataScheme("package");
        registerReceiver(mMonitorSysReceiver, mfilter);
        //接收安装和卸载广播和接收从网络端获取数据是否完成的广播
        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter(Constants.INTENT_INSTALL);
        intentFilter2 = new IntentFilter(Constants.INTENT_UNINSTALL);
        intentFilter3 = new IntentFilter(Constants.INTENT_REINSTALL);
        getdataintentFilter = new IntentFilter("com.ubmarket.android.getdata");
        nodataintentFilter = new IntentFilter("com.ubmarket.android.nodata");
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, intentFilter2, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, intentFilter3, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, getdataintentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, nodataintentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Dispatches on the intent action. The install and uninstall actions take no action here;
     * reinstall builds a BoxApps message; getdata clears is_Loaded_Finish; nodata shows a network
     * error dialog.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mcontext, Intent intent) {
            Log.e(TAG, "MyReceiver onReceive==============" + intent.getAction());
            if (Constants.INTENT_INSTALL.equals(intent.getAction())) {

            } else if (Constants.INTENT_UNINSTALL.equals(intent.getAction())) {


            } else if (Constants.INTENT_REINSTALL.equals(intent.getAction())) {
                String packageName = intent.getStringExtra(Constants.PackageName);
                String file_name = intent.getStringExtra(Constants.DownLoadApkName);
                // The -1 defaults mark a missing extra, and the check below rejects any request
                // that lacks a package name, page index or list index.
                int pageIndex = intent.getIntExtra(Constants.PageIndex, -1);
                boolean isSystemApp = intent.getBooleanExtra(Constants.IsSystemApp, false);
                int listIndex = intent.getIntExtra(Constants.ListIndex, -1);
                if (TextUtils.isEmpty(packageName) || pageIndex == -1 || listIndex == -1) {
                    Log.e(TAG, "onReceive: packageName should't be empty !!  or pageIndex==-1 or listIndex==-1");
                    return;
                }
                BoxApps boxApps = new BoxApps();
                boxApps.setPageIndex(pageIndex);
                boxApps.setPackageName(packageName);
                boxApps.setActions(BoxApps.Actions.reinstall);
                boxApps.setListIndex(listIndex);

                // A system app is sent straight away. Any other app is queued until its removal
                // broadcast arrives, and only if no entry for that package name is already queued,
                // so the first request for a package wins.
                if (!isSystemApp) {//判断这次要发送的消息是不是系统内置软件
                    boolean exist = false;
                    for (BoxApps item : pendingDownloadItem) {
                        if (item.getPackageName().equals(packageName)) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        pendingDownloadItem.add(boxApps);
                    }
                    return;
                }
                // Only system-app reinstall requests get here; the runnable passes the message to
                // the fragment adapter.
                executor.execute(new sendMessageRunnable(boxApps));
            }else if("com.ubmarket.android.getdata".equals(intent.getAction())){
                if(is_Loaded_Finish){
                    is_Loaded_Finish = false;
                }
            }
            else if ("com.ubmarket.android.nodata".equals(intent.getAction())) {
                // mMaterialDialog keeps the loading dialog, so closeDialog() still closes it; this
                // error dialog closes through its buttons.
                new MaterialDialog.Builder(MainActivity.this)
                        .content(R.string.dialog_network_error_msg)
                        .title(R.string.dialog_network_error_title)
                        .positiveText(R.string.dialog_network_button_confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                            }
                        })
                        .negativeText(R.string.dialog_network_button_negative)
                        .show();
            } else if ("Intent.ACTION_PACKAGE_ADDED".equals(intent.getAction())) {
                try {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    Log.d(TAG, "onReceive: 安装成功" +
                            packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the installed versionCode, or 0 if the lookup throws; initPreferences treats 0 as no
     * new version.
     */
    public int getVersion() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds an indeterminate progress dialog (progress(true, 0)) and shows it. The reference is
     * kept so that closeDialog in initView can dismiss it later.
     */
    private void initDialog(int content) {
        mMaterialDialog = new MaterialDialog.Builder(this)
                .content(content)
                .progress(true, 0)
                .build();
        showdialog();
    }

    private void showdialog() {
        // Both this guard and the one in closeDialog make show and close safe to call repeatedly.
        if (mMaterialDialog != null && !mMaterialDialog.isShowing()) {
            mMaterialDialog.show();
        }
    }

    private void closeDialog() {
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            mMaterialDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * When the activity is relaunched with ACTION_MAIN, for example from the home screen, any open
     * panels are closed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            getWindow().closeAllPanels();
        }
    }


    /**
     * PACKAGE_ADDED becomes an install message with Default status. PACKAGE_REMOVED becomes an
     * uninstall message, unless a queued reinstall for the same package turns it into a reinstall.
     * Example: a queued reinstall of com.x with page 2 and list 5, followed by the removal of
     * com.x, sends reinstall with page 2 and list 5 and removes the queued entry.
     */
    public class MonitorSysReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "MonitorSysReceiver onReceive: intent.getAction()==  "+intent.getAction());
            if (intent.getAction() != null) {
                if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {//监听新软件的安装

                    if (intent.getData() != null) {
                        // For a "package:com.x" data URI, the scheme-specific part is the package
                        // name "com.x".
                        String packageName = intent.getData().getSchemeSpecificPart();
                        BoxApps boxApps = new BoxApps();
                        boxApps.setStatus(BoxApps.Status.Default);
                        boxApps.setActions(BoxApps.Actions.install);
                        boxApps.setPackageName(packageName);
                        executor.execute(new sendMessageRunnable(boxApps));
                    }
                }
                if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {//监听新软件的卸载
                    if (intent.getData() != null) {
                        String packageName = intent.getData().getSchemeSpecificPart();
                        BoxApps boxApps = new BoxApps();
                        boxApps.setPackageName(packageName);
                        boxApps.setActions(BoxApps.Actions.uninstall);
                        if (pendingDownloadItem != null && !pendingDownloadItem.isEmpty()) {
                            Iterator<BoxApps> iterator = pendingDownloadItem.iterator();
                            while (iterator.hasNext()) {
                                BoxApps item = iterator.next();
                                if (item.getPackageName().equals(packageName) && item.getActions().equals(BoxApps.Actions.reinstall)) {
                                    boxApps.setPageIndex(item.getPageIndex());// set pageindex
                                    boxApps.setActions(BoxApps.Actions.reinstall);  //  actions -> reinstall
                                    boxApps.setListIndex(item.getListIndex());
                                    Log.d(TAG, "onReceive: uninstall success ,going to reinstall !");
                                    // Removing through the iterator avoids a
                                    // ConcurrentModificationException. Only the first matching
                                    // entry is consumed.
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        Log.d(TAG, "onReceive: PACKAGE_REMOVED");
                        executor.execute(new sendMessageRunnable(boxApps));
                    }
                }
            }
        }
    }


    /**
     * Unregisters both receivers, then empties and drops the static lists so they do not hold
     * items beyond this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        unregisterReceiver(mMonitorSysReceiver);
        Log.e(TAG, "===== onDestroy==");

        if (mAllItemData != null) {
            mAllItemData.clear();
            mAllItemData = null;
        }
        if (mstaticAllItemData != null) {
            mstaticAllItemData.clear();
            mstaticAllItemData = null;
        }
        if (displayAreaAllItemData != null) {
            displayAreaAllItemData.clear();
            displayAreaAllItemData = null;
        }
        System.gc();
    }

    /**
     * Loaded from R.array.titles. initView indexes both icon arrays for each title, so the icon
     * arrays need at least as many entries as there are titles.
     */
    private String[] mTitles;
    private FragmentAdapter mfragmentAdapter;
    //导航栏
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * The order is the tab order: all, recommend, game, system tool. Each entry pairs by index
     * with the same entry in mIconSelectIds.
     */
    private int[] mIconUnselectIds = {
            R.drawable.ic_category_all_unfocused, R.drawable.ic_category_recommend_unfocused,
            R.drawable.ic_category_game_unfocused, R.drawable.ic_category_systemtool_unfocused
    };

    private int[] mIconSelectIds = {
            R.drawable.ic_category_all_focused, R.drawable.ic_category_recommend_focused,
            R.drawable.ic_category_game_focused, R.drawable.ic_category_systemtool_focused
    };


    private HashMap<String, String> mAllItemsData;
    HashMap<String, String> msearchAllItemData;

    /**
     * Refreshes the existing adapter's pages without building a new adapter.
     */
    private void updateView() {

        mfragmentAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the UI from mBoxAppsData: closes the loading dialog, attaches a fresh adapter, keeps
     * the tabs and pages in step in both directions, and sets up the search field on the first run
     * only.
     */
    private void initView() {
        closeDialog();
        // initView runs after the startup load and again after every search or fallback result.
        // Each run builds a new adapter and replaces the page change listener.
        mfragmentAdapter = new FragmentAdapter(getApplicationContext(), getSupportFragmentManager(), mBoxAppsData,isForbiddenArea);
        mviewPager.setAdapter(mfragmentAdapter);
        // With 4 titles the limit is 3, so every page stays alive and switching tabs never
        // recreates a fragment.
        mviewPager.setOffscreenPageLimit(mTitles.length - 1);
        // Clearing first stops listeners from piling up, because this method runs again after each
        // search.
        mviewPager.clearOnPageChangeListeners();
        mviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                               @Override
                                               public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                               }

                                               @Override
                                               public void onPageSelected(int position) {
                                                   Log.d(TAG, "onPageSelected: " + position);
                                                   // Bounds check so that a page index with no tab
                                                   // cannot be passed to setCurrentTab.
                                                   if (mCommonTabLayout != null && position<mCommonTabLayout.getTabCount()) {
                                                       mCommonTabLayout.setCurrentTab(position);
                                                   }
                                               }

                                               @Override
                                               public void onPageScrollStateChanged(int state) {
                                               }
                                           }
        );
        //设置Tab
        mTabEntities.clear();
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        mCommonTabLayout.setTabData(mTabEntities);

        mCommonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            //切换tab
            @Override
            public void onTabSelect(int position) {
                Log.d(TAG, "onTabSelect: " + position);
                // Remembered so that DPAD_DOWN in the search field can move focus back to this
                // same tab.
                currentTab = position;
                mviewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
                Log.d(TAG, "onTabReselect: " + position);
            }
        });
        // The search field is subscribed once; a later run would add another request per keyword.
        if (mIsFirtStart) {
            mIsFirtStart = false;
            initEditTextView();
        }

    }

    @BindView(R.id.search_et_input)
    EditText search_et_input;

    /**
     * Sets up three subscriptions on the search field: key handling, focus tracking, and debounced
     * searching.
     */
    private void initEditTextView() {
        // RxView emits only the events for which this function returns true, and reports them as
        // handled. Only key-down events therefore reach the subscriber, and the field's default
        // handling skips them.
        RxView.keys(search_et_input, new Function1<KeyEvent, Boolean>() {
            @Override
            public Boolean invoke(KeyEvent keyEvent) {
                Log.d(TAG, "invoke: " + keyEvent.getKeyCode());
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        }).subscribe(keyEvent -> {
            // DPAD_DOWN moves focus from the field to the tab layout, on the last selected tab,
            // provided currentTab is within the tab count.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (mCommonTabLayout != null) {
                    Log.d(TAG, "onKey: 333");
                    if (mCommonTabLayout.getTabCount() > currentTab && currentTab >= 0) {
                        Log.d(TAG, "onKey: shadow_focused_background " + this.currentTab);
                        mCommonTabLayout.setCurrentTab(this.currentTab);
                        mCommonTabLayout.requestFocus();
                    }
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Clearing the text is itself a text change, so about one second later the search
                // pipeline sends a request with an empty keyword.
                search_et_input.setText("");
            }
        }, Throwable::printStackTrace);

        RxView.focusChanges(search_et_input).subscribe(aBoolean -> {
            isOnSearching = aBoolean;
        });


        //防止对于网络输入过快
        RxTextView.textChanges(search_et_input)
                .skipInitialValue()
                .debounce(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> {
                    // The keyword goes into the request body. On code 200 the payload's sign is
                    // decrypted with its iv into a JSON string.
                    NetworkUtil.getInstance().getINetworkRxJava3().getAppsData(NetworkUtil.getRequestBody(charSequence.toString()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .flatMap(responseRootBean -> {
                                if (responseRootBean.getCode() == 200) {
                                    return Observable.just(AESUtils.aesDecrypt(responseRootBean.getData().getSign(), responseRootBean.getData().getIv()));
                                }
                                return null;
                            })
                            .subscribe(s -> {
                                Gson gson = new Gson();
                                // The parsed search result replaces the catalogue, and initView
                                // rebuilds the pager from it.
                                this.mBoxAppsData = gson.fromJson(s, BoxAppsData.class);
                                initView();
                            }, throwable -> {
                                // Any error in the request, decryption or parsing ends up here.
                                // The catalogue falls back to the last full copy saved in the
                                // files directory if it exists, otherwise to the copy bundled in
                                // assets. The file is read on the io scheduler and applied on the
                                // main thread.
                                Observable.create(emitter -> {
                                    //如果本地有上次完整的数据
                                    File fl = new File(MyApplication.getContext().getFilesDir(), Constants.MarketJson2FileName);
                                    if (fl.exists()) {
                                        //读取本地JSON数据来渲染UI
                                        String contents = FileUtil.getInstance().readInternalStorageFile(Constants.MarketJson2FileName);
                                        Gson gson = new Gson();
                                        emitter.onNext(gson.fromJson(contents, BoxAppsData.class));
                                    } else {
                                        emitter.onNext(FileUtil.getInstance().getBoxAppsDataFromAssets());
                                    }
                                }).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(boxAppsData -> {
                                            this.mBoxAppsData = (BoxAppsData) boxAppsData;
                                            initView();
                                        }, Throwable::printStackTrace);
                            });
                }, Throwable::printStackTrace);
    }

    /**
     * Public entry point; the message reaches the adapter on the background executor.
     */
    public void sendMessage(BoxApps downloadItem) {
        executor.execute(new sendMessageRunnable(downloadItem));
    }


    /**
     * Back is always consumed. When the search field has focus and isSearch is set, the first
     * press clears the field and the second finishes the activity; otherwise Back finishes at
     * once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int newcode = -100;
        int nKeyCode = event.getKeyCode();

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                if (isOnSearching && isSearch) {
                    backtimecount++;
                    if (backtimecount > 1) {
                        backtimecount = 0;
                        finish();
                    }
                    search_et_input.setText("");
                } else {
                    finish();
                }
                return true;

            default:
                break;
        }

        // Pressing 1, 2 and 3 builds KeyList "123". Returning false lets every non-Back key
        // continue to default handling.
        if (nKeyCode >= KeyEvent.KEYCODE_0 && nKeyCode <= KeyEvent.KEYCODE_9) {
            newcode = nKeyCode - KeyEvent.KEYCODE_0;
            KeyList = KeyList + newcode;
            Log.d(TAG, "You pressed " + newcode);
        } else
            KeyList = "";

        return false;
    }

    /**
     * Called from onPause and onStop so the dialog is not left showing once the activity leaves
     * the foreground.
     */
    public void CloseTipsIfnoLimitIP() {
        if (limited_ip_dialog != null) {
            limited_ip_dialog.dismiss();
        }
    }

    /**
     * On success the loaded catalogue is stored and the view built, which also closes the loading
     * dialog. onFail only logs, so the loading dialog stays open after a failure.
     */
    private Runnable getAppitemDataRunnable = new Runnable() {
        @Override
        public void run() {
            AppitemDataManager appitemDataManager = new AppitemDataManager(new BaseDataManager.IMessageCallBack() {
                @Override
                public void onSuccess(BoxAppsData boxAppsData) {
                    Log.d(TAG, "onSuccess 1: ");
                    mBoxAppsData = boxAppsData;
                    initView();
                }

                @Override
                public void onFail() {
                    Log.e(TAG, "onFail: ??");
                }
            });
            appitemDataManager.getData();
        }
    };

    /**
     * The catalogue currently handed to FragmentAdapter. It is replaced by the startup load, by
     * each search result, or by the local fallback, and each replacement is followed by initView.
     */
    private BoxAppsData mBoxAppsData;

    private BoxAppsData fullAppItems;


    @Override
    protected void onPause() {
        super.onPause();
        CloseTipsIfnoLimitIP();
        Log.e(TAG, "==onPause==");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "==onRestart==");
    }


    @Override
    protected void onStop() {
        super.onStop();
        CloseTipsIfnoLimitIP();
        Log.e(TAG, "==onStop==");
    }

    /**
     * Wraps one BoxApps message for the executor. Before the first initView creates the adapter,
     * mfragmentAdapter is null and the message is dropped.
     */
    private class sendMessageRunnable implements Runnable {
        BoxApps mDownloadItem;

        private sendMessageRunnable(BoxApps downloadItem) {
            this.mDownloadItem = downloadItem;
        }

        @Override
        public void run() {
            if(mfragmentAdapter!=null)
                mfragmentAdapter.sendMessage(mDownloadItem);
        }
    }


}
