/*
 * Downloads the stop and line catalogs from the URLs a subclass supplies, parses each JSON body
 * with Gson into a dated list, sorts it by humanId and keeps it in memory so later calls skip the
 * network. getUiStops builds on getStops and loadLines, and loadLines, getLine and getUiStop all
 * go through getLines first, because the line map they read is only filled once getLines succeeds.
 * Each suspend method runs on Dispatchers.IO and reports failures as Result.Error instead of
 * throwing. Caches are written only on success, so a failed download is tried again on the next
 * call.
 */
package app.transit.data

import com.google.gson.Gson
import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.alrofen.transit.shared.mvp.domain.entities.core.DatedList
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo2
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import network.OkHttpClientProvider
import okhttp3.Request
import java.io.IOException

abstract class StaticDataRepository(
    private val staticDataOkHttpClientProvider: OkHttpClientProvider,
) : TransitDataProvider {

    /**
     * These lateinit caches stay unset until a download succeeds; the isInitialized checks on the
     * lists decide whether a network call is needed.
     */
    private lateinit var stopsInMemoryList: List<StopInfo2>
    private lateinit var stopsInMemoryMap: Map<String, StopInfo2>
    @Volatile
    private lateinit var linesInMemoryList: List<LineInfo>
    private lateinit var linesInMemoryMap: Map<String, LineInfo>
    private lateinit var uiStopsInMemory: List<UiStop>

    abstract val stopsUrl: String
    abstract val linesUrl: String

    val clientProvider: OkHttpClientProvider
        get() = staticDataOkHttpClientProvider

    override suspend fun getUiStops(): Result<List<UiStop>> = withContext(Dispatchers.IO) {
        // Once built, the UiStop list is reused on every call.
        if (::uiStopsInMemory.isInitialized) return@withContext Result.Success(uiStopsInMemory)

        val before = System.currentTimeMillis()
        val stopsResult = getStops()
        Logger.info("Elapsed getStopsResult: ${System.currentTimeMillis() - before}")

        when (stopsResult) {
            is Result.Error -> return@withContext stopsResult
            is Result.Success -> {
                val uiStops = mutableListOf<UiStop>()
                val before = System.currentTimeMillis()

                // If any stop names an unknown line id without the "X_" prefix, the whole build
                // stops with that error and nothing is cached, so the next call rebuilds from the
                // start.
                stopsResult.data.forEach { stop ->
                    val linesByIds = mutableMapOf<String, LineInfo>()
                    // loadLines calls getLines for every stop, but only the first call hits the
                    // network; later ones return the cached list.
                    when (val loadLinesResult = loadLines(stop.lineIds)) {
                        is Result.Success -> loadLinesResult.data.forEach { linesByIds[it.id] = it }
                        is Result.Error -> return@withContext loadLinesResult
                    }
                    // The map is keyed by line id, so a line id repeated in stop.lineIds ends up
                    // as a single entry.
                    val uiStop = UiStop(stop, linesByIds)
                    uiStops.add(uiStop)
                }

                Logger.info("Elapsed getUiStopsResult: ${System.currentTimeMillis() - before}")

                uiStopsInMemory = uiStops
                return@withContext Result.Success(uiStops)
            }
        }
    }

    override suspend fun getLines(): Result<List<LineInfo>> = withContext(Dispatchers.IO) {
        if (::linesInMemoryList.isInitialized) return@withContext Result.Success(linesInMemoryList)

        val request = Request.Builder()
            .url(linesUrl)
            .get()
            .build()

        val linesResult: Result<DatedList<LineInfo>> = try {
            val response = staticDataOkHttpClientProvider.okHttpClient.newCall(request).execute()
            // use closes the response whether the status is successful or not.
            response.use {
                if (response.isSuccessful) {
                    val bodyString = response.body!!.string()
                    // The TypeToken subclass keeps the generic argument, so Gson builds
                    // DatedList<LineInfo> and its LineInfo elements rather than untyped maps.
                    val datedList = resolveGson().fromJson<DatedList<LineInfo>>(bodyString, LinesTypeToken().type) as DatedList<LineInfo>
                    Result.Success(datedList)
                } else {
                    Result.Error(IOException("Network Error, status code: ${response.code}"))
                }
            }
        } catch (e: Exception) {
            // Network failures, parse errors and other exceptions all end up here, and the cache
            // stays unset.
            Result.Error(e)
        }

        when (linesResult) {
            is Result.Success -> {
                val datedList = linesResult.data
                Logger.info("LinesResult date: ${datedList.dateString}")
                // Lines are ordered by humanId through compareValues, so a null humanId sorts
                // before any non-null one.
                val linesSorted = datedList.list.sortedWith(LineHumanIdComparator())
                // The map is assigned before the list. Because the cache check looks at the list,
                // an initialized list means the map is ready too, and callers that read
                // linesInMemoryMap right after getLines succeeds depend on that.
                linesInMemoryMap = linesSorted.associateBy { it.id }
                linesInMemoryList = linesSorted
                return@withContext Result.Success(linesSorted)
            }

            is Result.Error -> return@withContext linesResult
        }
    }

    override suspend fun getUiStop(stopId: String): Result<UiStop> = withContext(Dispatchers.IO) {
        val uiStops = getUiStops()

        when (uiStops) {
            is Result.Error -> uiStops
            is Result.Success -> {
                // Linear search over all UiStops; the first stop whose id matches is returned.
                val uiStop = uiStops.data.find { it.stop.id == stopId }
                if (uiStop == null) {
                    val exception = IOException("Stop with id: $stopId NOT found")
                    Logger.error(exception.localizedMessage, exception)
                    Result.Error(exception)
                } else {
                    Result.Success(uiStop)
                }
            }
        }
    }

    open suspend fun getLine(lineId: String): Result<LineInfo> = withContext(Dispatchers.IO) {
        val linesResult = getLines()
        return@withContext when (linesResult) {
            is Result.Error -> linesResult
            is Result.Success -> {
                // Reading the map directly is valid only because getLines has just succeeded,
                // which guarantees the map is set.
                val line = linesInMemoryMap[lineId]
                if (line == null) {
                    // For example, "X_12" yields a LineInfo with "X_12" in the id position and
                    // "12" after it; the result is built fresh on each call and is never added to
                    // the map.
                    if (lineId.startsWith("X_")) {
                        // unknown "X_" ids get a placeholder line named after the id
                        Result.Success(
                            LineInfo(
                                "",
                                "",
                                emptyList(),
                                emptyList(),
                                lineId,
                                lineId.removePrefix("X_"),
                                ""
                            )
                        )
                    } else {
                        // Unlike getUiStop, this not-found error is returned without being logged.
                        Result.Error(IOException("Line with id: $lineId NOT found"))
                    }
                } else {
                    Result.Success(line)
                }
            }
        }
    }

    /**
     * The result keeps the order of lineIds and includes duplicates. An empty lineIds still calls
     * getLines and returns an empty Success.
     */
    suspend fun loadLines(lineIds: List<String>): Result<List<LineInfo>> = withContext(Dispatchers.IO) {
        val linesResult = getLines()

        when (linesResult) {
            is Result.Error -> linesResult
            is Result.Success -> {
                val lines = mutableListOf<LineInfo>()
                for (lineId in lineIds) {
                    val line = linesInMemoryMap[lineId]
                    if (line == null) {
                        if (lineId.startsWith("X_")) {
                            // unknown "X_" ids get a placeholder line named after the id
                            lines.add(
                                LineInfo(
                                    "",
                                    "",
                                    emptyList(),
                                    emptyList(),
                                    lineId,
                                    lineId.removePrefix("X_"),
                                    ""
                                )
                            )
                        } else {
                            // The first unknown id ends the call, and any lines already collected
                            // are dropped.
                            return@withContext Result.Error(IOException("Line with id: $lineId NOT found"))
                        }
                    } else {
                        lines.add(line)
                    }
                }
                Result.Success(lines)
            }
        }
    }

    open suspend fun getStops(): Result<List<StopInfo2>> = withContext(Dispatchers.IO) {
        // Same cache pattern as getLines: stops are fetched at most once per instance after a
        // success.
        if (::stopsInMemoryList.isInitialized) return@withContext Result.Success(stopsInMemoryList)

        val request = Request.Builder()
            .url(stopsUrl)
            .get()
            .build()

        val stopsResult: Result<DatedList<StopInfo2>> = try {
            val response = staticDataOkHttpClientProvider.okHttpClient.newCall(request).execute()
            response.use {
                if (response.isSuccessful) {
                    val bodyString = response.body!!.string()
                    // StopsTypeToken plays the same role as LinesTypeToken, keeping StopInfo2 as
                    // the element type.
                    val list = resolveGson().fromJson<DatedList<StopInfo2>>(bodyString, StopsTypeToken().type) as DatedList<StopInfo2>
                    Result.Success(list)
                } else {
                    Result.Error(IOException("Network Error, status code: ${response.code}"))
                }
            }
        } catch (e: Exception) {
            // Failures leave stopsInMemoryList unset, so getUiStops and later getStops calls try
            // the download again.
            Result.Error(e)
        }

        when (stopsResult) {
            is Result.Error -> return@withContext stopsResult
            is Result.Success -> {
                val datedList = stopsResult.data
                Logger.info("Stops date: ${datedList.dateString}")
                // Stops are sorted by humanId, so getUiStops produces UiStops in that same order.
                val stopsSorted = datedList.list.sortedWith(StopHumanIdComparator())
                stopsInMemoryList = stopsSorted
                // The list and the map are built from the same sorted list, so both hold the same
                // stops.
                stopsInMemoryMap = stopsSorted.associateBy { it.id }
                Result.Success(stopsSorted)
            }
        }
    }

    /**
     * A single Gson instance, created on first parse, is shared by both downloads.
     */
    private val gson: Gson by lazy { Gson() }

    private fun resolveGson(): Gson = gson

    private class StopsTypeToken : TypeToken<DatedList<StopInfo2>>()

    private class StopHumanIdComparator : Comparator<StopInfo2> {
        /**
         * compareValues puts a null humanId before a non-null one; otherwise it uses humanId's
         * natural order.
         */
        override fun compare(p0: StopInfo2, p1: StopInfo2): Int = compareValues(p0.humanId, p1.humanId)
    }

    private class LinesTypeToken : TypeToken<DatedList<LineInfo>>()

    private class LineHumanIdComparator : Comparator<LineInfo> {
        override fun compare(p0: LineInfo, p1: LineInfo): Int = compareValues(p0.humanId, p1.humanId)
    }
}
