package xu.two.tv.app.network.api;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

import xu.two.tv.app.entity.ResponseRootBean;

/**
 * The market API: the app list, filtered by the searchKey of the body.
 */
public interface INetworkRxJava3 {
    @POST("app/box/appList")
    Observable<ResponseRootBean> getAppsData(@Body RequestBody body);

    @POST
    Observable<ResponseRootBean> getAppsData2(@Url String url, @Body RequestBody body);
}
