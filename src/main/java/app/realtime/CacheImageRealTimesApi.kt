/*
 * Fetches a stop image as raw bytes over HTTP through a disk-cached OkHttp client. fetchStopImage
 * looks up the endpoint path for the type, gets an ID token from the authenticator and builds a
 * bearer-authorized GET. executeRequest then turns the response, or an IOException, into a
 * Result2. The client is built lazily on first use and reused afterwards. Each call waits for a
 * parallel one-second delay, so it never returns sooner than that.
 */
package app.realtime

import android.content.Context
import app.auth.OfflineCacheInterceptor
import logging.Logger
import providers.ConfigurationsProvider
import providers.StopRoutesRealTimesImageProvider
import app.transit.data.Authenticator
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import result.Err
import result.Ok
import result.Result2

class CacheImageRealTimesApi(
    private val context: Context,
    private val baseUrl: String,
    private val authenticator: Authenticator,
    private val configurationsProvider: ConfigurationsProvider
) : StopRoutesRealTimesImageProvider {

    companion object {
        private const val CACHE_SIZE_BYTES = 100 * 1024 * 1024L // 100 MB
    }

    /**
     * Built once, on the first read of okHttpClient. Responses are cached in their own
     * "realTimesImageCache" subdirectory, capped at 100 MB. OfflineCacheInterceptor runs as an
     * application interceptor ahead of the logging one.
     */
    private val clientLazy: Lazy<OkHttpClient> = lazy {
        val loggingInterceptor =
            HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        val networkInterceptor =
            HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        val cacheDir = File(context.cacheDir, "realTimesImageCache")
        OkHttpClient.Builder()
            .cache(Cache(cacheDir, CACHE_SIZE_BYTES))
            .connectTimeout(40, TimeUnit.SECONDS)
            .readTimeout(40, TimeUnit.SECONDS)
            .writeTimeout(40, TimeUnit.SECONDS)
            .addInterceptor(OfflineCacheInterceptor(context))
            .addInterceptor(loggingInterceptor)
            .addNetworkInterceptor(networkInterceptor)
            .build()
    }
    private val okHttpClient: OkHttpClient get() = clientLazy.value

    private fun executeRequest(
        client: OkHttpClient,
        request: Request
    ): Result2<ByteArray, String> {
        return try {
            // use closes the response even if reading the body throws.
            client.newCall(request).execute().use { response: Response ->
                if (!response.isSuccessful) {
                    // Non-2xx responses become an Err carrying the status without reading the
                    // body, for example "Error Code is 404".
                    Err("Error Code is ${response.code}")
                } else {
                    Ok(response.body!!.bytes())
                }
            }
        } catch (e: IOException) {
            Logger.e("executeRequest", e)
            // Falls back to the literal text "null" when the exception has no message.
            Err(e.localizedMessage ?: "null")
        }
    }

    /**
     * Récupère les ByteArray de l'image de l'arrêt.
     *
     * @param id L'ID de l'arrêt pour lequel récupérer les ByteArray.
     * @return Une `Result2` contenant le `ByteArray` en cas de succès,
     * ou un `String` contenant un message d'erreur en cas d'échec.
     */
    override suspend fun fetchStopImage(
        id: UnivAgencyAndId,
        type: UnivAgencyAndType
    ): Result2<ByteArray, String> = withContext(Dispatchers.IO) {
        val endpointName = configurationsProvider.getEndpoint(type).path()
        // Started before the token fetch and the request, so the delay overlaps the network work.
        // A 300 ms response is returned at about 1000 ms, while a 1500 ms one returns right away.
        val deadlineDeferred = async { delay(1_000L) }
        val urlString = "$baseUrl/$endpointName?stopId=${id.agencyAndId}&type=${type.type}"
        val result = when (val token = authenticator.fetchIdToken()) {
            is Ok -> {
                val request = Request.Builder()
                    .url(urlString)
                    .addHeader("Authorization", "Bearer ${token.value}")
                    .get()
                    .build()
                executeRequest(okHttpClient, request)
            }
            is Err -> {
                // A token failure skips the request but still waits out the one-second delay
                // below.
                Err(token.error)
            }
        }
        deadlineDeferred.await() // jamais avant 1000ms
        result
    }
}
