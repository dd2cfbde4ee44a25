/*
 * Fetches a region's gas stations and a station's price history from a remote HTTP service and
 * returns parsed entities or error strings in Result2. Each fetch switches to the IO dispatcher,
 * gets an ID token from the authenticator, builds a GET request with a bearer header and the appId
 * query parameter, runs it through a lazily built OkHttp client with a disk cache, and decodes the
 * body with a lenient Json. When the device reports no network, the client rewrites each request
 * to be answered only from cache, accepting entries up to an hour stale. A token failure is passed
 * straight through, while HTTP error codes and I/O or serialization failures become logged error
 * messages.
 */
package app.gas

import android.content.Context
import app.report.isNetworkAvailable
import app.transit.data.Authenticator
import com.torravel.gasentities.domain.entities.PricesHistoricResponse
import com.torravel.gasentities.domain.entities.RegionGasStationsResponse
import gas.api.GasStationsApi
import logging.Logger
import java.io.File
import java.io.IOException
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import result.Err
import result.Ok
import result.Result2

class GasRemoteRepository(
    private val context: Context,
    private val authenticator: Authenticator,
    private val appId: String,
    private val baseUrl: String,
) : GasStationsApi {

    companion object

    /**
     * Built on the first fetch, so the cache directory is only touched then; both logging
     * interceptors are set to Level.NONE and log nothing.
     */
    private val httpClient: OkHttpClient by lazy {
        // 5 * 1024 * 1024 = 5,242,880 bytes, the cache's upper size limit.
        val cacheSize = 5 * 1024 * 1024
        val cache = Cache(File(context.cacheDir, "gasCache"), cacheSize.toLong())
        val timeout: Long = 60
        OkHttpClient.Builder()
            .cache(cache)
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .addInterceptor(object : Interceptor {
                // When offline, serve cached responses up to an hour stale
                override fun intercept(chain: Interceptor.Chain): Response {
                    // A var because the offline branch replaces it with a cache-only copy.
                    var request = chain.request()
                    // With onlyIfCached, OkHttp answers with a 504 instead of going to the network
                    // when no usable cached entry exists, which the fetch methods then report as
                    // "Api Error code: 504".
                    val response = if (!context.isNetworkAvailable()) {
                        Logger.debug("OkHttp", "Gas, No network available")
                        val newCacheControl = CacheControl.Builder()
                            .onlyIfCached()
                            .maxStale(60 * 60, TimeUnit.SECONDS)
                            .build()
                        request = request.newBuilder().cacheControl(newCacheControl).build()
                        chain.proceed(request)
                    } else {
                        chain.proceed(request)
                    }
                    return response
                }
            })
            .build()
    }

    /**
     * ignoreUnknownKeys lets the server send extra fields, and explicitNulls = false lets missing
     * keys for nullable properties decode as null.
     */
    private val json: Json by lazy {
        Json {
            ignoreUnknownKeys = true
            explicitNulls = false
        }
    }

    /**
     * Returns Ok with the station's price history for the given date, or Err with a message from
     * the token fetch, the HTTP status or a caught exception.
     */
    override suspend fun fetchPriceHistory(
        stationId: String,
        date: LocalDate,
    ): Result2<PricesHistoricResponse, String> {
        // execute() blocks the calling thread, so the whole fetch, including the token request,
        // runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            when (val fetchTokenResult = authenticator.fetchIdToken()) {
                is Ok -> {
                    val idToken: String = fetchTokenResult.value
                    // The try covers both the network call and the decoding; use closes the
                    // response whether decoding succeeds or throws.
                    try {
                        httpClient.newCall(
                            buildHistoricRequest(
                                stationId = stationId,
                                date = date,
                                token = idToken
                            )
                        ).execute().use { response ->
                            if (response.isSuccessful) {
                                val bodyInputStream = response.body?.byteStream()
                                if (bodyInputStream != null) {
                                    // Decoding reads directly from the stream inside use, before
                                    // the response is closed; malformed JSON throws
                                    // SerializationException, which is caught below.
                                    val responseData = json.decodeFromStream<PricesHistoricResponse>(bodyInputStream)
                                    Ok(responseData)
                                } else {
                                    Err("Body is null or empty")
                                }
                            } else {
                                // Any non-2xx status becomes an error, e.g. a 404 yields "Api
                                // Error code: 404".
                                val errorMsg = "Api Error code: ${response.code}"
                                Logger.warn(errorMsg)
                                Err(errorMsg)
                            }
                        }
                    } catch (ex: IOException) {
                        val errorMsg = "getGasStationsData error: ${ex.localizedMessage}"
                        Logger.error(errorMsg, ex)
                        Err(errorMsg)
                    } catch (ex: SerializationException) {
                        val errorMsg = "getGasStationsData error: ${ex.localizedMessage}"
                        Logger.error(errorMsg, ex)
                        Err(errorMsg)
                    }
                }

                is Err -> {
                    // The authenticator's Err instance is returned as is, cast to this method's
                    // result type; only its error string is carried.
                    @Suppress("UNCHECKED_CAST")
                    fetchTokenResult as Result2<PricesHistoricResponse, String>
                }
            }
        }
    }

    /**
     * Same flow as fetchPriceHistory, but requests all stations of one region and decodes
     * RegionGasStationsResponse.
     */
    override suspend fun fetchRegionStations(regionId: String): Result2<RegionGasStationsResponse, String> {
        return withContext(Dispatchers.IO) {
            when (val fetchTokenResult = authenticator.fetchIdToken()) {
                is Ok -> {
                    val idToken: String = fetchTokenResult.value
                    try {
                        httpClient.newCall(
                            buildRegionRequest(
                                regionId = regionId,
                                token = idToken
                            )
                        ).execute().use { response ->
                            if (response.isSuccessful) {
                                val bodyInputStream = response.body?.byteStream()
                                if (bodyInputStream != null) {
                                    val responseData = json.decodeFromStream<RegionGasStationsResponse>(bodyInputStream)
                                    Ok(responseData)
                                } else {
                                    Err("Body is null or empty")
                                }
                            } else {
                                val errorMsg = "Api Error code: ${response.code}"
                                Logger.warn(errorMsg)
                                Err(errorMsg)
                            }
                        }
                    } catch (ex: IOException) {
                        val errorMsg = "getGasStationsData error: ${ex.localizedMessage}"
                        Logger.error(errorMsg, ex)
                        Err(errorMsg)
                    } catch (ex: SerializationException) {
                        val errorMsg = "getGasStationsData error: ${ex.localizedMessage}"
                        Logger.error(errorMsg, ex)
                        Err(errorMsg)
                    }
                }
                is Err -> {
                    @Suppress("UNCHECKED_CAST")
                    fetchTokenResult as Result2<RegionGasStationsResponse, String>
                }
            }
        }
    }

    /**
     * Produces a GET request to "$baseUrl/regionGasStations?regionId=…&appId=…", with the ID token
     * as a bearer Authorization header; the parameters are appended into the string as given.
     */
    private fun buildRegionRequest(regionId: String, token: String): Request {
        return Request.Builder()
            .url(
                "$baseUrl/regionGasStations" +
                        "?regionId=${regionId}" +
                        "&appId=$appId"
            )
            .addHeader("Authorization", "Bearer $token")
            .get()
            .build()
    }

    /**
     * The date is written through LocalDate's toString, which yields ISO yyyy-MM-dd form, matching
     * the isoLocalDate parameter name.
     */
    private fun buildHistoricRequest(stationId: String, date: LocalDate, token: String): Request {
        return Request.Builder()
            .url(
                "$baseUrl/pricesHistoric" +
                        "?isoLocalDate=${date}" +
                        "&stationId=${stationId}" +
                        "&appId=$appId"
            )
            .addHeader("Authorization", "Bearer $token")
            .get()
            .build()
    }

}
