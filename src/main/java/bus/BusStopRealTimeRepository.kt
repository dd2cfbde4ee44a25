/*
 * Fetches real-time arrivals for one bus stop over HTTP and turns the JSON response into
 * BusStopRealTimeData. getRealTimeData passes the stop's humanId to fetchStopRealTime. That method
 * calls the lazily built Retrofit service and retries failures. It then maps each destination into
 * a BusLineTimes, with its LineInfo from BusStaticDataProvider and up to two arrival times, and
 * sorts the lines by next arrival. The work runs on the io scheduler, and results are delivered on
 * the Android main thread.
 */
package bus

import logging.Logger
import app.report.retryWithBackoff
import app.transit.data.BusStaticDataProvider
import busdata.BusDataRepository
import com.alrofen.transit.bus.mvp.domain.entities.BusLineTimes
import com.alrofen.transit.bus.mvp.domain.entities.BusStopRealTimeData
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.zaragoza.bustranviacercanias.domain.bus.TuzsaBusStopTimesResponse
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class BusStopRealTimeRepository(
    val busStaticDataProvider: BusStaticDataProvider,
    private val baseUrl: String
): BusDataRepository {
    /**
     * Built on first access, so baseUrl is read only once; the client caps both connect and read
     * time at 10 seconds.
     */
    private val apiService: BusStopTimesApi by lazy {
        val logging = HttpLoggingInterceptor().apply {
            // Level NONE makes the interceptor pass traffic through without logging anything.
            level = HttpLoggingInterceptor.Level.NONE
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()

        Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(BusStopTimesApi::class.java)
    }

    companion object {}


    override fun getRealTimeData(stopInfo:StopInfo): Single<BusStopRealTimeData> {
        return fetchStopRealTime(stopInfo.humanId)
    }


    fun fetchStopRealTime(stopId: String): Single<BusStopRealTimeData> {
        // Stop "123" requests tuzsa-123.json relative to baseUrl; errors are handed to
        // retryWithBackoff with 3.
        return apiService.getStopTimes("tuzsa-$stopId")
            .retryWhen { errors -> errors.retryWithBackoff(3) }
            .map { response ->
                val lines = mutableListOf<BusLineTimes>()

                // A null destinos list yields data with no lines rather than an error. Line codes
                // CI1 and CI2 are respelled Ci1 and Ci2, but only for the static lookup.
                response.destinos?.forEach { destino ->
                    val humanId = if (destino.linea == "CI1") "Ci1" else if(destino.linea == "CI2") "Ci2" else destino.linea

                    // Any exception from the lookup is logged and replaced by a placeholder
                    // LineInfo carrying the raw line code and "-" elsewhere, so one unknown line
                    // does not fail the whole response.
                    val lineInfo = try {
                        busStaticDataProvider.findLineByHumanId(humanId)
                    } catch (e:Exception) {
                        Logger.error("getLineInfoByHumanId $humanId",e)
                        LineInfo(
                            "-",
                            "-",
                            emptyList(),
                            emptyList(),
                            destino.linea,
                            destino.linea,
                            "-"
                        )
                    }
                    // Keeps the server spelling, so CI1 stays CI1 here even though the lookup used
                    // Ci1.
                    val lineId = destino.linea


                    // Holds zero to two times: primero first, then segundo, each skipped when
                    // null. A missing primero therefore moves segundo to index 0.
                    val busTimesList = mutableListOf<Long>()
                    destino.primero?.let { busTimesList.add(parseMinutesToSeconds(it)) }
                    destino.segundo?.let { busTimesList.add(parseMinutesToSeconds(it)) }
                    lines.add(
                        BusLineTimes(
                            lineId = lineId,
                            destination = destino.destino,
                            busTimeSecondsList = busTimesList.toList(),
                            lineInfo = lineInfo
                        )
                    )
                }

                // Keyed by the stopId passed in, not by anything in the response.
                BusStopRealTimeData(
                    stopId,
                    sortByNextArrival(lines)
                )
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * Lines sort by first arrival in seconds, so -1 (unknown) comes before 0 (at stop); a line
     * without times goes last.
     */
    private fun sortByNextArrival(lines: List<BusLineTimes>): List<BusLineTimes> {
        // sortedBy is stable, so lines with equal first times keep the server's order.
        return lines.sortedBy {
            it.busTimeSecondsList.firstOrNull() ?: Long.MAX_VALUE
        }
    }

    /**
     * "parada" is checked first, so any text containing it yields 0. "5 minutos." loses "
     * minutos." to leave 5, which is returned as 300. A non-numeric remainder, or any other
     * format, is logged and returns -1.
     */
    private fun parseMinutesToSeconds(timeString: String): Long {
        if (timeString.contains("parada")) {
            return 0
        }

        return if (timeString.contains("minutos.")) {
            val minutesStr = timeString.replace(" minutos.", "").trim()
            try {
                val minutes = minutesStr.toLong()
                minutes * 60
            } catch (e: Exception) {
                Logger.error("TimeString parsing error -> $timeString",e)
                -1
            }
        } else {
            Logger.warn("TimeString parsing error -> $timeString")
            -1 // Valor centinela si el formato es desconocido
        }
    }

    /**
     * The stopId path value already carries the tuzsa- prefix added by fetchStopRealTime.
     */
    interface BusStopTimesApi {
        @GET("{stopId}.json")
        fun getStopTimes(
            @Path("stopId") stopId: String
        ): Single<TuzsaBusStopTimesResponse>
    }
}
