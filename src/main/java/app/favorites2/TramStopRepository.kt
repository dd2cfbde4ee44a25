/*
 * Serves tram stops and real-time arrivals to callers of TramProvider. Stop data is parsed once
 * from a bundled raw JSON resource. Real-time data comes from an HTTP JSON endpoint that is built
 * lazily with Retrofit and RxJava 2. realTimeForStop chains findStop and loadStops to collect
 * every stop sharing a description, then fetches one or two of those stops and merges the results.
 * Each public Single does its work on the io scheduler and delivers on the Android main thread.
 */
package app.favorites2

import android.content.Context
import com.alrofen.transit.tram.lib.entities.TramZgzBusStopTimesResponse
import com.alrofen.transit.tram.mvp.domain.entities.TramLineInfo
import com.alrofen.transit.tram.mvp.domain.entities.TramLineTimes
import com.alrofen.transit.tram.mvp.domain.entities.TramStopInfo
import com.alrofen.transit.tram.mvp.domain.entities.TramStopRealTimeData
import com.google.gson.reflect.TypeToken
import contract.TramProvider
import com.google.gson.Gson
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import logging.Logger
import tram.mapping.TramStopRealTimeMapper
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.report.retryWithBackoff
import tramres.TramRawResources
import io.reactivex.Observable
import io.reactivex.Single

internal class TramStopRepository(
    val context: Context,
    // The real-time server's base URL comes from a setting (Koin property tramRealTimeBaseUrl).
    private val baseUrl: String = "http://www.zaragoza.es/sede/servicio/urbanismo-infraestructuras/transporte-urbano/parada-tranvia/",
) : TramProvider {

    private val stopsRawResId = TramRawResources.stops
    private val linesRawResId = TramRawResources.lines

    /**
     * Reads and parses the whole stops file on first access only, so later loadStops calls reuse
     * the same list.
     */
    private val stopsData = lazy {
        Gson().fromJson<List<TramStopInfo>>(
            InputStreamReader(context.resources.openRawResource(stopsRawResId)).use { it.readText() },
            object : TypeToken<List<TramStopInfo>>() {}.type
        ) as List<TramStopInfo>
    }

    private val linesData = lazy {
        Gson().fromJson<List<TramLineInfo>>(
            InputStreamReader(context.resources.openRawResource(linesRawResId)),
            object : TypeToken<List<TramLineInfo>>() {}.type
        ) as List<TramLineInfo>
    }

    private val stops get() = stopsData.value

    /**
     * Built on first use of api, so no HTTP client exists until a real-time fetch is made; both
     * timeouts are 10 seconds.
     */
    private val stopsApi = lazy {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE

        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()

        // Retrofit resolves each request path against baseUrl, which must end with a slash or
        // build throws.
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(StopTimesApi::class.java)
    }

    private val api get() = stopsApi.value

    /**
     * Scans the parsed stops for the first one with a matching id; if none matches, firstOrError
     * fails the Single with NoSuchElementException.
     */
    override fun findStop(stopId: String): Single<TramStopInfo> {
        return loadStops().toObservable()
            .flatMap { Observable.fromIterable(it) }
            .filter { it.id == stopId }
            .firstOrError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun loadStops(): Single<List<TramStopInfo>> {
        return Single.fromCallable { stops }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun realTimeForStop(stopId: String): Single<TramStopRealTimeData> {
        return findStop(stopId)
            .flatMap { stop ->
                Logger.log("Tram Stop -> ${stop.description} ${stop.id}")
                // Stops sharing the description are queried together
                loadStops().flatMap {
                    Observable.fromIterable(it)
                        .filter { it.description == stop.description }
                        .toList()
                }
            }
            .flatMap {
                // Exactly two stops with the same description are fetched together and merged. Any
                // other count, such as one or three, fetches only the first stop in file order.
                // The list is never empty, because the found stop matches its own description.
                if (it.size == 2) {
                    fetchPairRealTime(it[0].id, it[1].id)
                } else {
                    fetchRealTime(it[0].id)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * zip subscribes to both fetches and emits only after both succeed; if either fails, the
     * merged Single fails.
     */
    private fun fetchPairRealTime(stopId1: String, stopId2: String): Single<TramStopRealTimeData> {
        val source1 = fetchRealTime(stopId1)
        val source2 = fetchRealTime(stopId2)

        return Single.zip(source1, source2) { t1, t2 -> mergeRealTime(t1, t2) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun mergeRealTime(
        t1: TramStopRealTimeData,
        t2: TramStopRealTimeData
    ): TramStopRealTimeData {
        // Concatenates the two stops' line times in argument order without removing duplicates, so
        // two entries plus three give five.
        val tramLineTimes = ArrayList<TramLineTimes>()
        tramLineTimes.addAll(t1.tramLineTimes)
        tramLineTimes.addAll(t2.tramLineTimes)
        return TramStopRealTimeData(tramLineTimes)
    }

    /**
     * Retries the HTTP call through retryWithBackoff with argument 3 before mapping the response
     * into domain data; an error left after retrying reaches the subscriber.
     */
    private fun fetchRealTime(stopId: String): Single<TramStopRealTimeData> {
        return api.fetchStopTimes(stopId)
            .retryWhen { it.retryWithBackoff(3) }
            .map(TramStopRealTimeMapper::mapFrom)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    interface StopTimesApi {

        /**
         * The request path becomes the stop id followed by .json, relative to baseUrl.
         */
        @GET("{stopId}.json")
        fun fetchStopTimes(@Path("stopId") stopId: String): Single<TramZgzBusStopTimesResponse>
    }
}
