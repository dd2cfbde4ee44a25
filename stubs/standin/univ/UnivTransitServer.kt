// Stand-in for the generic transit (univ) server read by app.realtime.ElementsContainerClient,
// StopRoutesScheduleClient, StopRealTimesApi and CacheImageRealTimesApi:
//   GET {base}/elementsContainer?a={agency}&t={type}   -> routes, model trips, stops, shapes, stops' routes
//   GET {base}/scheduledTimes?s={stopId}&t={type}        -> {"si","tl":[{"r","t","h","l":[seconds since midnight]}]}
//   GET {base}/realTimes?stopId={stopId}&type={type}     -> {"si","rtl":[{"r","h","l":[{"s":seconds from now,"e":null}]}]}
//   GET {base}/realTimesImage?stopId={stopId}&type={type} -> a PNG drawn from the same arrivals
//   GET {base}/routePoster?r={routeId}&t={type}&d={direction} -> a PNG poster of the route's stops (no token needed)
// A tiny HTTP server on the loopback address. Every answer is computed from the request, the clock and
// the small timetable below (routes, stops, running minutes, headways per service, a service calendar
// with its exception dates); nothing is canned. Requests without a bearer token get 401, unknown
// agencies, types or stops 404. Point the setting "univ_base_url" at baseUrl (no trailing "/").
package standin.univ

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class UnivTransitServer(
    /** Gives "now"; a test may fix it. */
    private val clock: () -> ZonedDateTime = { ZonedDateTime.now(ZONE) },
) {
    class Stop(val id: String, val name: String, val lat: Double, val lng: Double)

    /** Headway in minutes and first/last departure (minutes after midnight) of one service. */
    class Service(val id: String, val first: Int, val last: Int, val headway: Int)

    /** A route: type, stops of direction 0 in order (direction 1 runs them backwards), minutes between stops. */
    class Route(
        val id: String, val type: Int, val humanId: String, val name: String, val color: String,
        val stops: List<String>, val minutesBetweenStops: Int, val services: List<Service>,
    )

    /** A trip of one day at one stop: route, headsign, arrival (seconds after midnight), index of the trip. */
    class Call(val route: Route, val head: String, val seconds: Int, val tripIndex: Int)

    val agency = "CTAZ"

    val stops = listOf(
        Stop("CTAZ_1001", "Plaza Paraíso", 41.647540, -0.883010),
        Stop("CTAZ_1002", "Gran Vía", 41.643880, -0.886560),
        Stop("CTAZ_1003", "Romareda", 41.635390, -0.901600),
        Stop("CTAZ_1004", "Cuarte Centro", 41.594720, -0.933860),
        Stop("CTAZ_1005", "Cadrete Plaza", 41.555010, -0.961040),
        Stop("CTAZ_1006", "Avenida Cataluña", 41.665860, -0.866550),
        Stop("CTAZ_1007", "Villanueva Centro", 41.768520, -0.826690),
    ).associateBy { it.id }

    val routes = listOf(
        Route("CTAZ_101", 3, "101", "Zaragoza - Cuarte", "1E88E5",
            listOf("CTAZ_1001", "CTAZ_1002", "CTAZ_1003", "CTAZ_1004"), 5,
            listOf(Service("LAB", 0, 23 * 60 + 40, 20), Service("FES", 0, 23 * 60 + 20, 40))),
        Route("CTAZ_110", 3, "110", "Zaragoza - Cadrete", "43A047",
            listOf("CTAZ_1001", "CTAZ_1002", "CTAZ_1005"), 7,
            listOf(Service("LAB", 6 * 60 + 45, 22 * 60, 30), Service("FES", 8 * 60 + 15, 21 * 60, 60))),
        Route("CTAZ_501", 700, "501", "Zaragoza - Villanueva", "E53935",
            listOf("CTAZ_1001", "CTAZ_1006", "CTAZ_1007"), 9,
            listOf(Service("LAB", 6 * 60, 23 * 60, 45), Service("FES", 7 * 60, 22 * 60, 90))),
    )

    /** The calendar: LAB runs Monday to Friday, FES at weekends, both within these dates. */
    private val calendarStart = LocalDate.of(2024, 1, 1)
    private val calendarEnd = LocalDate.of(2030, 12, 31)

    /** Calendar exceptions, month and day of every year: LAB removed and FES added on these holidays. */
    private val holidays = listOf(1 to 1, 1 to 29, 5 to 1, 10 to 12, 12 to 25)

    fun activeServices(date: LocalDate): Set<String> {
        if (date.isBefore(calendarStart) || date.isAfter(calendarEnd)) return emptySet()
        val weekend = date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY
        val holiday = holidays.any { (m, d) -> date.monthValue == m && date.dayOfMonth == d }
        return setOf(if (weekend || holiday) "FES" else "LAB")
    }

    /** Every call at the stop on the service day of the given date, for routes of one type. */
    fun calls(stopId: String, type: Int, date: LocalDate): List<Call> {
        val services = activeServices(date)
        return routes.filter { it.type == type && stopId in it.stops }.flatMap { route ->
            listOf(route.stops, route.stops.reversed()).flatMap { pattern ->
                val head = stops.getValue(pattern.last()).name
                val offset = pattern.indexOf(stopId) * route.minutesBetweenStops
                route.services.filter { it.id in services }.flatMap { service ->
                    (service.first..service.last step service.headway).mapIndexed { i, departure ->
                        Call(route, head, (departure + offset) * 60, i)
                    }
                }
            }
        }
    }

    fun elementsContainer(type: Int): JsonObject? {
        val typeRoutes = routes.filter { it.type == type }
        if (typeRoutes.isEmpty()) return null
        return buildJsonObject {
            put("dateString", clock().toLocalDate().toString())
            putJsonObject("config") { put("a", agency); put("t", type) }
            putJsonArray("elements") {
                typeRoutes.forEach { route ->
                    addJsonObject {
                        putJsonObject("r") {
                            put("t", route.type)
                            put("i", route.id)
                            put("h", route.humanId)
                            put("c", route.color)
                            put("n", route.name)
                            putJsonArray("mts") {
                                listOf(route.stops, route.stops.reversed()).forEachIndexed { direction, pattern ->
                                    addJsonObject {
                                        put("ri", route.id)
                                        put("d", direction)
                                        put("h", stops.getValue(pattern.last()).name)
                                        putJsonArray("sis") { pattern.forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } }
                                        put("shi", "${route.id}_$direction")
                                    }
                                }
                            }
                        }
                        putJsonArray("sts") {
                            route.stops.forEach { id ->
                                val stop = stops.getValue(id)
                                addJsonObject {
                                    put("i", stop.id)
                                    put("h", stop.id.substringAfter('_'))
                                    put("n", stop.name)
                                    put("t", stop.lat.toString())
                                    put("g", stop.lng.toString())
                                }
                            }
                        }
                        putJsonArray("shs") {
                            listOf(route.stops, route.stops.reversed()).forEachIndexed { direction, pattern ->
                                addJsonObject {
                                    put("i", "${route.id}_$direction")
                                    put("es", encode(pattern.map { stops.getValue(it) }))
                                }
                            }
                        }
                    }
                }
            }
            putJsonObject("uiStopIndexes") {
                typeRoutes.flatMap { it.stops }.distinct().forEach { stopId ->
                    putJsonArray(stopId) {
                        typeRoutes.filter { stopId in it.stops }.forEach { add(kotlinx.serialization.json.JsonPrimitive(it.id)) }
                    }
                }
            }
        }
    }

    fun scheduledTimes(stopId: String, type: Int): JsonObject? {
        if (stopId !in stops) return null
        val grouped = calls(stopId, type, clock().toLocalDate()).groupBy { it.route to it.head }
        return buildJsonObject {
            put("si", stopId)
            putJsonArray("tl") {
                grouped.forEach { (key, calls) ->
                    addJsonObject {
                        put("r", key.first.id)
                        put("t", key.first.type)
                        put("h", key.second)
                        putJsonArray("l") { calls.map { it.seconds }.sorted().forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } }
                    }
                }
            }
        }
    }

    /**
     * The next (at most three) arrivals per route and headsign within 90 minutes, as seconds from now,
     * from today's service and, late in the evening, tomorrow's.
     */
    fun realTimes(stopId: String, type: Int): Map<Pair<Route, String>, List<Long>>? {
        if (stopId !in stops) return null
        val now = clock()
        val nowSeconds = now.toLocalTime().toSecondOfDay()
        val today = calls(stopId, type, now.toLocalDate()).map { it to it.seconds }
        val tomorrow = calls(stopId, type, now.toLocalDate().plusDays(1)).map { it to it.seconds + 86_400 }
        return (today + tomorrow)
            .map { (call, seconds) -> call to (seconds + (call.tripIndex * 37) % 120 - nowSeconds).toLong() }
            .filter { (_, s) -> s in 0..90 * 60 }
            .sortedBy { it.second }
            .groupBy({ it.first.route to it.first.head }, { it.second })
            .mapValues { it.value.take(3) }
    }

    fun realTimesJson(stopId: String, type: Int): JsonObject? {
        val times = realTimes(stopId, type) ?: return null
        return buildJsonObject {
            put("si", stopId)
            putJsonArray("rtl") {
                times.forEach { (key, seconds) ->
                    addJsonObject {
                        put("r", key.first.id)
                        put("h", key.second)
                        putJsonArray("l") { seconds.forEach { s -> addJsonObject { put("s", s); put("e", JsonNull) } } }
                    }
                }
            }
        }
    }

    /** One row per arrival: a bar in the route's colour, as long as the wait (one pixel per 10 s). */
    fun realTimesImage(stopId: String, type: Int): ByteArray? {
        val times = realTimes(stopId, type) ?: return null
        val rows = times.flatMap { (key, seconds) -> seconds.map { key.first to it } }.sortedBy { it.second }
        val image = BufferedImage(560, 16 + 24 * maxOf(rows.size, 1), BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        rows.forEachIndexed { i, (route, s) ->
            g.color = Color(route.color.toInt(16))
            g.fillRect(8, 8 + 24 * i, 8 + (s / 10).toInt(), 16)
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** The route's stops of one direction as dots on a line in the route's colour, laid out by their coordinates. */
    fun routePoster(routeId: String, direction: Int): ByteArray? {
        val route = routes.firstOrNull { it.id == routeId } ?: return null
        val pattern = (if (direction == 1) route.stops.reversed() else route.stops).map { stops.getValue(it) }
        val minLat = pattern.minOf { it.lat }; val maxLat = pattern.maxOf { it.lat }
        val minLng = pattern.minOf { it.lng }; val maxLng = pattern.maxOf { it.lng }
        val image = BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        val points = pattern.map { s ->
            val x = 50 + ((s.lng - minLng) / maxOf(maxLng - minLng, 1e-6) * 500).toInt()
            val y = 750 - ((s.lat - minLat) / maxOf(maxLat - minLat, 1e-6) * 700).toInt()
            x to y
        }
        g.color = Color(route.color.toInt(16))
        g.stroke = java.awt.BasicStroke(8f)
        points.zipWithNext().forEach { (a, b) -> g.drawLine(a.first, a.second, b.first, b.second) }
        points.forEachIndexed { i, (x, y) ->
            g.color = if (i == 0) Color.BLACK else Color(route.color.toInt(16))
            g.fillOval(x - 14, y - 14, 28, 28)
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** Encoded polyline of the stops' coordinates, with the 1e6 factor the app's PolylineDecoder reads. */
    private fun encode(points: List<Stop>): String {
        val out = StringBuilder()
        var lastLat = 0L
        var lastLng = 0L
        points.forEach { p ->
            val lat = Math.round(p.lat * 1e6)
            val lng = Math.round(p.lng * 1e6)
            encodeValue(lat - lastLat, out)
            encodeValue(lng - lastLng, out)
            lastLat = lat
            lastLng = lng
        }
        return out.toString()
    }

    private fun encodeValue(delta: Long, out: StringBuilder) {
        var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
        while (v >= 0x20) {
            out.append(((0x20 or (v and 0x1f).toInt()) + 63).toChar())
            v = v shr 5
        }
        out.append((v + 63).toInt().toChar())
    }

    private var server: HttpServer? = null

    fun start(port: Int = 0): UnivTransitServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return this
    }

    val baseUrl: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server!!.address.port}"

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val poster = exchange.requestURI.path.endsWith("/routePoster")
        val authorized = poster || exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") == true
        val type = (query["t"] ?: query["type"])?.toIntOrNull()
        val body: Any? = when {
            !authorized || type == null -> null
            else -> when (exchange.requestURI.path.substringAfterLast('/')) {
                "elementsContainer" -> if (query["a"] == agency) elementsContainer(type) else null
                "scheduledTimes" -> query["s"]?.let { scheduledTimes(it, type) }
                "realTimes" -> query["stopId"]?.let { realTimesJson(it, type) }
                "realTimesImage" -> query["stopId"]?.let { realTimesImage(it, type) }
                "routePoster" -> query["r"]?.let { r -> routes.firstOrNull { it.id == r && it.type == type }?.let { routePoster(r, query["d"]?.toIntOrNull() ?: 0) } }
                else -> null
            }
        }
        val bytes = when (body) {
            is ByteArray -> body
            null -> "{\"error\":\"not found\"}".toByteArray()
            else -> body.toString().toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", if (body is ByteArray) "image/png" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (!authorized) 401 else if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        val ZONE: ZoneId = ZoneId.of("Europe/Madrid")
    }
}
