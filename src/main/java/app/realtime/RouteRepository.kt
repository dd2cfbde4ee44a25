/*
 * Serves routes, UI stops and UI routes for each UnivAgencyAndType config. It loads each config's
 * element container from ElementsRepository once and derives the other views from that container.
 * Every public list method walks the configs in order, checks its own in-memory map first, builds
 * and stores the value on a miss, and stops at the first Err, dropping what it had gathered.
 * Containers sit in elementsCache via fetchContainer, so all derived views of a config share one
 * remote fetch. getUiRoutes calls getUiStops internally, so one call warms the container, stop and
 * UI route maps for that config.
 */
package app.realtime

import app.channel.ChannelTransform
import app.channel.ClosedSignal
import logging.Logger
import univ.mapping.toRoutes
import univ.mapping.toUiStops
import app.univ.repository.ElementsRepository
import providers.StaticDataProvider
import app.univ.route.PolylineDecoder
import app.univ.route.RouteStopComparator
import app.univ.route.UnivUiRoute
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivElementsContainer
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivShapePoint
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.domain.entities.UnivUiTripShape
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import result.Err
import result.Ok
import result.Result2

class RouteRepository(
    private val remoteResourcesContainerProvider: ElementsRepository,
) : StaticDataProvider {

    /**
     * Raw containers keyed by config; the three maps below hold values derived from them. Nothing
     * in this class removes entries, so a key keeps its first successful value while the
     * repository lives. Only successes are stored, so a failed load is tried again on the next
     * call.
     */
    private val elementsCache = mutableMapOf<UnivAgencyAndType, UnivElementsContainer>()
    private val uiStopsCache = mutableMapOf<UnivAgencyAndType, List<UnivUiStop>>()
    private val routesCache = mutableMapOf<UnivAgencyAndType, List<UnivRoute>>()
    private val uiRoutesCache = mutableMapOf<UnivAgencyAndType, List<UnivUiRoute>>()

    override suspend fun getRoute(type: UnivAgencyAndType, id: UnivAgencyAndId): Result2<UnivRoute, String> =
        withContext(Dispatchers.IO) {
            // A single config is passed, so getRoutes returns its list unsorted, and an empty
            // route list for the config arrives here as Err("routes is empty").
            when (val routesResult = getRoutes(listOf(type))) {
                is Ok -> {
                    // Linear scan; if several routes share the id, the first in the container's
                    // order is returned.
                    val route = routesResult.value.firstOrNull { route ->
                        route.agencyAndId == id
                    } ?: return@withContext Err("Route NOT found: $id")
                    Ok(route)
                }

                is Err -> {
                    Err(routesResult.error)
                }
            }
        }

    override suspend fun getRoutes(
        configList: List<UnivAgencyAndType>,
    ): Result2<List<UnivRoute>, String> = withContext(Dispatchers.IO) {
        val allRoutes = mutableListOf<UnivRoute>()
        for (config in configList) {
            val fromCache = fetchRoutesFromMemory(config)
            // A cache miss comes back as Err, so Err here only means "not cached yet", not a
            // failure.
            val routesResult = if (fromCache is Err) {
                val routesResult = when (val containerResult = fetchContainer(config)) {
                    is Ok -> Ok(containerResult.value.toRoutes())
                    is Err -> Err(containerResult.error)
                }
                if (routesResult is Ok) {
                    routesCache[config] = routesResult.value
                }
                routesResult
            } else {
                fromCache
            }
            if (routesResult is Ok) {
                allRoutes.addAll(routesResult.value)
            }
            // Any failing config ends the whole call with that config's error, and routes already
            // gathered are discarded. For example, configs [A, B] with B failing return B's error
            // even though A loaded.
            if (routesResult is Err) {
                return@withContext Err(routesResult.error)
            }
        }
        // An empty configList, or configs that all yield empty lists, end here as Err, although an
        // empty Ok list was still cached above.
        if (allRoutes.isEmpty()) {
            Err("routes is empty")
        } else {
            // Routes merged from several configs are sorted with RouteStopComparator; a single
            // config keeps the order that toRoutes produced.
            if (configList.size > 1) Ok(allRoutes.sortedWith(RouteStopComparator())) else Ok(
                allRoutes
            )
        }
    }

    /**
     * Same cache-then-container flow as getRoutes, but the result is never sorted: stops come out
     * grouped by config in the order the configs were given.
     */
    override suspend fun getUiStops(configList: List<UnivAgencyAndType>): Result2<List<UnivUiStop>, String> =
        withContext(Dispatchers.IO) {
            val allUiStops = mutableListOf<UnivUiStop>()

            for (config in configList) {
                val fromCache = fetchUiStopsFromMemory(config)
                val uiStopsResult = if (fromCache is Err) {
                    val uiStopsResult = when (val containerResult = fetchContainer(config)) {
                        is Ok -> Ok(containerResult.value.toUiStops())
                        is Err -> Err(containerResult.error)
                    }
                    if (uiStopsResult is Ok) {
                        uiStopsCache[config] = uiStopsResult.value
                    }
                    uiStopsResult
                } else {
                    fromCache
                }
                if (uiStopsResult is Ok) {
                    allUiStops.addAll(uiStopsResult.value)
                }
                if (uiStopsResult is Err) {
                    return@withContext Err(uiStopsResult.error)
                }
            }

            if (allUiStops.isNotEmpty()) Ok(allUiStops) else Err("uiStops is empty")
        }

    override suspend fun getUiRoute(
        type: UnivAgencyAndType,
        id: UnivAgencyAndId,
    ): Result2<UnivUiRoute, String> = withContext(Dispatchers.IO) {
        // A single-config call, so an empty result arrives as Err("allUiRoutes is Empty") before
        // any id lookup happens.
        when (val uiRoutesResult = getUiRoutes(listOf(type))) {
            is Ok -> {
                val uiRoute = uiRoutesResult.value.firstOrNull { uiRoute ->
                    uiRoute.route.agencyAndId == id
                }

                if (uiRoute == null) {
                    Err("Ui Route NOT found: $id")
                } else {
                    Ok(uiRoute)
                }
            }

            is Err -> Err(uiRoutesResult.error)
        }
    }

    override suspend fun getUiRoutes(configList: List<UnivAgencyAndType>): Result2<List<UnivUiRoute>, String> =
        withContext(Dispatchers.IO) {
            val allUiRoutes = mutableListOf<UnivUiRoute>()

            for (config in configList) {
                val fromCache = fetchUiRoutesFromMemory(config)
                val uiRoutesResult = if (fromCache is Err) {
                    // ct is declared outside the scope so that the catch branch can read the Err
                    // it captured. It is assigned before the first transform call, so it is
                    // initialized whenever ClosedSignal reaches the catch.
                    lateinit var ct: ChannelTransform<String>
                    // Неудачный transform прерывает блок; тогда возвращается Err, сохранённый в ct.
                    val uiRoutesResult = try {
                        coroutineScope {
                            ct = ChannelTransform(coroutineContext)
                            val container = ct.transform(fetchContainer(config))
                            // Also fills uiStopsCache for this config and reuses the container
                            // that fetchContainer has just cached, so no second remote fetch
                            // happens.
                            val stops = ct.transform(getUiStops(listOf(config)))
                            // associate keeps the last stop when an agencyAndId repeats.
                            val stopsById = stops.associate { stop ->
                                stop.stop.agencyAndId to stop
                            }
                            // Inside each trip, stop ids with no entry in stopsById are dropped by
                            // mapNotNull, so a trip's uiStops can be shorter than its
                            // stopsAgencyAndIds.
                            val uiRoutes = container.elements.map { element ->
                                val uiTripShapes = element.route.modelTrips.map { trip ->
                                    val stops = trip.stopsAgencyAndIds.mapNotNull { stopId ->
                                        stopsById[stopId]
                                    }
                                    // With a shape id, the path is the decoded polyline of the
                                    // matching shape in the same element, and a null decode gives
                                    // no points. Without a shape id, the path runs straight
                                    // through the trip's resolved stops, so three stops yield
                                    // three points.
                                    val points = if (trip.shapeAgencyAndId != null) {
                                        val shape = element.shapes.find { s ->
                                            s.agencyAndIdString == trip.shapeAgencyAndId
                                        }!!
                                        PolylineDecoder.decodePolyline(shape.encodedShapePoints)
                                            ?: emptyList()
                                    } else {
                                        // This stops is the trip's own resolved list, shadowing
                                        // the config-wide stops list.
                                        stops.map { stop -> UnivShapePoint(stop.stop.lat, stop.stop.lng) }
                                    }

                                    UnivUiTripShape(
                                        modelTrip = trip,
                                        uiStops = stops,
                                        shapePoints = points,
                                        uiRoute = element.route,
                                    )
                                }

                                // One UnivUiRoute per container element, holding one trip shape
                                // per model trip.
                                UnivUiRoute(element.route, uiTripShapes)
                            }
                            Ok(uiRoutes)
                        }
                    } catch (e: ClosedSignal) {
                        ct.result
                    }

                    if (uiRoutesResult is Ok) {
                        uiRoutesCache[config] = uiRoutesResult.value
                    }
                    uiRoutesResult
                } else {
                    fromCache
                }
                if (uiRoutesResult is Ok) {
                    allUiRoutes.addAll(uiRoutesResult.value)
                }
                // As in getRoutes, one failing config aborts the call and discards the UI routes
                // already collected.
                if (uiRoutesResult is Err) {
                    return@withContext Err(uiRoutesResult.error)
                }
            }

            if (allUiRoutes.isNotEmpty()) Ok(allUiRoutes) else Err("allUiRoutes is Empty")
        }

    /**
     * Goes through getUiStops, so an empty stop list for the config becomes Err("uiStops is
     * empty") rather than an empty Ok.
     */
    override suspend fun getUiStopsForConfig(config: UnivAgencyAndType): Result2<List<UnivUiStop>, String> =
        getUiStops(listOf(config))

    /** Только RAM-кеш контейнера по конфигу. */
    private suspend fun fetchContainerFromMemory(
        type: UnivAgencyAndType,
    ): Result2<UnivElementsContainer, String> =
        withContext(Dispatchers.IO) {
            val container = elementsCache[type]
            // Err on a miss is the signal fetchContainer uses to go remote; it is logged but not
            // treated as a failure.
            if (container == null) {
                val msg = "Container NOT found in memory cache for $type"
                Logger.log(msg)
                Err(msg)
            } else {
                Logger.log("Container found in memory cache for config $type")
                Ok(container)
            }
        }

    private suspend fun fetchContainer(
        type: UnivAgencyAndType,
    ): Result2<UnivElementsContainer, String> = withContext(Dispatchers.IO) {

        // Memory first. On a miss the remote repository is asked, and only an Ok container is
        // stored, so a failed fetch is not remembered and is retried on the next call.
        val fromMemory = fetchContainerFromMemory(type)

        val container = if (fromMemory is Ok) {
            fromMemory
        } else {
            val result = remoteResourcesContainerProvider.fetchElements(type)
            if (result is Ok) {
                elementsCache[type] = result.value
            }
            result
        }

        container
    }

    /**
     * A memory-only lookup; getRoutes reads its Err as "build from the container".
     */
    private suspend fun fetchRoutesFromMemory(
        type: UnivAgencyAndType,
    ): Result2<List<UnivRoute>, String> =
        withContext(Dispatchers.IO) {
            val routes = routesCache[type]
            if (routes == null) {
                val msg = "Routes NOT found in memory cache for $type"
                Logger.log(msg)
                Err(msg)
            } else {
                Logger.log("Routes found in memory Cache for $type")
                Ok(routes)
            }
        }

    /**
     * A memory-only lookup whose Err tells getUiRoutes to build UI routes from the container and
     * stops.
     */
    private suspend fun fetchUiRoutesFromMemory(
        type: UnivAgencyAndType,
    ): Result2<List<UnivUiRoute>, String> =
        withContext(Dispatchers.IO) {
            val uiRoutes = uiRoutesCache[type]
            if (uiRoutes == null) {
                val msg = "UiRoutes NOT found in memory cache for $type"
                Err(msg)
            } else {
                Logger.log("UiRoutes found in memory cache for $type")
                Ok(uiRoutes)
            }
        }

    /**
     * A memory-only lookup; getUiStops reads its Err as "build from the container".
     */
    private suspend fun fetchUiStopsFromMemory(
        type: UnivAgencyAndType,
    ): Result2<List<UnivUiStop>, String> =
        withContext(Dispatchers.IO) {
            val uiStops = uiStopsCache[type]
            if (uiStops == null) {
                val msg = "UiStops NOT found in memory cache for $type"
                Logger.log(msg)
                Err(msg)
            } else {
                Logger.log("UiStops found in memory cache for $type")
                Ok(uiStops)
            }
        }

}
