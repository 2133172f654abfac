/*
 * Decides whether the device's region is on a remotely supplied forbidden list and reports the
 * result through a message callback. `getData` loads the list URLs once, then `loadForbiddenArea`
 * fetches the current list URL together with an area lookup service. It decrypts the list, reads
 * its `ubmarket` string, pulls `cname` out of the lookup reply and flags a restriction when the
 * list contains that name. A failure moves on to the next list URL. After a full failed round it
 * reports "AreaIsNotRestrict".
 */
package xu.two.tv.app.business.restrictfunction;

import android.text.TextUtils;
import android.util.Log;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import xu.two.tv.app.MyApplication;
import xu.two.tv.app.business.restrictfunction.interfaces.RestrictInterface;
import xu.two.tv.app.business.restrictfunction.interfaces.RestrictMessageCallBack;
import xu.two.tv.app.network.NetworkUtil;
import xu.two.tv.app.utils.AESUtil;

public class AreaRestrict implements RestrictInterface {
    private static final String TAG = "AreaRestrict";
    /**
     * Stays false until a lookup succeeds, and is written from an io thread.
     */
    private boolean isRestricted = false;
    private String[] forbiddenAreaUrls;
    private int urlIndex = 0;
    private RestrictMessageCallBack mRestrictMessageCallBack;

    @Override
    public void setRestrictMessageCallBack(RestrictMessageCallBack restrictMessageCallBack) {
        mRestrictMessageCallBack = restrictMessageCallBack;
    }

    @Override
    public void showDialog() {
    }

    @Override
    public void dismissDialog() {
    }

    @Override
    public void getData() {
        // Read lazily once; later calls reuse the same array.
        if (forbiddenAreaUrls == null)
            forbiddenAreaUrls = MyApplication.getContext().getResources().getStringArray(xu.two.tv.app.R.array.forbiddenArea);
        loadForbiddenArea();
    }

    @Override
    public boolean isRestricted() {
        return isRestricted;
    }

    public void loadForbiddenArea() {

        // With an empty array nothing is fetched and the callback is never called.
        if (forbiddenAreaUrls.length > 0) {
            // All URLs have failed: the index is reset and "not restricted" is reported, while
            // `isRestricted` keeps its previous value.
            if (urlIndex >= forbiddenAreaUrls.length) {
                urlIndex = 0;
                Log.i(TAG, "loadForbiddenArea: already try one round return");
                if (mRestrictMessageCallBack != null) mRestrictMessageCallBack.OnMessage("AreaIsNotRestrict");
                return;
            } else {
                Log.d(TAG, "loadForbiddenArea: " + forbiddenAreaUrls[urlIndex]);
            }
            Observable<ResponseBody> forbiddenOb = NetworkUtil.getInstance().getINetworkRx2().get(forbiddenAreaUrls[urlIndex]);
            // The area lookup is the same URL on every attempt but is fetched again with each list
            // URL.
            String urlGetMyIp = MyApplication.getContext().getString(xu.two.tv.app.R.string.area_service_url);
            Observable<ResponseBody> myAreaOb = NetworkUtil.getInstance().getINetworkRx2().get(urlGetMyIp);
            // zip needs both responses, so a failure in either request fails the whole attempt.
            Observable.zip(forbiddenOb, myAreaOb, new BiFunction<ResponseBody, ResponseBody, Boolean>() {
                @Override
                public Boolean apply(ResponseBody responseBody, ResponseBody responseBody2) throws Exception {
                    String forbiddenArea = responseBody.string();
                    String onlineResult = AESUtil.getInstance().getDecryptData(forbiddenArea);

                    String myArea = responseBody2.string();

                    String mforbiddenArea = new JSONObject(onlineResult).getString("ubmarket");

                    String mArea = "";

                    // Keeps only the span from the first "{" to the last "}", so a wrapped reply
                    // such as `cb({"cname":"X"});` becomes `{"cname":"X"}` before parsing.
                    if (myArea.contains("{") && myArea.contains("}") && myArea.contains("cname")) {
                        myArea = myArea.substring(myArea.indexOf("{"), myArea.lastIndexOf("}") + 1);
                        JSONObject object = new JSONObject(myArea);
                        mArea = object.getString("cname");
                    }

                    // Substring test: list "X,Y" and area "X" gives true, and an empty value on
                    // either side gives false.
                    if (!TextUtils.isEmpty(mArea) && !TextUtils.isEmpty(mforbiddenArea)) {
                        return mforbiddenArea.contains(mArea);
                    }

                    return false;
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // Runs on an io thread, so callback receivers must handle their own thread
                    // switching.
                    isRestricted = aBoolean;
                    if (mRestrictMessageCallBack != null) {
                        if (isRestricted) {
                            mRestrictMessageCallBack.OnMessage("AreaIsRestrict");
                        } else {
                            mRestrictMessageCallBack.OnMessage("AreaIsNotRestrict");
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    urlIndex++;
                    loadForbiddenArea();
                }
            });
        }
    }
}
