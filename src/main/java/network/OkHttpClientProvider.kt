package network

import okhttp3.OkHttpClient

/**
 * The HTTP client and base URL of a static-data server. The base URL comes from a setting (a Koin
 * property), so runs and tests can point it at this machine.
 */
class OkHttpClientProvider(
    val okHttpClient: OkHttpClient,
    private val baseUrl: String,
) {
    fun getBaseUrl(): String = baseUrl.trimEnd('/')
}
