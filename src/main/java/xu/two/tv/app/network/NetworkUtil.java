/*
 * Hands out lazily created Retrofit service proxies for the app's network APIs, all sharing one
 * OkHttpClient with 2-second connect and read timeouts, one Gson converter and one RxJava3 call
 * adapter. Callers reach it through getInstance and then ask a getter for a service; each getter
 * builds its Retrofit on first use and caches the proxy in an instance field. Three getters share
 * the static mRetrofit2, so that Retrofit keeps the base URL of whichever of them runs first,
 * while getINetworkRxJava3 has its own mRetrofit3 whose base URL comes from a string resource.
 * getRequestBody separately builds a JSON search request body.
 */
package xu.two.tv.app.network;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import xu.two.tv.app.MyApplication;
import xu.two.tv.app.R;
import xu.two.tv.app.network.api.IAppitem;
import xu.two.tv.app.network.api.INetworkRx2;
import xu.two.tv.app.network.api.INetworkRxJava3;
import xu.two.tv.app.network.api.IPassWord;

public class NetworkUtil {

    /**
     * Cached service proxies, each null until its getter first runs; every later call returns that
     * same proxy.
     */
    private INetworkRx2 sINetworkRx2;
    private INetworkRxJava3 sINetworkRxJava3;
    private IAppitem mIAppitem;

    private IPassWord mIPassWord;

    /**
     * Shared by both Retrofit instances, so any service call fails if no connection is made within
     * 2 seconds or a read stalls for 2 seconds.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .build();

    private static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();

    private static CallAdapter.Factory rxJava3CallAdapterFactory = RxJava3CallAdapterFactory.create();

    private static Retrofit mRetrofit2;
    private static Retrofit mRetrofit3;//RxJava3


    private NetworkUtil() {
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and with it the single instance, on the
     * first getInstance call, and class-init locking makes that creation happen once.
     */
    private static class NetworkUtilHolder {
        private static final NetworkUtil INSTANCE = new NetworkUtil();
    }

    public static NetworkUtil getInstance() {
        return NetworkUtilHolder.INSTANCE;
    }

    public IPassWord getIPassWord() {
        if (mIPassWord == null) {
            // Only the first getter that finds mRetrofit2 null sets its base URL; if
            // getINetworkRx2 ran earlier, IPassWord is created on that Retrofit and its relative
            // paths resolve against that other base URL.
            if (mRetrofit2 == null) {
                mRetrofit2 = new Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl("http://www.baidu.com/")
                        .addConverterFactory(gsonConverterFactory)
                        .addCallAdapterFactory(rxJava3CallAdapterFactory)
                        .build();
            }
            mIPassWord = mRetrofit2.create(IPassWord.class);
        }
        return mIPassWord;
    }

    /**
     * Builds a UTF-8 JSON body with two fixed string fields and the keyword as searchKey; for
     * example, keyword "tv" gives {"appStoreType":"2","boxId":"9","searchKey":"tv"}.
     */
    public static RequestBody getRequestBody(String keyword) {
        JsonObject eventObject = new JsonObject();
        eventObject.addProperty("appStoreType", "2");
        eventObject.addProperty("boxId", "9");
        eventObject.addProperty("searchKey", keyword);
        MediaType JSONType = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(JSONType, eventObject.toString());
    }

    public INetworkRx2 getINetworkRx2() {
        if (sINetworkRx2 == null) {
            // Built here only if neither getIPassWord nor getIAppitem ran first; otherwise this
            // service reuses their Retrofit and its base URL.
            if (mRetrofit2 == null) {
                mRetrofit2 = new Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl("https://api.market.example/app/box/appList/")
                        .addConverterFactory(gsonConverterFactory)
                        .addCallAdapterFactory(rxJava3CallAdapterFactory)
                        .build();
            }
            sINetworkRx2 = mRetrofit2.create(INetworkRx2.class);
        }
        return sINetworkRx2;
    }

    public INetworkRxJava3 getINetworkRxJava3() {
        if (sINetworkRxJava3 == null) {
            if (mRetrofit3 == null) {
                // The base URL is read from the string resource on the first call, so
                // MyApplication's context must already be available, and changing the resource
                // later has no effect once mRetrofit3 exists.
                mRetrofit3 = new Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl(MyApplication.getContext().getString(R.string.market_base_url))
                        .addConverterFactory(gsonConverterFactory)
                        .addCallAdapterFactory(rxJava3CallAdapterFactory)
                        .build();
            }
            sINetworkRxJava3 = mRetrofit3.create(INetworkRxJava3.class);
        }
        return sINetworkRxJava3;
    }

    public IAppitem getIAppitem() {
        if (mIAppitem == null) {
            // Same shared-Retrofit rule as getIPassWord: the base URL is whatever the first getter
            // to build mRetrofit2 passed.
            if (mRetrofit2 == null) {
                mRetrofit2 = new Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl("http://www.baidu.com/")
                        .addConverterFactory(gsonConverterFactory)
                        .addCallAdapterFactory(rxJava3CallAdapterFactory)
                        .build();
            }
            mIAppitem = mRetrofit2.create(IAppitem.class);
        }
        return mIAppitem;
    }
}
