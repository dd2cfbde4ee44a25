package app.realtime

import android.content.Context
import app.auth.OfflineCacheInterceptor
import logging.Logger
import providers.ConfigurationsProvider
import providers.StopRoutesRealTimesProvider
import app.transit.data.Authenticator
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivStopRoutesRealTimes2
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import result.Err
import result.Ok
import result.Result2

/**
 * Classe responsable de la récupération des informations sur les horaires en temps réel
 * depuis une API externe, en utilisant un client caché.
 *
 * @property context Le contexte de l'application, utilisé pour accéder au cache.
 * @property baseUrl L'URL de base de l'API pour récupérer les informations sur les horaires.
 */
class StopRealTimesApi(
    private val context: Context,
    private val baseUrl: String,
    private val authenticator: Authenticator,
    private val configurationsProvider: ConfigurationsProvider
) : StopRoutesRealTimesProvider {

    companion object {
        private const val CACHE_SIZE_BYTES = 100 * 1024 * 1024L // 100 MB
    }
    /**
     * Created once on first use; the network interceptor sees only requests that go to the
     * network, not cache hits.
     */
    private val clientLazy: Lazy<OkHttpClient> = lazy {
       val loggingInterceptor =
            HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        val networkInterceptor =
            HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        // Kept apart from realTimesImageCache so the two OkHttp caches never share a directory.
        val cacheDir = File(context.cacheDir, "realTimesCache")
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
    ): Result2<UnivStopRoutesRealTimes2, String> {
        return try {
            client.newCall(request).execute().use { response: Response ->
                if (!response.isSuccessful) {
                    // Non-2xx statuses give text such as "Error Code is 503" without reading the
                    // body.
                    Err("Error Code is ${response.code}")
                } else {
                    val body = response.body!!.string()
                    // The default Json rejects unknown keys, so a server field absent from
                    // UnivStopRoutesRealTimes2 fails the decode here.
                    Ok(Json.decodeFromString(UnivStopRoutesRealTimes2.serializer(), body))
                }
            }
        } catch (e: IOException) {
            Logger.e("executeRequest", e)
            Err(e.localizedMessage ?: "null")
        }  catch (e: SerializationException) {
            Logger.e("executeRequest", e)
            Err(e.localizedMessage ?: "null")
        }
    }

    /**
     * Récupère les informations sur les indications en temps réel.
     *
     * @param id L'ID de l'arrêt pour lequel récupérer les informations.
     * @return Une `Result2` contenant l'objet `UnivStopRoutesRealTimes2` en cas de succès,
     * ou un `String` contenant un message d'erreur en cas d'échec.
     */
    override suspend fun fetchStopRealTimes(
        id: UnivAgencyAndId,
        type: UnivAgencyAndType
    ): Result2<UnivStopRoutesRealTimes2, String> = withContext(Dispatchers.IO) {
        val endpointName = configurationsProvider.getEndpoint(type).path()
        // Runs alongside the token fetch and request, so the call lasts max(1 s, request time)
        // rather than their sum; the endpoint lookup above is not counted.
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
                Err(token.error)
            }
        }
        // Awaited on every branch, including token and decoding errors, so no result comes back in
        // under 1 s.
        deadlineDeferred.await() // jamais avant 1000ms
        result
    }
}
