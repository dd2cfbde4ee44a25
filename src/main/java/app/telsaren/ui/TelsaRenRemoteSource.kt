/*
 * Fetches real-time arrivals for one stop from timesUrl using a bearer token, and turns the JSON
 * list into per-line arrival seconds. fetchStopTimes runs on the IO dispatcher: it gets the token,
 * starts a two-second minimum delay, runs the request, then waits for that delay before returning.
 * Failures of the token, the HTTP call or the parsing come back as Result.Error instead of being
 * thrown. buildStopData groups the parsed entries by line and destination. parseSecondsUntil
 * converts each time string to seconds, and reads the time provider only for scheduled entries.
 */
package app.telsaren.ui

import android.content.Context
import com.alrofen.transit.telsaren.domain.entities.TelsaRenLineTimes
import com.alrofen.transit.telsaren.domain.entities.TelsaRenStopRealTimeData
import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.alrofen.zaragoza.bustranviacercanias.domain.telsaren.TelsaRenArrivalTimeZgz
import com.google.gson.reflect.TypeToken
import app.transit.data.Authenticator
import app.transit.data.TimeProvider
import repositories.InterBusSupportRepository
import com.google.gson.Gson as JsonParser
import logging.Logger
import result.Err
import result.Ok
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.joda.time.LocalTime
import org.joda.time.format.ISODateTimeFormat

class TelsaRenRemoteSource(
    context: Context,
    val authenticator: Authenticator,
    private val timeProvider: TimeProvider,
    private val timesUrl: String
) : InterBusSupportRepository {


    /**
     * Built on first use, with a 1 MiB response cache in the app cache folder and 30-second
     * timeouts; both logging interceptors are set to NONE, so they log nothing.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cache(Cache(File(context.cacheDir, "telsarenCache"), 1L * 1024 * 1024))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .build()
    }

    override suspend fun fetchStopTimes(stopId: String): Result<TelsaRenStopRealTimeData> =
        withContext(Dispatchers.IO) {
            val url = "$timesUrl?stopId=$stopId"
            // The token is fetched before the delay starts, so the time spent getting it does not
            // count toward the two seconds.
            val tokenResult = authenticator.fetchIdToken()
            // The result is returned no sooner than two seconds after this point
            val minDelay = launch { delay(2000) }
            val result: Result<TelsaRenStopRealTimeData> = when (tokenResult) {
                is Err -> Result.Error(IOException(tokenResult.error))
                is Ok -> try {
                    val request = Request.Builder()
                        .url(url)
                        .addHeader("Authorization", "Bearer ${tokenResult.value}")
                        .get()
                        .build()
                    // use closes the response even when parsing throws; a null body makes the
                    // non-null assertion throw, and the catch below turns that into Result.Error.
                    client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val json = response.body!!.string()
                        // The TypeToken carries the generic List element type, which a plain class
                        // literal would lose to erasure.
                        val list = JsonParser().fromJson<List<TelsaRenArrivalTimeZgz>>(
                            json,
                            object : TypeToken<List<TelsaRenArrivalTimeZgz>>() {}.type
                        )
                        Result.Success(buildStopData(stopId, list))
                    } else {
                        val e = IOException("getTelsaRenStopRealTimeDataResult $stopId failed with code ${response.code}")
                        Logger.e(e.localizedMessage, e)
                        Result.Error(e)
                    }
                    }
                } catch (e: Exception) {
                    Result.Error(e)
                }
            }
            // A request that takes 0.5 s is returned at about 2 s, while one that takes 3 s is
            // returned with no extra wait.
            minDelay.join()
            result
        }

    private fun buildStopData(stopId: String, times: List<TelsaRenArrivalTimeZgz>): TelsaRenStopRealTimeData {
        // The linked map keeps groups in first-seen order, and each list keeps the input order;
        // entries for 21 to A, 21 to B and 21 to A give two groups, the first with two times.
        val groupedByLine = linkedMapOf<Pair<String, String>, MutableList<Long>>()
        times.forEach { arrivalTime ->
            val key = arrivalTime.displayedLineId to arrivalTime.destination
            if (groupedByLine.containsKey(key)) {
                groupedByLine[key]?.add(parseSecondsUntil(arrivalTime.realtime, arrivalTime.timeRepresentation))
            } else {
                groupedByLine[key] = mutableListOf(parseSecondsUntil(arrivalTime.realtime, arrivalTime.timeRepresentation))
            }
        }
        val lineTimesList = groupedByLine.map { (lineAndDest, arrivals) ->
            TelsaRenLineTimes(lineAndDest.first, lineAndDest.second, arrivals.toList(), null)
        }
        return TelsaRenStopRealTimeData(stopId, lineTimesList)
    }

    /**
     * Realtime strings are read as a clock value whose seconds of day are the wait, so 00:05:00
     * gives 300. Scheduled strings give the seconds from now, so 14:10 read at 14:00 gives 600; at
     * or after the scheduled time the result is -1, and so is 00:10 read at 23:50.
     */
    private fun parseSecondsUntil(realtime: Boolean, timeRepresentation: String): Long =
        if (realtime) {
            LocalTime.parse(timeRepresentation, ISODateTimeFormat.localTimeParser()).millisOfDay / 1000L
        } else {
            val scheduledTime = LocalTime.parse(timeRepresentation, ISODateTimeFormat.localTimeParser())
            val currentTime = timeProvider.getNow().toLocalTime()
            if (currentTime.isBefore(scheduledTime)) {
                (scheduledTime.millisOfDay - currentTime.millisOfDay) / 1000L
            } else {
                -1L
            }
        }

    companion object
}
