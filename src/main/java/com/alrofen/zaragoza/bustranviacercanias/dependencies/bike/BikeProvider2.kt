/*
 * Loads bike-share stations over HTTP and turns them into station infos or station statuses for
 * BikeStationRepository. Both public methods go through fetchStations, which reads the JSON
 * station list page by page on the IO dispatcher and gathers every item. Each method then maps the
 * items with its own mapper, and an error from the fetch is passed on unchanged. Every call of
 * either method reads the whole list again, and the server address is looked up anew for each
 * page.
 */
package com.alrofen.zaragoza.bustranviacercanias.dependencies.bike

import android.content.Context
import app.welrinia.BikeStationRepository
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationInfo
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationStatus
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.entities.BikeStationStatusResponse
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.entities.ResultItem
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.mappers.BikeInfoMapper
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.mappers.BikeStatusMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import logging.Logger
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.mp.KoinPlatform
import result.Err
import result.Ok
import result.Result2

/**
 * Bike-share stations from the city's station service: one paged list of stations, each with its
 * position, name, state and the bikes and docks free. The server is read from the Koin property
 * [BIKE_BASE_URL_PROPERTY], so runs and tests can point it at this machine.
 */
class BikeProvider2(private val context: Context, private val isDebug: Boolean) : BikeStationRepository {

    private val client = OkHttpClient()
    /**
     * Fields not declared in the response types are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Read on every access, so a property set after construction is still picked up; without Koin
     * or without the property, the default server is used.
     */
    private val baseUrl: String
        get() = KoinPlatform.getKoinOrNull()?.getProperty(BIKE_BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL

    /**
     * Items without a geometry are dropped, since BikeInfoMapper needs coordinates.
     */
    override suspend fun getBikeStationInfoListResult(): Result2<List<BikeStationInfo>, String> =
        when (val items = fetchStations()) {
            is Ok -> Ok(items.value.filter { it.geometry != null }.map { BikeInfoMapper.mapFrom(it) })
            is Err -> items
        }

    /**
     * Statuses keep every item, geometry or not, so this list can hold stations that the info list
     * lacks.
     */
    override suspend fun getBikeStationStatusListResult(): Result2<List<BikeStationStatus>, String> =
        when (val items = fetchStations()) {
            is Ok -> Ok(items.value.map { BikeStatusMapper.mapFrom(it) })
            is Err -> items
        }

    /** Reads every page of the station list. */
    private suspend fun fetchStations(): Result2<List<ResultItem>, String> = withContext(Dispatchers.IO) {
        try {
            // The paging offset is the number of items already gathered: start=0 for the first
            // page, then 100 after a first page of 100 items, and so on.
            val items = mutableListOf<ResultItem>()
            do {
                val url = (baseUrl.trimEnd('/') + "/" + STATIONS_PATH).toHttpUrl().newBuilder()
                    .addQueryParameter("start", items.size.toString())
                    .addQueryParameter("rows", PAGE_ROWS.toString())
                    .build()
                if (isDebug) Logger.debug("BikeProvider2 GET $url")
                // A non-success status ends the whole fetch with an Err carrying the code,
                // dropping the pages read so far; use closes the response either way.
                val page = client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) return@withContext Err("HTTP ${response.code}")
                    json.decodeFromString(BikeStationStatusResponse.serializer(), response.body!!.string())
                }
                // A page with no result list counts as empty. The loop stops on an empty page or
                // once the gathered count reaches the server's totalCount; for example, totalCount
                // 230 takes three requests, starting at 0, 100 and 200.
                val result = page.result.orEmpty()
                items.addAll(result)
            } while (result.isNotEmpty() && items.size < page.totalCount)
            Ok(items)
        } catch (e: Exception) {
            // Any exception, whether from the network, the JSON or the URL, becomes an Err with
            // its message, or with its string form when it has no message.
            Logger.error("BikeProvider2 ${e.localizedMessage}", e)
            Err(e.localizedMessage ?: e.toString())
        }
    }

    companion object {
        /** Koin property giving the station server (scheme, host and base path). */
        const val BIKE_BASE_URL_PROPERTY = "bike_base_url"
        const val DEFAULT_BASE_URL = "https://www.zaragoza.es/sede/servicio/urbanismo-infraestructuras"
        const val STATIONS_PATH = "estacion-bicicleta.json"
        private const val PAGE_ROWS = 100
    }
}
