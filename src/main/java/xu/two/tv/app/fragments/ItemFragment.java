/*
 * Shows one page of app tiles in a five-column grid and moves each tile through download, install,
 * reinstall and uninstall states. Clicking an installed app opens a dialog whose Run, Reinstall
 * and Uninstall buttons act on the tile last reported by onSelect. Clicking an app that is not
 * installed starts an okdownload task, and mDownloadingList holds package names so the same
 * package is not fetched twice. Download callbacks and updateUI change the status fields on the
 * matching BoxApps in the shared mBoxApps list, then post MSG_UPDATE_UI to UIHandler, which
 * refreshes those rows on the main thread.
 */
package xu.two.tv.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hjq.toast.ToastUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import xu.two.tv.app.MyApplication;
import xu.two.tv.app.R;
import xu.two.tv.app.adapter.MoreAppAdapter;
import xu.two.tv.app.constants.Constants;
import xu.two.tv.app.entity.apps2.BoxApps;
import xu.two.tv.app.utils.PacketUtils;
import xu.two.tv.app.utils.SystemUtil;

/**
 * Receives tile focus, select and click callbacks from MoreAppAdapter, plus click and focus events
 * from the buttons in the action dialog.
 */
public class ItemFragment extends Fragment implements MoreAppAdapter.IMoreAppAdapter, View.OnClickListener, View.OnFocusChangeListener {
    protected static final String TAG = "ItemFragment";


    public Activity mActivity;

    private RecyclerView mRecyclerView;
    /**
     * Package names with a download in flight. onClick and updateUI check and add under this
     * list's lock, so the check and the add happen as one step. taskEnd removes the name whatever
     * the download's outcome.
     */
    private final List<String> mDownloadingList = Collections.synchronizedList(new LinkedList<String>());
    /**
     * This list object is also handed to the adapter, so status changes made to its items show up
     * once the matching row is notified. Executor threads and download callbacks change these
     * items as well.
     */
    private List<BoxApps> mBoxApps;
    private MoreAppAdapter mMoreAppAdapter;
    private Handler mHandler;


    private GridLayoutManager layoutManager;
    /**
     * Stays -1 until the constructor or a restore sets it. Reinstall uses it to ignore updates
     * meant for other pages, and it is sent in the reinstall broadcast.
     */
    private int mPageIndex = -1;

    //最后选中的应用
    private BoxApps mCurrentItemData;
    /**
     * Built on the first click on an installed app and reused for every later one. Its buttons act
     * on mCurrentItemData, not on the item passed to onClick.
     */
    private MaterialDialog mMaterialDialog;

    /**
     * Fetched once in onActivityCreated. Reinstall reads FLAG_SYSTEM through it.
     */
    PackageManager mPackageManager;
    /**
     * Only stored here and carried through saved state.
     */
    private boolean isForbiddenArea;


    /**
     * Keeps a reference to appList; it does not copy it. A page the framework recreates goes
     * through the no-arg constructor instead.
     */
    public ItemFragment(int pageIndex, List<BoxApps> appList, boolean isForbiddenArea) {
        this.mPageIndex = pageIndex;
        this.mBoxApps = appList;
        this.isForbiddenArea = isForbiddenArea;
    }

