/*
 * A Retrofit GET of any full URL, giving back the raw response body as an Observable.
 */
package xu.two.tv.app.network.api;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface IPassWord {
    @GET
    Observable<ResponseBody> get(@Url String url);
}
