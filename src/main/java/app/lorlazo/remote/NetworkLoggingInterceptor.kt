package app.lorlazo.remote

import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

// Registered as a network interceptor, so it only runs for calls not served from the cache.
class NetworkLoggingInterceptor : Interceptor {
  /**
   * This also fires for conditional cache revalidation, which still reaches the network.
   */
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    Logger.log("OkHttp", "Executing ACTUAL NETWORK call")
    return chain.proceed(request)
  }
}