    /**
     * The framework brings a page back through this one; onCreate reads the page from its saved
     * state.
     */
    public ItemFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only on the no-arg constructor path, where mBoxApps is still null. The keys
        // must match those written in onSaveInstanceState.
        if (mBoxApps == null && savedInstanceState != null) {
            mPageIndex = savedInstanceState.getInt("pageIndex");
            mBoxApps = savedInstanceState.getParcelableArrayList("apps");
            isForbiddenArea = savedInstanceState.getBoolean("isForbiddenArea");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageIndex", mPageIndex);
        // Copied into an ArrayList because putParcelableArrayList takes that type, which means
        // BoxApps must be Parcelable.
        outState.putParcelableArrayList("apps", new ArrayList<>(mBoxApps));
        outState.putBoolean("isForbiddenArea", isForbiddenArea);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With no container the fragment has no view, so no grid or handler is created.
        if (container == null) {
            return null;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics only exists from API 17, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 17) {
            mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        View view = inflater.inflate(R.layout.fragment_apps, container, false);
        mRecyclerView = view.findViewById(R.id.rc_app_list);
        // Created here on the main thread, so handleMessage runs there. That lets download
        // callbacks and executor threads post row refreshes safely through it.
        mHandler = new UIHandler(mActivity);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMoreAppAdapter = new MoreAppAdapter(getActivity(), this, mBoxApps);
        layoutManager = new GridLayoutManager(mActivity, GRIDLAYOUT_SPAN_COUNT);
        // Each tile gets 10 px above and -20 px below. Between two rows that adds up to 10 - 20 =
        // -10, so the rows overlap by 10 px.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.top = 10;
                outRect.bottom = -20;
            }
        });
        // With no animator, the once-per-second progress refreshes redraw rows in place instead of
        // cross-fading them.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mMoreAppAdapter);
        if (mPackageManager == null) {
            mPackageManager = mActivity.getPackageManager();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Installed apps get the action dialog. Other apps start a download unless the tile's
     * downloading flag is set or the package is already in mDownloadingList.
     */
    @Override
    public void onClick(int position, BoxApps itemData) {
        //判断当前应用是否已经安装
        if (itemData != null) {
            if (SystemUtil.isAvilible(itemData.getPackageName())) { //如果应用已经安装，则允许运行、重装以及卸载
                if (getActivity() != null) {
                    // Listeners and the initial focus on Run are set only when the dialog is first
                    // built. Later shows reuse that setup and do not request focus again.
                    if (mMaterialDialog == null) {
                        mMaterialDialog = new MaterialDialog.Builder(getActivity()).customView(R.layout.dialog_appitem_click_actions, false).build();
                        //获取弹窗自定义视图
                        View appActionView = mMaterialDialog.getCustomView();
                        if (appActionView != null) {
                            Button btAppRun = appActionView.findViewById(R.id.bt_action_run_app);
                            Button btAppReInstall = appActionView.findViewById(R.id.bt_action_reinstall_app);
                            Button btAppUnInstall = appActionView.findViewById(R.id.bt_action_uninstall_app);
                            //设置监听事件，区分各种点击操作
                            btAppRun.setOnClickListener(this);
                            btAppRun.setOnFocusChangeListener(this);
                            btAppReInstall.setOnClickListener(this);
                            btAppReInstall.setOnFocusChangeListener(this);
                            btAppUnInstall.setOnClickListener(this);
                            btAppUnInstall.setOnFocusChangeListener(this);
                            btAppRun.requestFocus();
                        }
                    }
                    // Skips show() when the dialog is already open, so repeated clicks do not show
                    // it twice.
                    if (!mMaterialDialog.isShowing()) {
                        mMaterialDialog.show();
                    }
                }
            } else {
                // The tile's flag only becomes true at taskStart. Until then, mDownloadingList is
                // what blocks a second click.
                if (itemData.isDownloading()) {
                    return;
                }
                //need to Downloading
                synchronized (mDownloadingList) {
                    if (mDownloadingList.contains(itemData.getPackageName())) {
                        ToastUtils.show("same app already downloading");
                        return;
                    }
                    mDownloadingList.add(itemData.getPackageName());
                }
                startDownload(itemData);
            }
        }
    }

    /**
     * Marks every tile with this package as DownloadFail, with progress 101 (the value every
     * finished state here writes), and refreshes it. One second later it sets the same tiles back
     * to Default.
     */
    private void sendDownloadErrorMessage(BoxApps itemData) {
        for (BoxApps item : mBoxApps) {
            if (item.getPackageName().equals(itemData.getPackageName())) {
                item.setDownloadProgress(101);
                item.setDownloading(false);
                item.setStatus(BoxApps.Status.DownloadFail);
                Message message = new Message();
                message.obj = itemData;
                message.what = MSG_UPDATE_UI;
                mHandler.sendMessage(message);
            }
        }

        //1秒后 恢复默认状态
        ScheduledExecutorService resetExecutor = Executors.newSingleThreadScheduledExecutor();
        // Each call makes its own single-thread scheduler. The delayed task still runs after
        // shutdown(), because a ScheduledThreadPoolExecutor runs already-delayed tasks by default.
        resetExecutor.schedule(new Runnable() {
            @Override
            public void run() {

                for (BoxApps item2 : mBoxApps) {
                    if (item2.getPackageName().equals(itemData.getPackageName())) {
                        item2.setDownloadProgress(101);
                        item2.setDownloading(false);
                        item2.setStatus(BoxApps.Status.Default);
                        Message message2 = new Message();
                        message2.obj = itemData;
                        message2.what = MSG_UPDATE_UI;
                        mHandler.sendMessage(message2);
                    }
                }
            }
        }, 1, TimeUnit.SECONDS);
        // Stops the thread once the reset has run.
        resetExecutor.shutdown();
    }

    /**
     * Called for each progress callback. It stores the percent on the matching tiles and always
     * posts a single refresh, even when no tile matches.
     */
    private void sendUpdateUIMessage(BoxApps itemData, int progress) {
        Message message = new Message();
        message.obj = itemData;
        message.what = MSG_UPDATE_UI;
        for (BoxApps item : mBoxApps) {
            if (item.getPackageName().equals(itemData.getPackageName())) {
                item.setDownloading(true);
                item.setStatus(BoxApps.Status.Downloading);
                item.setDownloadProgress(progress);
                Log.d(TAG, "sendUpdateUIMessage: ");
            }
        }

        mHandler.sendMessage(message);
    }

    /**
     * Called at taskStart. It marks the tiles StartDownload and sets their downloading flag, which
     * onClick checks to ignore repeat clicks.
     */
    private void sendUpdateUIMessage(BoxApps itemData) {
        Message message = new Message();
        message.obj = itemData;
        message.what = MSG_UPDATE_UI;
        for (BoxApps item : mBoxApps) {
            if (item.getPackageName().equals(itemData.getPackageName())) {
                item.setDownloading(true);
                item.setStatus(BoxApps.Status.StartDownload);
                Log.d(TAG, "sendUpdateUIMessage StartDownload: ");
            }
        }

        mHandler.sendMessage(message);
    }

    @Override
    public void onFocus(int position) {
        // Scrolls the grid so the tile that just took remote focus stays visible.
        mRecyclerView.smoothScrollToPosition(position);
    }

    @Override
    public void onSelect(BoxApps appItemData, boolean select) {
        // The select flag is ignored. The last reported item is the one the dialog buttons act on.
        this.mCurrentItemData = appItemData;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_action_run_app:
                if (mCurrentItemData != null) {
                    SystemUtil.safeStart(mCurrentItemData.getPackageName());
                }
                break;

            case R.id.bt_action_reinstall_app:
                // Acts only while the package is still installed. A non-system app is also
                // uninstalled before the broadcast is sent; a system app is only flagged.
                if (mCurrentItemData != null && SystemUtil.isAvilible(mCurrentItemData.getPackageName())) {
                    Intent reinstallIntent = new Intent(Constants.INTENT_REINSTALL);
                    try {
                        PackageInfo info = mPackageManager.getPackageInfo(mCurrentItemData.getPackageName(), 0);
                        if (info != null && info.applicationInfo != null) {
                            //System app
                            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                Log.d(TAG, "onButtonClicked: it's system app");
                                reinstallIntent.putExtra(Constants.IsSystemApp, true);
                            } else {
                                reinstallIntent.putExtra(Constants.IsSystemApp, false);
                                /*非系统应用卸载*/
                                PacketUtils.uninstallApplication(mCurrentItemData.getPackageName());
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the package disappeared after the isAvilible check, the broadcast
                        // still goes out, just without the IsSystemApp extra.
                        e.printStackTrace();
                    }
                    //这是item在列表中的位置
                    reinstallIntent.putExtra(Constants.ListIndex, mBoxApps.indexOf(mCurrentItemData));
                    //页码
                    reinstallIntent.putExtra(Constants.PageIndex, mPageIndex);
                    //包名
                    reinstallIntent.putExtra(Constants.PackageName, mCurrentItemData.getPackageName());
                    //下载文件名
                    reinstallIntent.putExtra(Constants.DownLoadApkName, mCurrentItemData.getName());

                    // The list index and page index in the broadcast locate the tile within a
                    // page.
                    mActivity.sendBroadcast(reinstallIntent);
                }
                break;

            case R.id.bt_action_uninstall_app:
                if (mCurrentItemData != null && SystemUtil.isAvilible(mCurrentItemData.getPackageName())) {
                    PacketUtils.uninstallApplication(mCurrentItemData.getPackageName());
                }

                break;
            default:
                break;
        }

        // Runs after every button, including ids that match no case.
        dismissDialog();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Button extends TextView, so the dialog buttons pass this check and change colour with
        // focus.
        if (!(v instanceof TextView)) {
            return;
        }
        if (getActivity() == null) {
            return;

        }
        if (hasFocus) {
            ((TextView) v).setTextColor(getActivity().getResources().getColor(R.color.textview_color_selected));
        } else {
            ((TextView) v).setTextColor(getActivity().getResources().getColor(R.color.textview_color_unselected));
        }

    }

    /**
     * itemData.getActions() decides the update. install marks InstallComplete and resets to
     * Default after one second. uninstall refreshes the row. reinstall finds the tile by package
     * and list index, then downloads it again.
     */
    public void updateUI(BoxApps itemData) {
        if (itemData == null) {
            Log.e(TAG, "updateUI: itemData should't be null\n return!!");
            return;
        }
        Log.d(TAG, "updateUI: actions=" + itemData.getActions());
        switch (itemData.getActions()) {
            case install:
                for (BoxApps item : mBoxApps) {
                    if (item.getPackageName().equals(itemData.getPackageName())) {
                        item.setDownloading(false);
                        item.setStatus(BoxApps.Status.InstallComplete);
                    }
                }

                //1秒后 恢复默认状态
                ScheduledExecutorService resetExecutor = Executors.newSingleThreadScheduledExecutor();
                resetExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {

                        for (BoxApps item2 : mBoxApps) {
                            if (item2.getPackageName().equals(itemData.getPackageName())) {
                                item2.setDownloadProgress(101);
                                item2.setDownloading(false);
                                item2.setStatus(BoxApps.Status.Default);
                                Message message2 = new Message();
                                message2.obj = itemData;
                                message2.what = MSG_UPDATE_UI;
                                mHandler.sendMessage(message2);
                            }
                        }
                    }
                }, 1, TimeUnit.SECONDS);
                resetExecutor.shutdown();

            case uninstall:
                Message message = new Message();
                message.what = MSG_UPDATE_UI;
                message.obj = itemData;
                mHandler.sendMessage(message);
                break;

            case reinstall:
                // Starts from a new BoxApps object; the loop replaces it only when a tile matches
                // both package and position.
                BoxApps listItem = new BoxApps();
                for (BoxApps item : mBoxApps) {
                    boolean samePackage = item.getPackageName().equals(itemData.getPackageName());
                    // indexOf gives the tile's position. For example, a list index of 3 only
                    // matches the fourth tile, and only if its package is the same.
                    boolean sameListIndex = mBoxApps.indexOf(item) == itemData.getListIndex();
                    if (samePackage && sameListIndex) {
                        Log.d(TAG, "updateUI: item.getVersionCode()=" + item.getVersionCode());
                        listItem = item;
                    }
                }
                // Whether a tile was found is judged by the candidate having a non-zero version
                // code, a version name or a name, not by a separate flag.
                boolean found = listItem.getVersionCode() != 0 || !TextUtils.isEmpty(listItem.getVersionName()) || !TextUtils.isEmpty(listItem.getName());
                // Updates for another page, or for a tile not on this one, stop here.
                if (!found || itemData.getPageIndex() != mPageIndex) {
                    Log.d(TAG, "updateUI: current page not including " + itemData.getPackageName());
                    return;
                }
                synchronized (mDownloadingList) {
                    if (mDownloadingList.contains(itemData.getPackageName())) {
                        Log.i(TAG, "updateUI: same app already downloading");
                        return;
                    }
                    mDownloadingList.add(itemData.getPackageName());
                    Log.i(TAG, "updateUI: add package name " + itemData.getPackageName());
                }
                Log.d(TAG, "updateUI: url=" + itemData.getDownloadUrl());
                Log.d(TAG, "updateUI: apkname=" + itemData.getName());
                // Downloads the list's own item, so later status changes land on the tile object
                // the adapter shows.
                startDownload(listItem);
                break;

            default:
                break;
        }
    }

    private void startDownload(BoxApps itemData) {
        Log.d(TAG, "startDownload: " + itemData.getName());
        // Saves into the app's files directory using the name from the server response, over one
        // connection, with a progress callback at most every 1000 ms.
        // setPassIfAlreadyCompleted(false) means an already-downloaded file is fetched again
        // rather than skipped.
        DownloadTask task = new DownloadTask.Builder(itemData.getDownloadUrl(), MyApplication.getContext().getFilesDir())
                .setMinIntervalMillisCallbackProcess(1000)
                .setFilenameFromResponse(true)
                .setConnectionCount(1)
                .setPassIfAlreadyCompleted(false)
                .build();
        task.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                Log.i(TAG, "taskStart: ");
                sendUpdateUIMessage(itemData);
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // The multiply is done in long before the cast, so large files do not overflow.
                // For example, 2,500,000 of 10,000,000 bytes gives 25.
                int progress = (int) (currentOffset * 100 / totalLength);
                Log.i(TAG, "progress: " + progress);
                sendUpdateUIMessage(itemData, progress);
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                // Removed first, so the same package can be downloaded again whether this task
                // ended by completing, being cancelled or failing.
                mDownloadingList.remove(itemData.getPackageName());

                Log.i(TAG, "taskEnd: " + cause);
                // COMPLETED with a file moves to the install steps. CANCELED only clears the list
                // entry and leaves the tile's state as it was. Any other cause goes to the error
                // path.
                if (cause.equals(EndCause.COMPLETED) || cause.equals(EndCause.CANCELED)) {
                    if (cause == EndCause.COMPLETED && task.getFile() != null) {
                        sendDownloadSuccessMessage(task, itemData);
                    }
                } else {
                    sendDownloadErrorMessage(itemData);
                }
            }
        });
    }

    /**
     * Marks the matching tiles DownloadComplete and refreshes them. One second later, on the
     * scheduler thread, it marks them StartInstall and hands the downloaded file to the installer.
     */
    private void sendDownloadSuccessMessage(DownloadTask task, BoxApps downloadItem) {
        for (BoxApps item : mBoxApps) {
            if (item.getPackageName().equals(downloadItem.getPackageName())) {
                item.setDownloadProgress(101);
                item.setDownloading(false);
                item.setStatus(BoxApps.Status.DownloadComplete);
                Message message = new Message();
                message.obj = downloadItem;
                message.what = MSG_UPDATE_UI;
                mHandler.sendMessage(message);
            }
        }

        //1秒后 显示开始安装并安装
        ScheduledExecutorService installExecutor = Executors.newSingleThreadScheduledExecutor();
        installExecutor.schedule(new Runnable() {
            @Override
            public void run() {

                for (BoxApps item2 : mBoxApps) {
                    if (item2.getPackageName().equals(downloadItem.getPackageName())) {
                        item2.setDownloadProgress(101);
                        item2.setDownloading(false);
                        item2.setStatus(BoxApps.Status.StartInstall);
                        Message message2 = new Message();
                        message2.obj = downloadItem;
                        message2.what = MSG_UPDATE_UI;
                        mHandler.sendMessage(message2);
                    }
                }

                // Runs on the scheduler thread, after the StartInstall refresh has been posted.
                PacketUtils.installApplication(task.getFile());
            }
        }, 1, TimeUnit.SECONDS);
        installExecutor.shutdown();
    }

    private void dismissDialog() {
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            mMaterialDialog.dismiss();
        }
    }

    /**
     * Every message sent here uses this code. The handler also accepts codes 2 and 3.
     */
    private static final int MSG_UPDATE_UI = 0;
    private static final int MSG_Downloading = 1;
    private static final int MSG_inStalled = 2;
    private static final int MSG_unInstalled = 3;
    private static final int MSG_reInstall = 4;
    private static final int MSG_DownloadError = 5;
    /**
     * Number of tile columns in the grid.
     */
    private static final int GRIDLAYOUT_SPAN_COUNT = 5;

    /**
     * Handles messages whose obj is a BoxApps and whose code is 0, 2 or 3. Other messages are
     * ignored.
     */
    private class UIHandler extends Handler {
        private final WeakReference<Activity> mActivityRef;

        UIHandler(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof BoxApps) {
                BoxApps downloadItem = (BoxApps) msg.obj;
                switch (msg.what) {
                    case MSG_UPDATE_UI:
                    case MSG_inStalled:
                    case MSG_unInstalled:
                        for (BoxApps item : mBoxApps) {
                            if (downloadItem.getPackageName().equals(item.getPackageName())) {
                                // Notifies the row at the position indexOf returns for each tile
                                // with this package name.
                                int position = mBoxApps.indexOf(item);
                                mMoreAppAdapter.notifyItemChanged(position);
                            }
                        }
                        break;
                }
            }
        }
    }
}
