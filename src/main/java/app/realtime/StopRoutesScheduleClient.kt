/*
 * Fetches the scheduled times of a stop's routes from a server and decodes them from JSON into a
 * Result2, holding each result back until at least one second has passed. fetchScheduledTimes runs
 * on the IO dispatcher, gets the path from ConfigurationsProvider and an ID token from
 * Authenticator, and hands a bearer-authorized GET to fetchStopRoutes on a lazily built client. A
 * one-second delay starts before the token fetch and is awaited only after the result is ready.
 */
package app.realtime

import android.content.Context
import app.transit.data.Authenticator
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivStopRoutesScheduledTimes
import providers.ConfigurationsProvider
import providers.ScheduleRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import result.Err
import result.Ok
import result.Result2
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * OkHttp implementation of [ScheduleRepository] for stop-route scheduled times.
 */
class StopRoutesScheduleClient(
    private val context: Context,
    private val baseUrl: String,
    private val authenticator: Authenticator,
    private val configurationsProvider: ConfigurationsProvider,
) : ScheduleRepository {

    companion object {
        /**
         * Byte cap of the on-disk cache kept in cacheDir/scheduledTimesCache.
         */
        private const val DISK_CACHE_SIZE = 12_328_960L
    }

    /**
     * The client is created once on first use. It uses 20-second timeouts and has no Brotli
     * interceptor, unlike the elements-container client.
     */
    private val lazyClient: Lazy<OkHttpClient> = lazy {
        val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        val networkLoggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }

        OkHttpClient.Builder()
            .cache(Cache(File(context.cacheDir, "scheduledTimesCache"), DISK_CACHE_SIZE))
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addNetworkInterceptor(networkLoggingInterceptor)
            .build()
    }

    private fun getClient(): OkHttpClient = lazyClient.value

    /**
     * The whole body is read into a String before decoding, so the full reply is held in memory. A
     * 500 response gives Err("getStopRoutesScheduledTimesResult Error Code is 500"). IOException
     * and SerializationException become Err with their message, or "null" if there is none.
     */
    private fun fetchStopRoutes(client: OkHttpClient, request: Request): Result2<UnivStopRoutesScheduledTimes, String> {
        return try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Err("getStopRoutesScheduledTimesResult Error Code is ${response.code}")
                } else {
                    val reply = response.body!!.string()
                    Ok(Json.decodeFromString<UnivStopRoutesScheduledTimes>(reply))
                }
            }
        } catch (e: IOException) {
            Err(e.localizedMessage ?: "null")
        } catch (e: SerializationException) {
            Err(e.localizedMessage ?: "null")
        }
    }

    override suspend fun fetchScheduledTimes(
        agencyAndId: UnivAgencyAndId,
        type: UnivAgencyAndType
    ): Result2<UnivStopRoutesScheduledTimes, String> = withContext(Dispatchers.IO) {
        val serverConfiguration = configurationsProvider.getConfiguration(type)
        val path = serverConfiguration.stopRoutesScheduledTimesPath()
        // The s parameter comes from agencyAndId.agencyAndId and t from type.type; for example,
        // path p and type 3 give $baseUrl/p?s=…&t=3.
        val url = "$baseUrl/${path}?s=${agencyAndId.agencyAndId}&t=${type.type}"

        // Runs alongside the request so the call takes at least one second.
        val delayJob = async { delay(1_000) }

        // An Err from Authenticator skips the request and is passed on unchanged.
        val reqResult = when (val tokenResult = authenticator.fetchIdToken()) {
            is Ok -> {
                val request = Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer ${tokenResult.value}")
                    .get()
                    .build()
                Ok(request)
            }
            is Err -> Err(tokenResult.error)
        }

        val result = when (reqResult) {
            is Ok -> fetchStopRoutes(getClient(), reqResult.value)
            is Err -> Err(reqResult.error)
        }

        // Every returned result waits here, token failures included. A fetch that finishes in 300
        // ms returns after about 1,000 ms, while one that takes 1,500 ms finds the delay already
        // done and returns at once.
        delayJob.await()
        result
    }
}
