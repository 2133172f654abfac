/*
 * RecyclerView adapter for a grid of box-app tiles. Each tile shows an icon loaded with Glide and
 * an edge badge when the app is missing or a newer version is offered. Its title is either a
 * download or install status string or the app's name in the device language. Clicks and gained
 * focus go to the IMoreAppAdapter callback; focus also scales the tile up and lifts it above its
 * neighbours. The activity is held weakly and dereferenced without a check when tiles are created
 * and bound, so those calls need the activity alive.
 */
package xu.two.tv.app.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import xu.two.tv.app.MyApplication;
import xu.two.tv.app.R;
import xu.two.tv.app.entity.apps2.BoxApps;
import xu.two.tv.app.utils.BlockViewAnimationUtil;
import xu.two.tv.app.utils.LanguageUtil;
import xu.two.tv.app.utils.SystemUtil;
import xu.two.tv.app.view.blockview.BlockViewImpl;
import xu.two.tv.app.view.poster.PosterManager;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.ViewHolder> {

    private static final String TAG = "MoreAppAdapter";
    /**
     * The constructor replaces this with the caller's list itself, so the caller's changes show up
     * on the next bind.
     */
    private List<BoxApps> mAppsList = new ArrayList<>();
    private WeakReference<Activity> mActivityWeakReference;
    private IMoreAppAdapter mIMoreAppAdapter;
    /**
     * Makes position 0 take focus only on its first bind, so later rebinds and scrolling don't
     * pull focus back to the first tile.
     */
    private boolean firstTimeFocus = false;
    /**
     * The language is read once at construction; a language change after that does not update
     * titles until a new adapter is made.
     */
    String country, language;
    /**
     * Refetched from the package manager on each bind of an installed app.
     */
    private List<PackageInfo> mPackageInfoList = null;

    public MoreAppAdapter(Activity activity, IMoreAppAdapter iMoreAppAdapter, List<BoxApps> moreAppList) {
        mActivityWeakReference = new WeakReference<>(activity);
        mIMoreAppAdapter = iMoreAppAdapter;
        mAppsList = moreAppList;
        country = LanguageUtil.getCountry();
        language = LanguageUtil.getLanguage();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with the application context, while the poster is built with the
        // activity and its inflater.
        LayoutInflater layoutInflater = LayoutInflater.from(MyApplication.getContext().getApplicationContext());
        View v = layoutInflater.inflate(R.layout.appsitem_adapter_item, parent, false);

        BlockViewImpl mBlockViewImpl = v.findViewById(R.id.BlockViewImpl);
        mBlockViewImpl.setVisibility(View.VISIBLE);
        mBlockViewImpl.setFocusable(true);
        mBlockViewImpl.setFocusableInTouchMode(true);
        mBlockViewImpl.setPoster(new PosterManager(mActivityWeakReference.get(), mActivityWeakReference.get().getLayoutInflater()).getAppsitemPoster());

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (position > mAppsList.size()) {
            return;
        }


        final BoxApps appitem = mAppsList.get(position);

        // Glide loads the item's image into the poster's icon view and falls back to ic_default
        // when loading fails.
        Glide.with(MyApplication.getContext()).load(appitem.getImgUrl()).error(R.drawable.ic_default).into(holder.mBlockView.getPoster().getIconView());

        holder.mBlockView.getPoster().setForegroundVisiblity(false);
        int versionCode = appitem.getVersionCode();
        // A package the package manager doesn't know counts as not installed.
        if (!SystemUtil.isAvilible(appitem.getPackageName())) {
            holder.mBlockView.setForegroundResourceId(R.drawable.fg_apps_item_edge_icon_not_installed);
        } else {

            //重新获取已安装的包列表
            mPackageInfoList = mActivityWeakReference.get().getPackageManager().getInstalledPackages(0);
            // A versionCode of -1 skips the version check. Otherwise the badge shows only when the
            // installed build is older: installed 12 with offered 15 gets the new badge, and
            // installed 15 gets none. The loop stops at the first package-name match.
            if (mPackageInfoList != null && versionCode != -1) {
                for (PackageInfo localInfo : mPackageInfoList) {
                    if (localInfo.packageName.equals(appitem.getPackageName())) {
                        if (localInfo.versionCode < versionCode) {
                            Log.i(TAG, "initView: it's an upgrade version ");
                            holder.mBlockView.setForegroundResourceId(R.drawable.fg_apps_item_edge_icon_new);
                        }
                        break;
                    }
                }
            }
        }
        if (appitem.isDownloading()) {
            holder.mBlockView.setProgress(appitem.getDownloadProgress());
        } else {
            holder.mBlockView.setProgress(101);
        }
        String appTitle;
        // Any listed status replaces the name with that status string. Every other status shows
        // the name in the device language: "en", "ko" or "ja" pick the matching field, and any
        // other language, e.g. "fr", falls back to getName.
        switch (appitem.getStatus()) {
            case StartDownload:
                appTitle = mActivityWeakReference.get().getString(R.string.download_status_start);
                break;
            case Downloading:
                appTitle = mActivityWeakReference.get().getString(R.string.download_status_downloading);
                break;
            case DownloadComplete:
                appTitle = mActivityWeakReference.get().getString(R.string.download_status_complete);
                break;
            case DownloadFail:
                appTitle = mActivityWeakReference.get().getString(R.string.download_status_fail);
                break;
            case StartInstall:
                appTitle = mActivityWeakReference.get().getString(R.string.install_status_start);
                break;
            case InstallComplete:
                appTitle = mActivityWeakReference.get().getString(R.string.install_status_complete);
                break;
            case InstallFail:
                appTitle = mActivityWeakReference.get().getString(R.string.install_status_fail);
                break;
            default:
                switch (language) {
                    case "en":
                        appTitle = appitem.getNameEn();
                        break;
                    case "ko":
                        appTitle = appitem.getNameKo();
                        break;
                    case "ja":
                        appTitle = appitem.getNameJa();
                        break;
                    default:
                        appTitle = appitem.getName();
                }
        }

        holder.mBlockView.setTitle(appTitle);

        // position and appitem are captured at bind time, so the callback reports the values from
        // the latest bind of this holder.
        holder.mBlockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIMoreAppAdapter.onClick(position, appitem);
            }
        });

        holder.mBlockView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The block view updates its own focus look on every change, both gaining and
                // losing focus.
                holder.mBlockView.onFucusChange(hasFocus);

                // Gaining focus sends onFocus and then onSelect with true; losing focus sends no
                // callback.
                if (hasFocus) {
                    mIMoreAppAdapter.onFocus(position);
                    mIMoreAppAdapter.onSelect(appitem, true);
                }

                if (hasFocus) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Z of 99 draws the enlarged tile over its neighbours and 1.0 puts it
                        // back; setZ exists only from Lollipop, so older devices skip the lift.
                        holder.itemView.setZ(99.0f);
                    }
                    BlockViewAnimationUtil.getInstance().getScaleUpBlockViewAnimator(true, v, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The light appears only once the scale-up animation has ended, not
                            // when focus arrives.
                            holder.mBlockView.getPoster().showLight(true);
                        }
                    });
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.itemView.setZ(1.0f);
                    }
                    BlockViewAnimationUtil.getInstance().getShrinkBlockViewAnimator(true, v);
                }
            }
        });

        if (position == 0 && !firstTimeFocus) {
            firstTimeFocus = true;
            holder.mBlockView.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return mAppsList.size();
    }

    /**
     * 列表项的点击、焦点与选中回调
     */
    public interface IMoreAppAdapter {
        /**
         * Receives the bound position and the app shown on the clicked tile.
         */
        void onClick(int position, BoxApps boxApps);

        /**
         * Called only when a tile gains focus.
         */
        void onFocus(int position);

        /**
         * Called with true right after onFocus; the shown code never passes false.
         */
        void onSelect(BoxApps boxApps, boolean onStatus);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.BlockViewImpl)
        public BlockViewImpl mBlockView;

        /**
         * Butter Knife fills mBlockView from the inflated item view.
         */
        ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * True when every character is a digit by Character.isDigit, which also accepts non-ASCII
     * digits; "123" gives true, "-5" and "1.0" give false.
     */
    public boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }

        }
        return true;
    }
}
