/*
 * Fetches weather data for one fixed coordinate from an HTTP endpoint, and picks measurement units
 * from the device locale. getWeather passes the stored lat and lng to getWeatherData. That method
 * first gets an ID token, then sends a GET request with the token as a bearer header. The request
 * runs on the IO dispatcher through a lazily built OkHttp client with a disk cache, and the JSON
 * body is decoded into WeatherData. A token error, an HTTP error, an I/O or parse exception, or a
 * missing body each come back as an Err carrying a message string.
 */
package app.weather

import android.content.Context
import androidx.core.os.ConfigurationCompat
import app.report.isNetworkAvailable
import app.transit.data.Authenticator
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.Units
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.decodeFromStream
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import result.Err
import result.Ok
import result.Result2
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class WeatherRepository(
    private val context: Context,
    private val authenticator: Authenticator,
    private val appId: String,
    private val lat: String,
    private val lng: String,
    private val baseUrl: String,
) : weather.WeatherRepository {

    /**
     * Only the first configured locale's country is used. US and CA get their own units, and UK
     * and GB both map to Units.UK. Any other country, or no locale at all, falls back to SI; for
     * example, de_DE gives Units.SI.
     */
    override fun getUnits() =
        ConfigurationCompat.getLocales(context.resources.configuration)
            .get(0)
            .also {
                Logger.log("Weather, current locale ${it?.country}")
            }
            ?.country
            ?.let { currentCountry ->
                when (currentCountry) {
                    "US" -> Units.US
                    "CA" -> Units.CA
                    "UK" -> Units.UK
                    "GB" -> Units.UK
                    else -> Units.SI
                }
            } ?: Units.SI

    override suspend fun getWeather(): Result2<WeatherData, String> = getWeatherData(lat, lng)

    suspend fun getWeatherData(lat: String, lng: String) =
        withContext(Dispatchers.IO) {
            // An Err from the token fetch is returned as-is, so no request is sent without a
            // token.
            val token = when (val ad = authenticator.fetchIdToken()) {
                is Ok -> ad.value
                is Err -> return@withContext ad
            }

            try {
                val request = buildRequest(lat, lng, token)
                // execute blocks, which is acceptable on Dispatchers.IO, and use closes the
                // response on every path, including when decoding throws.
                getLazyClient().newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val byteStream = response.body?.byteStream()
                        if (byteStream == null) {
                            Err("Body is null or empty")
                        } else {
                            val data = kotlinx.serialization.json.Json.decodeFromStream<WeatherData>(byteStream)
                            Ok(data)
                        }
                    } else {
                        val message = "Api Error code: ${response.code}"
                        Logger.logError(message)
                        Err(message)
                    }
                }
            } catch (e: IOException) {
                val message = "getWeatherData error: ${e.localizedMessage}"
                Logger.logException(message, e)
                Err(message)
            } catch (e: SerializationException) {
                val message = "getWeatherData error: ${e.localizedMessage}"
                Logger.logException(message, e)
                Err(message)
            }
        }

    private fun buildRequest(lat: String, lng: String, token: String): Request {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration).get(0)!!
        val lang = locale.language
        // Commas in the coordinates become dots, so "52,52" is sent as "52.52". The endpoint name
        // is appended directly, so baseUrl must end with a slash.
        return Request.Builder().url(
            "$baseUrl$endpointName" +
                "?lat=${lat.replace(",", ".")}" +
                "&lng=${lng.replace(",", ".")}" +
                "&appId=$appId" +
                "&lang=$lang",
        )
            .addHeader("Authorization", "Bearer $token")
            .get()
            .build()
    }

    private fun getLazyClient() = clientLazy.value
    /**
     * Built on first use and reused for every later call, with a 1 MB cache stored under
     * weatherCache in the app cache directory.
     */
    private val clientLazy = lazy {
        OkHttpClient.Builder()
            .cache(
                Cache(
                    directory = File(context.cacheDir, "weatherCache"),
                    maxSize = 1024 * 1024L, // 1 MB
                ),
            )
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .addInterceptor { chain ->
                val originalRequest = chain.request()
                // When offline, serve cached responses up to 15 minutes stale
                val request = if (!context.isNetworkAvailable()) {
                    Logger.logWithTag("OkHttp", "Weather, No network available")
                    // onlyIfCached with maxStale lets OkHttp answer from a cached entry up to 900
                    // seconds past expiry. If no entry is usable, OkHttp returns a 504 response
                    // without touching the network, and getWeatherData reports it as an Api Error.
                    val cacheControl = CacheControl.Builder()
                        .onlyIfCached()
                        .maxStale(15 * 60, TimeUnit.SECONDS)
                        .build()
                    originalRequest.newBuilder().cacheControl(cacheControl).build()
                } else {
                    originalRequest
                }
                chain.proceed(request)
            }
            .build()
    }

    private val endpointName = "weather"

    companion object
}
