/*
 * Fetches scheduled times for an agency, stop and route type from a remote endpoint, and signs
 * each request with a bearer ID token from the authenticator. All of the work runs on the IO
 * dispatcher: it gets the token, builds the request, makes a blocking OkHttp call through a shared
 * client with a disk cache, then decodes the JSON body. Each failure along the way becomes an Err
 * holding a String message: a token error, a non-2xx status, a missing body or a thrown exception.
 * Callers therefore handle only one Result2 shape.
 */
package app.lorlazo.remote

import repository.UiSettingsWrapper
import android.content.Context
import app.transit.data.Authenticator
import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.v2.UnivStopRoutesScheduledTimes2
import logging.Logger
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import result.Err
import result.Ok
import result.Result2

class ScheduledTimesRepository(
    private val context: Context,
    private val authenticator: Authenticator,
    private val baseUrl: String,
    private val isDebug: Boolean,
) : UiSettingsWrapper {
    /**
     * ignoreUnknownKeys lets the server send fields that UnivStopRoutesScheduledTimes2 does not
     * declare without making decoding fail.
     */
    private val json by lazy { Json { ignoreUnknownKeys = true } }

    companion object

    /**
     * The client is created on the first fetch and then reused, so every call shares one disk
     * cache and one connection pool.
     */
    private val httpClient: OkHttpClient by lazy {
        // This application-level logger sees each logical call once, cache hits included; it logs
        // headers only in debug builds and hides the token value.
        val logging =
            HttpLoggingInterceptor().apply {
                level = if (isDebug) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE
                redactHeader("Authorization")
            }

        // This network-level logger sees only requests that actually leave the cache, including
        // headers that OkHttp itself adds.
        val loggingNetwork =
            HttpLoggingInterceptor().apply {
                level = if (isDebug) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE
                redactHeader("Authorization")
            }

        // OkHttp evicts cached responses once the directory grows past this limit.
        val cacheSize = 2 * 1024 * 1024 // 2 MiB

        OkHttpClient
            .Builder()
            .cache(
                Cache(
                    directory = File(context.cacheDir, "lorlazo_scheduled_times_cache"),
                    maxSize = cacheSize.toLong(),
                ),
            ).connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addNetworkInterceptor { chain ->
                val originalRequest = chain.request()
                // This marker is logged only when a request really goes to the network, which
                // separates real calls from cache hits.
                Logger.log("OkHttp", "Executing ACTUAL NETWORK call")
                chain.proceed(originalRequest)
            }
            .addInterceptor(logging)
            .addNetworkInterceptor(loggingNetwork)
            .build()
    }

    override suspend fun fetchScheduledTimes(
        agency: String,
        stop: String,
        routeType: RouteType
    ): Result2<UnivStopRoutesScheduledTimes2, String> =
        withContext(Dispatchers.IO) {
            // The agency, the stop and the route type's id are sent as the query parameters a, s
            // and t.
            val url =
                "${baseUrl}/scheduledTimes?a=$agency&s=$stop&t=${routeType.id}"

            // If the token fetch fails, its Err is passed through unchanged and no network call is
            // made.
            val requestResult: Result2<Request, String> =
                when (val tokenResult = authenticator.fetchIdToken()) {
                    is Ok ->
                        Ok(
                            Request
                                .Builder()
                                .url(url)
                                .addHeader("Authorization", "Bearer ${tokenResult.value}")
                                .get()
                                .build(),
                        )
                    is Err -> tokenResult
                }

            when (requestResult) {
                is Ok -> {
                    // The outer result catches thrown exceptions such as I/O errors, timeouts, a
                    // null body or a decoding error; the inner result holds the HTTP-level
                    // outcome.
                    val callResult: Result2<Result2<UnivStopRoutesScheduledTimes2, String>, Throwable> =
                        try {
                            Ok(
                                httpClient.newCall(requestResult.value).execute().use { response ->
                                    if (!response.isSuccessful) {
                                        // A 404, for example, gives Err("Unexpected code 404")
                                        // without reading the body; use closes the response on
                                        // every path.
                                        return@use Err("Unexpected code ${response.code}")
                                    }
                                    // A null body makes requireNotNull throw
                                    // IllegalArgumentException, which the catch below turns into
                                    // an Err.
                                    val bodyString = requireNotNull(response.body?.string())
                                    Ok(json.decodeFromString<UnivStopRoutesScheduledTimes2>(bodyString))
                                },
                            )
                        } catch (throwable: Throwable) {
                            Err(throwable)
                        }
                    // Flattens the two layers: an exception's message becomes the error string, or
                    // "Unknown error" when it has no message.
                    when (callResult) {
                        is Ok -> callResult.value
                        is Err -> Err(callResult.error.message ?: "Unknown error")
                    }
                }
                is Err -> requestResult
            }
        }
}
