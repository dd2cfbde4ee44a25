/*
 * Loads static transit data from Android raw resources parsed as JSON with Gson, with subclasses
 * supplying the resource IDs. Each query comes as a suspend function run on Dispatchers.IO and as
 * an RxJava Single that is subscribed on the io scheduler and delivers on the main thread. The
 * line and stop lists are parsed once, on first access through lazy holders, and then shared by
 * every caller. Bounds and direction names are read again from their resource on each call. Line
 * maps are built by joining one line, its stops in both directions, two direction names and two
 * bounds.
 */
package app.transit.data

import android.content.Context
import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.core.Direction
import com.alrofen.transit.shared.mvp.domain.entities.core.Intersection
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.LineMapInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.TransitType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function7
import io.reactivex.schedulers.Schedulers
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

abstract class TransitDataRepository(
  private val context: Context,
  private val transitType: TransitType
) : BusStaticDataProvider {

  /**
   * The resource ID getter runs only on first access, not while the object is constructed. The
   * default lazy is synchronized, so concurrent first callers parse the file once and share the
   * same list.
   */
  private val linesLazy = lazy { readLines(getLinesResource()) }
  private val stopsLazy = lazy { readStops(getStopsResource()) }
  private val intersectionsLazy = lazy { readIntersections(getIntersectionsResource()) }

  /**
   * Context the raw resources are read from.
   */
  fun getContext(): Context {
    return context
  }

  /**
   * Raw resource ID of the bounds for a line and direction (subclass provides).
   */
  abstract fun resolveBoundsResource(context: Context, lineId: String, isDirA: Boolean): Int

  /**
   * Raw resource ID of the direction name for a line and direction (subclass provides).
   */
  abstract fun resolveNameResource(context: Context, lineId: String, isDirA: Boolean): Int

  /**
   * Get stops resource ID (subclass provides).
   */
  abstract fun getStopsResource(): Int

  /**
   * Get lines resource ID (subclass provides).
   */
  abstract fun getLinesResource(): Int

  /**
   * Get intersections resource ID (subclass provides).
   */
  abstract fun getIntersectionsResource(): Int

  /**
   * Load bounds for a line and direction.
   */
  suspend fun loadBounds(lineId: String, dir: Direction): Bounds = withContext(Dispatchers.IO) {
    // Direction.DirA maps to true and any other direction to false, which is the flag the subclass
    // resolver receives.
    val resolvedResId = resolveBoundsResource(getContext(), lineId, dir == Direction.DirA)
    InputStreamReader(getContext().resources.openRawResource(resolvedResId)).use {
      Gson().fromJson(it, Bounds::class.java)
    }
  }

  /**
   * Load line info for a specific line.
   */
  suspend fun loadLine(lineId: String): LineInfo = withContext(Dispatchers.IO) {
    // first throws NoSuchElementException when no line has this id, and that exception escapes the
    // suspend call.
    lines.first { it.id == lineId }
  }

  /**
   * Observe a specific line.
   */
  fun observeLine(lineId: String): Single<LineInfo> {
    // Flattens the full line list and keeps the first match. firstOrError signals
    // NoSuchElementException through the Single when no id matches.
    return observeLines()
      .toObservable()
      .flatMap { Observable.fromIterable(it) }
      .filter { it.id == lineId }
      .firstOrError()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
  }

  /**
   * Load direction name for a line and direction.
   */
  suspend fun loadDirectionName(lineId: String, dir: Direction): String = withContext(Dispatchers.IO) {
    val resolvedResId = resolveNameResource(getContext(), lineId, dir == Direction.DirA)
    val inputStream = getContext().resources.openRawResource(resolvedResId)
    // Returns the whole resource as UTF-8 text, as is, so any trailing newline in the file stays
    // in the name.
    inputStream.bufferedReader().use { it.readText() }
  }

  /**
   * Observe bounds for a line and direction.
   */
  fun observeBounds(lineId: String, isDirA: Boolean): Single<Bounds> {
    // Resolving inside fromCallable defers the resource lookup to subscription time on the io
    // scheduler, and a resolver exception becomes an error of the Single.
    return Single.fromCallable { resolveBoundsResource(context, lineId, isDirA) }
      .map { resolvedResId ->
        InputStreamReader(getContext().resources.openRawResource(resolvedResId)).use {
          Gson().fromJson(it, Bounds::class.java)
        }
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
  }

  /**
   * Observe direction name for a line and direction.
   */
  fun observeName(lineId: String, isDirA: Boolean): Single<String> {
    return Single.fromCallable { resolveNameResource(context, lineId, isDirA) }
      .map { resolvedResId ->
        val inputStream = getContext().resources.openRawResource(resolvedResId)
        inputStream.bufferedReader().use { it.readText() }
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
  }

  /**
   * Observe all lines.
   */
  fun observeLines(): Single<List<LineInfo>> {
    // The first subscriber triggers the lazy JSON parse on an io thread. Later subscribers get the
    // cached list.
    return Single.fromCallable {
      lines
    }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
  }

  private fun readLines(resourceId: Int): List<LineInfo> {
    return InputStreamReader(context.resources.openRawResource(resourceId)).use {
      Gson().fromJson<List<LineInfo>>(it, LineInfoListType().type)
    }
  }

  /**
   * Load all lines.
   */
  override suspend fun loadLines(): List<LineInfo> = withContext(Dispatchers.IO) {
    lines
  }

  override fun observeStops(): Single<List<StopInfo>> {
    return Single.fromCallable { stops }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
  }

  /**
   * Load stop info for a specific stop.
   */
  override suspend fun loadStopOverride(stopId: String): StopInfo = withContext(Dispatchers.IO) {
    // Linear scan over all stops. A missing id throws NoSuchElementException.
    stops.first { it.id == stopId }
  }

  override fun findLineByHumanId(humanLineId: String): LineInfo {
    // A missing humanId throws NullPointerException from the non-null assertion. With duplicates,
    // the first matching line wins.
    return lines.firstOrNull { it.humanId == humanLineId }!!
  }

  /**
   * Load line and all its stops in both directions.
   */
  suspend fun loadLineStops(lineInfo: LineInfo): Triple<LineInfo, List<StopInfo>, List<StopInfo>> = withContext(Dispatchers.IO) {
    // Stops are looked up one by one in list order, each by a full scan. For example, 20 stop ids
    // against 3000 stops means up to 60000 comparisons per direction. Any unknown id aborts the
    // whole call.
    val stopsA = lineInfo.stopIdsA.map { loadStopOverride(it) }
    val stopsB = lineInfo.stopIdsB.map { loadStopOverride(it) }
    Triple(lineInfo, stopsA, stopsB)
  }

  /**
   * Observe a specific stop.
   */
  override fun observeStop(stopId: String): Single<StopInfo> {
    return observeStops()
      .toObservable()
      .flatMap { Observable.fromIterable(it) }
      .filter { it.id == stopId }
      .firstOrError()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
  }

  override fun observeLineMap(lineId: String): Single<LineMapInfo> {
    return observeLine(lineId)
      .flatMap { lineInfo ->
        val lineObs = Single.just(lineInfo)
        // concatMap keeps the stops in stopIdsA order, because each lookup completes before the
        // next starts.
        val stopsAObs = Observable.fromIterable(lineInfo.stopIdsA)
          .concatMap { stopId -> observeStop(stopId).toObservable() }
          .toList()
        val stopsBObs = Observable.fromIterable(lineInfo.stopIdsB)
          .concatMap { stopId -> observeStop(stopId).toObservable() }
          .toList()
        val nameAObs = observeName(lineId, true)
        val nameBObs = observeName(lineId, false)
        val boundsAObs = observeBounds(lineId, true)
        val boundsBObs = observeBounds(lineId, false)

        // zip waits for all seven sources. An error in any of them, such as one missing stop,
        // fails the whole line map.
        Single.zip(lineObs, stopsAObs, stopsBObs, nameAObs, nameBObs, boundsAObs, boundsBObs,
          Function7<LineInfo, MutableList<StopInfo>, MutableList<StopInfo>, String, String, Bounds, Bounds, LineMapInfo> { lineInfo, stopsA, stopsB, nameA, nameB, boundsA, boundsB ->
            LineMapInfo(lineInfo, stopsA, stopsB, nameA, nameB, boundsA, boundsB)
          }
        )
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
  }

  override suspend fun loadLineMap(lineId: String): LineMapInfo = withContext(Dispatchers.IO) {
    // async children share the withContext scope, so a failure in one cancels the others and is
    // rethrown to the caller.
    val lineDeferred = async { loadLine(lineId) }

    // This task waits on the line result, while the name and bounds reads below start at once and
    // run concurrently.
    val stopsDeferred = async {
      val lineInfo = lineDeferred.await()
      loadLineStops(lineInfo)
    }

    val nameADeferred = async { loadDirectionName(lineId, Direction.DirA) }
    val nameBDeferred = async { loadDirectionName(lineId, Direction.DirB) }
    val boundsADeferred = async { loadBounds(lineId, Direction.DirA) }
    val boundsBDeferred = async { loadBounds(lineId, Direction.DirB) }

    val line = lineDeferred.await()
    val stops = stopsDeferred.await()
    val nameA = nameADeferred.await()
    val nameB = nameBDeferred.await()
    val boundsA = boundsADeferred.await()
    val boundsB = boundsBDeferred.await()

    // The Triple's first element is the same line already awaited, so only its two stop lists are
    // used.
    LineMapInfo(line, stops.second, stops.third, nameA, nameB, boundsA, boundsB)
  }

  private fun readStops(resourceId: Int): List<StopInfo> {
    return InputStreamReader(context.resources.openRawResource(resourceId)).use {
      Gson().fromJson<List<StopInfo>>(it, StopInfoListType().type)
    }
  }

  private fun readIntersections(resourceId: Int): List<Intersection> {
    return InputStreamReader(context.resources.openRawResource(resourceId)).use {
      Gson().fromJson<List<Intersection>>(it, IntersectionListType().type)
    }
  }

  /**
   * A TypeToken subclass keeps the generic element type, so Gson builds StopInfo objects and not
   * untyped maps.
   */
  class StopInfoListType : TypeToken<List<StopInfo>>()

  class LineInfoListType : TypeToken<List<LineInfo>>()

  class IntersectionListType : TypeToken<List<Intersection>>()

  /**
   * Every read goes through the lazy holder, so the first read anywhere in the class performs the
   * parse.
   */
  private val lines: List<LineInfo>
    get() = linesLazy.value

  private val stops: List<StopInfo>
    get() = stopsLazy.value
}
