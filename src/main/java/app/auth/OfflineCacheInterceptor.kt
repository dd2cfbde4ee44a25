package app.auth

import android.content.Context
import app.report.isNetworkAvailable
import logging.Logger
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that forces cached responses when no network is available,
 * so data previously provided by web services stays accessible offline.
 *
 */
class OfflineCacheInterceptor(
    private val context: Context,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val response =
            if (!context.isNetworkAvailable()) {
                Logger.log(
                    "OkHttp",
                    "No network available",
                )
                // FORCE_CACHE answers only from the OkHttp cache. With no cached entry, OkHttp
                // returns a 504 response instead of using the network.
                val offlineRequest =
                    request
                        .newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build()

                chain.proceed(offlineRequest)
            } else {
                // Normal request execution
                chain.proceed(request)
            }
        return response
    }
}
