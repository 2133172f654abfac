/*
 * Keeps a remotely supplied list of passwords and toggles a persisted "show all" flag when a typed
 * key sequence contains one of them. `loadRemoteData` fetches the encrypted list from each
 * configured URL in turn until one decrypts and parses. `handleKeylist` matches the key sequence
 * against that list and flips the `is_showall` preference on a background thread. It runs the
 * caller's callback only when the flag actually changes. `isShowAll` and the two setters read and
 * write that preference.
 */
package xu.two.tv.app.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import xu.two.tv.app.MyApplication;
import xu.two.tv.app.R;
import xu.two.tv.app.network.NetworkUtil;
import xu.two.tv.app.utils.AESUtil;
import xu.two.tv.app.utils.ThreadPool.ThreadPoolManager;

@Deprecated
public class DataManager {
    private static final String TAG = "DataManager";
    /**
     * Evaluated when the singleton is constructed, that is on the first `getInstance` call.
     */
    String[] passWordUrls = MyApplication.getContext().getResources().getStringArray(R.array.password);
    private int urlIndex = 0;
    /**
     * volatile because it is written on an RxJava io thread and read by whichever thread calls
     * `handleKeylist`; it stays null until a load succeeds.
     */
    private volatile ArrayList<PropertiesInfo> propertiesInfoArrayList;
    private Context context_ = MyApplication.getContext();

    private DataManager() {
    }

    public static DataManager getInstance() {
        return DataManagerHolder.INSTANCE;
    }

    public void loadRemoteData() {
        if (passWordUrls.length > 0) {
            // After one full failed round the index is reset and loading stops, leaving any
            // earlier list in place.
            if (urlIndex >= passWordUrls.length) {
                urlIndex = 0;
                Log.i(TAG, "loadForbiddenArea: already try one round return");
                return;
            }
            NetworkUtil.getInstance().getIPassWord().get(passWordUrls[urlIndex]).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody responseBody) throws Exception {
                            String result = responseBody.string();

                            String onlineResult = AESUtil.getInstance().getDecryptData(result);

                            Gson gson = new Gson();
                            // A TypeToken is needed so Gson builds a list of PropertiesInfo
                            // instead of generic maps.
                            List<PropertiesInfo> propertiesInfos = gson.fromJson(onlineResult, new TypeToken<ArrayList<PropertiesInfo>>() {
                            }.getType());
                            // Filled, then published, so handleKeylist never sees a half-filled list.
                            propertiesInfoArrayList = new ArrayList<>(propertiesInfos);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Network, decryption and parse errors all end here and move on to the
                            // next URL.
                            urlIndex++;
                            loadRemoteData();
                        }
                    });
        }
    }

    /**
     * Returns true as soon as any entry's password occurs in keyList, for example password "456"
     * inside keyList "1234567", even when that entry's tag is neither mode.
     */
    public boolean handleKeylist(String keyList, Runnable modeChangeCallblack) {
        if (propertiesInfoArrayList == null) {
            Log.e(TAG, "handleKeylist() local_properties==null,return...");
            return false;
        }
        for (PropertiesInfo propertiesInfo : propertiesInfoArrayList) {
            // Substring search, so an empty password would match every keyList.
            if (keyList.indexOf(propertiesInfo.password) == -1) {
                continue;
            }

            // special_mode is compared ignoring case, while normal_mode must match exactly.
            if ("special_mode".equalsIgnoreCase(propertiesInfo.tag)) {
                ThreadPoolManager.getInstance().getBackgroundExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Check and set run together on the background executor, so the callback
                        // fires only on a real change and runs on that background thread.
                        if (DataManager.getInstance().isShowAll()) {
                            return;
                        }
                        DataManager.getInstance().setShowAll();
                        if (modeChangeCallblack != null) {
                            modeChangeCallblack.run();
                        }
                    }
                });

            } else if ("normal_mode".equals(propertiesInfo.tag)) {

                ThreadPoolManager.getInstance().getBackgroundExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!DataManager.getInstance().isShowAll()) {
                            return;
                        }
                        DataManager.getInstance().setNoShowAll();
                        if (modeChangeCallblack != null) {
                            modeChangeCallblack.run();
                        }
                    }
                });
            }
            // Only the first matching entry acts; later entries are never checked.
            return true;
        }
        return false;
    }

    public boolean isShowAll() {
        Log.d(TAG, "isShowAll");
        // Defaults to false when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context_).getBoolean("is_showall", false);
    }

    public void setShowAll() {
        Log.d(TAG, "setShowAll");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context_);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_showall", true);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so an
        // immediate `isShowAll` already sees true.
        editor.apply();
    }

    public void setNoShowAll() {
        Log.d(TAG, "setNoShowAll");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context_);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_showall", false);
        editor.apply();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on first access to this class, which makes creation
     * lazy and thread-safe without locking.
     */
    private static class DataManagerHolder {
        private static final DataManager INSTANCE = new DataManager();
    }

}
