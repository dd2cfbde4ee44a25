package app.favorites2

import android.content.Context
import com.alrofen.transit.tram.lib.entities.TramZgzBusStopTimesResponse
import com.alrofen.transit.tram.mvp.domain.entities.TramLineInfo
import com.alrofen.transit.tram.mvp.domain.entities.TramLineTimes
import com.alrofen.transit.tram.mvp.domain.entities.TramStopInfo
import com.alrofen.transit.tram.mvp.domain.entities.TramStopRealTimeData
import com.google.gson.reflect.TypeToken
import contract.TramProvider
import id.f_2
import id.s_2
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import log.Logger
import tram.mapping.TramStopRealTimeMapper
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import reactive.retryWithBackoff
import tramres.TramRawResources
import yb.q_2
import yb.w_2

/**
 * Stops and lines come from bundled raw resources; only real-time arrivals go over the network.
 */
internal class TramStopRepository(val context: Context) : TramProvider {

    private val stopsRawResId = TramRawResources.stops
    private val linesRawResId = TramRawResources.lines

    /**
     * Parsed once on first use and kept for the life of this repository; the TypeToken keeps the
     * List element type at runtime.
     */
    private val stopsData = lazy {
        Na.e_2().j(
            InputStreamReader(context.resources.openRawResource(stopsRawResId)),
            object : TypeToken<List<TramStopInfo>>() {}.type
        ) as List<TramStopInfo>
    }

    private val linesData = lazy {
        Na.e_2().j(
            InputStreamReader(context.resources.openRawResource(linesRawResId)),
            object : TypeToken<List<TramLineInfo>>() {}.type
        ) as List<TramLineInfo>
    }

    private val stops get() = stopsData.value

    private val stopsApi = lazy {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE

        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()

        // Stop paths are resolved relative to this base, so it must keep its trailing slash.
        fd.E_2.b_2()
            .g(okHttpClient)
            .c("http://www.zaragoza.es/sede/servicio/urbanismo-infraestructuras/transporte-urbano/parada-tranvia/")
            .b(hd.a_2.f(Na.e_2()))
            .a(gd.h_2.d())
            .e().b(StopTimesApi::class.java)
    }

    private val api get() = stopsApi.value

    override fun findStop(stopId: String): w_2<TramStopInfo> {
        return loadStops().C()
            .p { q_2.v(it) }
            .n { it.id == stopId }
            .o()
            .A(Yb.a_2.b())
            .t(Ab.a_2.a())
    }

    override fun loadStops(): w_2<List<TramStopInfo>> {
        return w_2.q { stops }
            .A(Yb.a_2.b())
            .t(Ab.a_2.a())
    }

    override fun realTimeForStop(stopId: String): w_2<TramStopRealTimeData> {
        return findStop(stopId)
            .o { stop ->
                Logger.log("Tram Stop -> ${stop.description} ${stop.id}")
                // Stops sharing the description are queried together
                loadStops().o {
                    q_2.v(it)
                        .n { it.description == stop.description }
                        .N()
                }
            }
            .o {
                // The found stop is always in this list, so it has at least one entry; with more
                // than two, only the first is queried.
                if (it.size == 2) {
                    fetchPairRealTime(it[0].id, it[1].id)
                } else {
                    fetchRealTime(it[0].id)
                }
            }
            .A(Yb.a_2.b())
            .t(Ab.a_2.a())
    }

    private fun fetchPairRealTime(stopId1: String, stopId2: String): w_2<TramStopRealTimeData> {
        val source1 = fetchRealTime(stopId1)
        val source2 = fetchRealTime(stopId2)

        // Both requests must succeed to give one result; the first stop's lines come before the
        // second's.
        return w_2.F(source1, source2) { t1, t2 -> mergeRealTime(t1, t2) }
            .A(Yb.a_2.b())
            .t(Ab.a_2.a())
    }

    private fun mergeRealTime(
        t1: TramStopRealTimeData,
        t2: TramStopRealTimeData
    ): TramStopRealTimeData {
        val tramLineTimes = ArrayList<TramLineTimes>()
        tramLineTimes.addAll(t1.tramLineTimes)
        tramLineTimes.addAll(t2.tramLineTimes)
        return TramStopRealTimeData(tramLineTimes)
    }

    private fun fetchRealTime(stopId: String): w_2<TramStopRealTimeData> {
        // Each request passes through retryWithBackoff(3) before the response is mapped.
        return api.fetchStopTimes(stopId)
            .w { it.retryWithBackoff(3) }
            .s(TramStopRealTimeMapper::mapFrom)
            .A(Yb.a_2.b())
            .t(Ab.a_2.a())
    }

    interface StopTimesApi {

        /**
         * For stop "42" this requests "42.json" under the base URL.
         */
        @f_2("{stopId}.json")
        fun fetchStopTimes(@s_2("stopId") stopId: String): w_2<TramZgzBusStopTimesResponse>
    }
}
