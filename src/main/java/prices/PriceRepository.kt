/*
 * Fetches the day's price summary from a backend. It picks an app id from the package name,
 * obtains an ID token, sends an authenticated GET through a lazily built OkHttp client, and
 * decodes the JSON body into DayPricesSummary. Token, HTTP status, empty body, decoding and I/O
 * failures come back as Err with a text message. An unrecognized package throws instead.
 */
package prices

import android.content.Context

import com.torravel.pricessummarysubmodule.domain.entities.DayPricesSummary

import logging.Logger

import app.transit.data.Authenticator

import app.data.ItemRepository

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

import result.Err
import result.Ok
import result.Result2

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class PriceRepository(
    private val context: Context,
    private val authenticator: Authenticator,
    private val baseUrl: String,
) : ItemRepository {
    /**
     * Built on first use. It gets a 1 MiB disk cache under the app cache directory and 20-second
     * connect, read and write timeouts. Both logging interceptors are set to NONE, so they log
     * nothing.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .cache(Cache(File(context.cacheDir, "pricesCache"), 1024L * 1024L))
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            // Logging
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            .addNetworkInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            .build()
    }

    override suspend fun fetchDaySummary(): Result2<DayPricesSummary, String> {
        // The substring checks run in order and the first match wins, so a package containing the
        // Madrid fragment yields "mad".
        val appId = if (context.packageName.contains("com.example.free.madrid")) {
            "mad"
        } else if (context.packageName.contains("com.example.barcelona.metrobusrodaliesbicing")) {
            "bcn"
        } else if (context.packageName.contains("zaragoza.bustranviacercanias")) {
            "zgz"
        } else {
            // This case throws rather than returning Err, so callers of fetchDaySummary must also
            // handle the exception.
            throw IllegalArgumentException("Not a valid package")
        }
        return fetchSummary(appId)
    }

    /**
     * Runs on the IO dispatcher because the token fetch and execute below may block the calling
     * thread.
     */
    suspend fun fetchSummary(appId: String): Result2<DayPricesSummary, String> = withContext(Dispatchers.IO) {
        when (val tokenResult = authenticator.fetchIdToken()) {
            is Ok -> {
                val jwt = tokenResult.value

                val request: Request = Request.Builder()
                    .url("$baseUrl/dayPricesSummary?appId=$appId")
                    .addHeader("Authorization", "Bearer $jwt")
                    .get()
                    .build()

                // I/O failures while calling, reading or closing the response end up in the catch
                try {
                    // execute is synchronous and returns only after the response headers arrive or
                    // a timeout or I/O error is thrown.
                    val response: Response = lazyClient().newCall(request).execute()

                    val json = Json
                    // use closes the response on every path, including when decoding throws inside
                    // it.
                    response.use {
                        if (it.isSuccessful) {
                            val stream = it.body?.byteStream()
                            if (stream == null) {
                                Err("Body is null or empty")
                            } else {
                                // Decoding errors are not IOException, so they have their own
                                // catch below.
                                val res = json.decodeFromStream(DayPricesSummary.serializer(), stream)
                                Ok(res)
                            }
                        } else {
                            // For example, a 404 status yields and logs "Api Error code: 404".
                            val msg = "Api Error code: ${it.code}"
                            Logger.logError(msg)
                            Err(msg)
                        }
                    }
                } catch (e: SerializationException) {
                    val msg = "Decoding error: " + e.localizedMessage
                    Logger.logException(msg, e)
                    Err(msg)
                } catch (e: IOException) {
                    val msg = "getWeatherData error: " + e.localizedMessage
                    Logger.logException(msg, e)
                    Err(msg)
                }
            }
            is Err -> tokenResult
        }
    }

    /**
     * Reading client here triggers its lazy construction on the first request.
     */
    private fun lazyClient(): OkHttpClient {
        return client
    }

    companion object
}
