/*
 * Forces cache-only answers when the network is unavailable; with a connection the request goes
 * out unchanged.
 */
package com.valvaren.leader.http.interceptor

import android.content.Context
import com.valvaren.leader.app.App
import com.valvaren.leader.utils.NetWorkUtil
import okhttp3.Interceptor
import okhttp3.Response

 class CacheInterceptor: Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        var cacheRequest=chain.request();
        // Offline: allow serving stale cached responses
        if (!NetWorkUtil.isNetworkAvailable(App.getInstance() as Context)){
            // max-stale is in seconds, so 2419200 accepts cached entries up to 28 days past
            // expiry; only-if-cached forbids any network call.
            cacheRequest=cacheRequest.newBuilder()
                    .header("Cache-Control","public, only-if-cached, max-stale=" + 2419200)
                    .build();
        }

        return chain.proceed(cacheRequest);
    }

}
