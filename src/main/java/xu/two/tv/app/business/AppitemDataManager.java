/*
 * Loads the app-market list, preferring a live copy fetched from a list of URLs and falling back
 * to stored data. The constructor fills `urls` and builds `locolData`, which reads the saved file
 * or the bundled asset. `getData` tries `urls[urlIndex]` and pairs the decrypted online JSON with
 * the local data. It saves the online copy when the two differ and hands the parsed result to the
 * callback. Each failure advances `urlIndex` and calls `getData` again, and once every URL has
 * failed the local data is delivered instead.
 */
package xu.two.tv.app.business;

import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import xu.two.tv.app.MyApplication;
import xu.two.tv.app.R;
import xu.two.tv.app.constants.Constants;
import xu.two.tv.app.entity.apps2.BoxAppsData;
import xu.two.tv.app.network.NetworkUtil;
import xu.two.tv.app.utils.AESUtil;
import xu.two.tv.app.utils.FileUtil;
import xu.two.tv.app.utils.aes.AESUtils;

public class AppitemDataManager extends BaseDataManager {

    private static final String TAG = "AppitemDataManager";
    /**
     * Cold observable: every subscription reads storage again. It emits exactly one item and never
     * calls onComplete.
     */
    private Observable<BoxAppsData> locolData;
    private Observable<String> onlineData;
    private IMessageCallBack mIMessageCallBack;

    public AppitemDataManager(IMessageCallBack iMessageCallBack) {
        Log.i(TAG, "AppitemDataManager: ");
        // `urls` and `urlIndex` are inherited from BaseDataManager, and the resource order here is
        // the order in which URLs are tried.
        urls = MyApplication.getContext().getResources().getStringArray(R.array.market_2_list);
        mIMessageCallBack = iMessageCallBack;

        //read the saved local data, or the bundled asset data if none is saved
        locolData = Observable.create(emitter -> {
            String fileName = Constants.MarketJson2FileName;
            File file = new File(MyApplication.getContext().getFilesDir(), fileName);
            // A previously saved download takes priority over the asset bundled with the app.
            if (file.exists()) {
                String contents = FileUtil.getInstance().readInternalStorageFile(fileName);
                Gson gson = new Gson();
                BoxAppsData appItem = gson.fromJson(contents, BoxAppsData.class);
                emitter.onNext(appItem);
            } else {
                BoxAppsData appItem = FileUtil.getInstance().getBoxAppsDataFromAssets();
                emitter.onNext(appItem);
            }
        });
    }

    @Override
    public void getData() {
        // All URLs have been tried, so the index is reset for the next call, and the local copy is
        // sent to the callback as success rather than reporting failure.
        if (urlIndex >= urls.length) {
            urlIndex = 0;
            Log.i(TAG, "getData: try all urls and still fail !");

            // subscribeOn(io) keeps the file read off the main thread, and the callback is then
            // delivered on the main thread.
            locolData.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(appItem -> {
                        if (mIMessageCallBack != null) mIMessageCallBack.onSuccess(appItem);
                        Log.d(TAG, "accept: use local data");
                    }, throwable -> {
                        throwable.printStackTrace();
                        if (mIMessageCallBack != null) mIMessageCallBack.onFail();
                    });

            return;
        }

        Log.i(TAG, "getData: url=>" + urls[urlIndex]);
        onlineData = NetworkUtil.getInstance().getINetworkRxJava3().getAppsData2(urls[urlIndex], NetworkUtil.getRequestBody(""))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(responseRootBean -> {
                    // Any other code makes the mapper return null, which RxJava turns into an
                    // error, so the error handler below moves on to the next URL.
                    if(responseRootBean.getCode() == 200){
                        return Observable.just(AESUtils.aesDecrypt(responseRootBean.getData().getSign(), responseRootBean.getData().getIv()));
                    }
                    return null;
                });

        //TODO When one of the two requests is blocked, the other will also be affected
        Observable.zip(onlineData, locolData, (onlineResponse, localBoxAppsData) -> {
                    Log.i(TAG, "getData onlineResponse: " + onlineResponse);
                    Gson gson = new Gson();
                    BoxAppsData onlineBoxData = gson.fromJson(onlineResponse, BoxAppsData.class);
                    String localData = gson.toJson(localBoxAppsData, BoxAppsData.class);
                    // Compares Gson's re-serialization of the local object with the raw decrypted
                    // text, so a difference in field order or whitespace alone is enough to
                    // trigger a save.
                    if (!localData.equals(onlineResponse)) {
                        byte[] encrypt = AESUtil.getInstance().encrypt(onlineResponse);
                        FileUtil.getInstance().saveStringToInternalStorageFile(Constants.MarketJson2FileName, AESUtil.getInstance().base64Encode(encrypt));
                    }
                    return onlineBoxData;
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(appItem -> {
                    if (mIMessageCallBack != null) mIMessageCallBack.onSuccess(appItem);
                }, throwable -> {
                    throwable.printStackTrace();
                    // Advance to the next URL and re-enter `getData`; after the last one the
                    // exhaustion branch above takes over.
                    urlIndex++;
                    getData();
                });

    }

}
