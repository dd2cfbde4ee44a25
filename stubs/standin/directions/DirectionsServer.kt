// Stand-in for the trip planner's directions server (GET <backend_url>?o=lat,lng&d=lat,lng&rp=..&l=..
// [&dt=unix seconds][&tm=..], which can't be reached here). A small HTTP server on this machine's
// loopback interface that computes routes from the request and its own data: a few bus lines of its
// own, each a list of stops with a headway. For every line, direction and pair of stops it prices
// "walk (straight line) to the boarding stop + wait for the next bus + ride + walk to the
// destination" and answers the fastest of those and walking the whole way, in the directions JSON
// the app reads (routes / legs / steps, transit_details with line, stops, times and headway).
// Instructions are in the requested language (es, else en). Requests without an
// "Authorization: Bearer ..." header get 401, as the app always sends one; requests without valid
// o and d get status INVALID_REQUEST, trips longer than MAX_TRIP_METERS get ZERO_RESULTS, and so do
// trips it can't connect: no walk (to a stop, from a stop, or the whole way) may be longer than
// MAX_WALK_METERS in a straight line, as transit planners cap walking.
// Start it with DirectionsServer().start(); baseUrl is what the app's `backend_url` setting takes.
package standin.directions

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Clock
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Unlike the Google Directions API, whose response format it copies, this server never offers a
 * route with more than one bus ride, so it has no transfers. It also returns at most one route
 * with one leg, and its places are bare coordinates rather than geocoded addresses.
 */
class DirectionsServer(
    private val clock: Clock = Clock.systemUTC(),
    private val lines: List<Line> = DEFAULT_LINES,
) {

    data class Stop(val name: String, val lat: Double, val lng: Double)

    /** A bus line running both ways along [stops], one bus every [headwaySeconds]. */
    data class Line(
        val shortName: String,
        val name: String,
        val color: String,
        val textColor: String,
        val headwaySeconds: Int,
        val stops: List<Stop>,
    )

    private var server: HttpServer? = null

    /** Requests served so far, newest last ("/directions?o=..."). */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val baseUrl: String
        get() = "http://localhost:${server!!.address.port}/directions"

    fun start(port: Int = 0): DirectionsServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/directions") { exchange -> handle(exchange) }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            requests.add(exchange.requestURI.toString())
            val auth = exchange.requestHeaders.getFirst("Authorization")
            if (auth == null || !auth.startsWith("Bearer ") || auth.length <= "Bearer ".length) {
                exchange.sendResponseHeaders(401, -1)
                return
            }
            val body = directions(parseQuery(exchange.requestURI.rawQuery)).toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
        }
    }

    /** The answer to one request, from its query parameters (o, d, l, dt; rp and tm are not used). */
    fun directions(query: Map<String, String>): JsonObject {
        val origin = query["o"]?.let { parsePoint(it) }
        val destination = query["d"]?.let { parsePoint(it) }
        if (origin == null || destination == null) {
            return status("INVALID_REQUEST", "o and d must be given as lat,lng")
        }
        if (distance(origin, destination) > MAX_TRIP_METERS) {
            return status("ZERO_RESULTS", null)
        }
        val spanish = query["l"]?.lowercase()?.startsWith("es") == true
        val departure = query["dt"]?.toLongOrNull() ?: clock.instant().epochSecond

        val plan = bestPlan(origin, destination, departure) ?: return status("ZERO_RESULTS", null)
        val steps = plan.toSteps(origin, destination, departure, spanish)
        val arrival = departure + steps.sumOf { it.seconds }
        val allPoints = steps.flatMap { it.points }

        return buildJsonObject {
            putJsonArray("geocoded_waypoints") {
                // Both waypoints always report OK with the single type street_address and carry no
                // place_id, whatever the coordinates are. The Google Directions API geocodes each
                // waypoint and reports that waypoint's own status, types and place_id.
                repeat(2) { add(buildJsonObject { put("geocoder_status", "OK"); putJsonArray("types") { add(JsonPrimitive("street_address")) } }) }
            }
            putJsonArray("routes") {
                add(buildJsonObject {
                    put("bounds", bounds(allPoints))
                    put("copyrights", "Stand-in directions server")
                    putJsonArray("legs") {
                        add(buildJsonObject {
                            put("start_address", address(origin))
                            put("start_location", latLng(origin))
                            put("end_address", address(destination))
                            put("end_location", latLng(destination))
                            put("departure_time", time(departure))
                            put("arrival_time", time(arrival))
                            put("distance", distanceValue(steps.sumOf { it.meters }))
                            put("duration", durationValue(arrival - departure))
                            put("steps", JsonArray(steps.map { it.json }))
                        })
                    }
                    putJsonObject("overview_polyline") { put("points", encodePolyline(allPoints)) }
                    put("summary", plan.line?.shortName ?: "")
                    putJsonArray("warnings") {}
                    putJsonArray("waypoint_order") {}
                })
            }
            put("status", "OK")
        }
    }

    // ---- planning

    private class Point(val lat: Double, val lng: Double)

    /** Ride [line] from stop index [from] to [to] (either direction), or walk when line is null. */
    private class Plan(val line: Line?, val from: Int, val to: Int, val totalSeconds: Long)

    /** The fastest plan whose walks all stay within MAX_WALK_METERS, or null when there is none. */
    private fun bestPlan(origin: Point, destination: Point, departure: Long): Plan? {
        var best = Plan(null, 0, 0, walkSeconds(distance(origin, destination)))
            .takeIf { distance(origin, destination) <= MAX_WALK_METERS }
        for (line in lines) {
            for (i in line.stops.indices) {
                for (j in line.stops.indices) {
                    if (i == j || distance(origin, line.stops[i].point()) > MAX_WALK_METERS ||
                        distance(line.stops[j].point(), destination) > MAX_WALK_METERS) continue
                    val boardAt = departure + walkSeconds(distance(origin, line.stops[i].point()))
                    val busDeparts = nextDeparture(line, i, j, boardAt)
                    val total = (busDeparts - departure) + rideSeconds(line, i, j) +
                        walkSeconds(distance(line.stops[j].point(), destination))
                    if (best == null || total < best.totalSeconds) {
                        best = Plan(line, i, j, total)
                    }
                }
            }
        }
        return best
    }

    private class Step(val json: JsonObject, val seconds: Long, val meters: Long, val points: List<Point>)

    private fun Plan.toSteps(origin: Point, destination: Point, departure: Long, spanish: Boolean): List<Step> {
        val line = line ?: return listOf(walkStep(origin, destination, if (spanish) "Camina hasta el destino" else "Walk to the destination"))
        val board = line.stops[from]
        val alight = line.stops[to]
        val steps = mutableListOf<Step>()
        steps.add(walkStep(origin, board.point(), if (spanish) "Camina hasta ${board.name}" else "Walk to ${board.name}"))
        val atStop = departure + steps[0].seconds
        val busDeparts = nextDeparture(line, from, to, atStop)
        val waitSeconds = busDeparts - atStop
        steps.add(transitStep(line, from, to, busDeparts, waitSeconds, spanish))
        steps.add(walkStep(alight.point(), destination, if (spanish) "Camina hasta el destino" else "Walk to the destination"))
        return steps
    }

    /**
     * Each walk here is one straight segment holding a single identical substep, and its distance
     * is the straight line times WALK_DETOUR. The Google Directions API follows the street network
     * instead, giving turn-by-turn substeps and a polyline that runs along the streets.
     */
    private fun walkStep(from: Point, to: Point, instructions: String): Step {
        val meters = (distance(from, to) * WALK_DETOUR).roundToLong()
        val seconds = walkSeconds(distance(from, to))
        val points = listOf(from, to)
        val inner = buildJsonObject {
            put("distance", distanceValue(meters))
            put("duration", durationValue(seconds))
            put("start_location", latLng(from))
            put("end_location", latLng(to))
            put("html_instructions", instructions)
            putJsonObject("polyline") { put("points", encodePolyline(points)) }
            put("travel_mode", "WALKING")
        }
        val json = buildJsonObject {
            inner.forEach { (k, v) -> put(k, v) }
            putJsonArray("steps") { add(inner) }
        }
        return Step(json, seconds, meters, points)
    }

    /** The ride; its duration leaves out the wait at the stop, which the leg's times include. */
    private fun transitStep(line: Line, from: Int, to: Int, departs: Long, waitSeconds: Long, spanish: Boolean): Step {
        val path = stopsBetween(line, from, to)
        val meters = path.zipWithNext { a, b -> distance(a.point(), b.point()) }.sum().roundToLong()
        val ride = rideSeconds(line, from, to)
        val headsign = (if (to > from) line.stops.last() else line.stops.first()).name
        val points = path.map { it.point() }
        val json = buildJsonObject {
            put("distance", distanceValue(meters))
            put("duration", durationValue(ride))
            put("start_location", latLng(points.first()))
            put("end_location", latLng(points.last()))
            put("html_instructions", if (spanish) "Autobús en dirección a $headsign" else "Bus towards $headsign")
            putJsonObject("polyline") { put("points", encodePolyline(points)) }
            put("travel_mode", "TRANSIT")
            putJsonObject("transit_details") {
                putJsonObject("departure_stop") { put("location", latLng(points.first())); put("name", path.first().name) }
                putJsonObject("arrival_stop") { put("location", latLng(points.last())); put("name", path.last().name) }
                put("departure_time", time(departs))
                put("arrival_time", time(departs + ride))
                put("headsign", headsign)
                put("headway", line.headwaySeconds)
                put("num_stops", path.size - 1)
                putJsonObject("line") {
                    put("name", line.name)
                    put("short_name", line.shortName)
                    put("color", line.color)
                    put("text_color", line.textColor)
                    putJsonObject("vehicle") { put("name", if (spanish) "Autobús" else "Bus"); put("type", "BUS") }
                    putJsonArray("agencies") {
                        add(buildJsonObject { put("name", AGENCY_NAME); put("url", AGENCY_URL) })
                    }
                }
            }
        }
        return Step(json, waitSeconds + ride, meters, points)
    }

    private fun stopsBetween(line: Line, from: Int, to: Int): List<Stop> =
        if (to > from) line.stops.subList(from, to + 1) else line.stops.subList(to, from + 1).reversed()

    private fun rideSeconds(line: Line, from: Int, to: Int): Long {
        val path = stopsBetween(line, from, to)
        val meters = path.zipWithNext { a, b -> distance(a.point(), b.point()) }.sum()
        return (meters / BUS_SPEED).roundToLong() + DWELL_SECONDS * (path.size - 2).coerceAtLeast(0)
    }

    /**
     * Buses leave each terminus every headway from midnight UTC; a bus reaches stop [from] after the
     * ride time from its terminus. The first one there at or after [at].
     */
    private fun nextDeparture(line: Line, from: Int, to: Int, at: Long): Long {
        // Bus times here come only from the headway, counted from midnight UTC, with no timetable,
        // service days or first and last buses. The Google Directions API takes transit times from
        // the agencies' published schedules.
        val terminus = if (to > from) 0 else line.stops.lastIndex
        val offset = if (terminus == from) 0L else rideSeconds(line, terminus, from)
        val headway = line.headwaySeconds.toLong()
        val k = Math.floorDiv(at - offset + headway - 1, headway)
        return k * headway + offset
    }

    private fun walkSeconds(straightMeters: Double): Long = (straightMeters * WALK_DETOUR / WALK_SPEED).roundToLong()

    // ---- JSON pieces

    private fun status(status: String, message: String?) = buildJsonObject {
        putJsonArray("routes") {}
        put("status", status)
        if (message != null) put("error_message", message)
    }

    private fun latLng(p: Point) = buildJsonObject { put("lat", p.lat); put("lng", p.lng) }

    private fun bounds(points: List<Point>) = buildJsonObject {
        put("northeast", latLng(Point(points.maxOf { it.lat }, points.maxOf { it.lng })))
        put("southwest", latLng(Point(points.minOf { it.lat }, points.minOf { it.lng })))
    }

    private fun address(p: Point) = "%.5f, %.5f".format(java.util.Locale.ROOT, p.lat, p.lng)

    private fun time(unixSeconds: Long) = buildJsonObject {
        put("text", TIME_FORMAT.format(Instant.ofEpochSecond(unixSeconds)))
        put("time_zone", ZONE.id)
        put("value", unixSeconds)
    }

    private fun distanceValue(meters: Long) = buildJsonObject {
        put("text", if (meters < 1000) "$meters m" else "%.1f km".format(java.util.Locale.ROOT, meters / 1000.0))
        put("value", meters)
    }

    private fun durationValue(seconds: Long) = buildJsonObject {
        put("text", "${(seconds + 59) / 60} min")
        put("value", seconds)
    }

    private fun Stop.point() = Point(lat, lng)

    private fun parsePoint(text: String): Point? {
        val parts = text.split(",")
        if (parts.size != 2) return null
        val lat = parts[0].trim().toDoubleOrNull() ?: return null
        val lng = parts[1].trim().toDoubleOrNull() ?: return null
        if (lat !in -90.0..90.0 || lng !in -180.0..180.0) return null
        return Point(lat, lng)
    }

    companion object {
        const val MAX_TRIP_METERS = 60_000.0
        const val MAX_WALK_METERS = 1_500.0
        private const val WALK_SPEED = 1.3 // m/s
        private const val WALK_DETOUR = 1.25 // street distance / straight line
        private const val BUS_SPEED = 5.5 // m/s between stops
        private const val DWELL_SECONDS = 30L // per intermediate stop
        private const val EARTH_RADIUS = 6_371_000.0
        private const val AGENCY_NAME = "Autobuses urbanos (stand-in)"
        private const val AGENCY_URL = "https://example.org/bus"
        private val ZONE: ZoneId = ZoneId.of("Europe/Madrid")
        private val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm").withZone(ZONE)

        /** The server's own network: two bus lines across Zaragoza. */
        val DEFAULT_LINES = listOf(
            Line(
                shortName = "21", name = "Delicias – Las Fuentes", color = "#E30613", textColor = "#FFFFFF",
                headwaySeconds = 600,
                stops = listOf(
                    Stop("Estación Delicias", 41.6588, -0.9110),
                    Stop("Avenida de Navarra", 41.6561, -0.9003),
                    Stop("Plaza del Portillo", 41.6512, -0.8935),
                    Stop("Plaza de España", 41.6508, -0.8810),
                    Stop("Plaza de San Miguel", 41.6500, -0.8742),
                    Stop("Las Fuentes", 41.6478, -0.8620),
                )
            ),
            Line(
                shortName = "35", name = "Actur – Romareda", color = "#0072BB", textColor = "#FFFFFF",
                headwaySeconds = 720,
                stops = listOf(
                    Stop("Actur", 41.6720, -0.8880),
                    Stop("Puente de Santiago", 41.6585, -0.8790),
                    Stop("Plaza de España", 41.6508, -0.8810),
                    Stop("Plaza de Aragón", 41.6453, -0.8848),
                    Stop("Plaza de San Francisco", 41.6418, -0.8975),
                    Stop("Romareda", 41.6362, -0.9012),
                )
            ),
        )

        fun parseQuery(rawQuery: String?): Map<String, String> =
            rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate { pair ->
                val key = pair.substringBefore("=")
                val value = pair.substringAfter("=", "")
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }

        private fun distance(a: Point, b: Point): Double {
            val dLat = (b.lat - a.lat) * PI / 180
            val dLng = (b.lng - a.lng) * PI / 180
            val h = sin(dLat / 2) * sin(dLat / 2) +
                cos(a.lat * PI / 180) * cos(b.lat * PI / 180) * sin(dLng / 2) * sin(dLng / 2)
            return 2 * EARTH_RADIUS * asin(sqrt(h))
        }

        /** Google's encoded polyline format (5 decimals). */
        private fun encodePolyline(points: List<Point>): String {
            val out = StringBuilder()
            var lastLat = 0L
            var lastLng = 0L
            for (p in points) {
                val lat = (p.lat * 1e5).roundToLong()
                val lng = (p.lng * 1e5).roundToLong()
                encodeValue(lat - lastLat, out)
                encodeValue(lng - lastLng, out)
                lastLat = lat
                lastLng = lng
            }
            return out.toString()
        }

        private fun encodeValue(value: Long, out: StringBuilder) {
            var v = if (value < 0) (value shl 1).inv() else value shl 1
            while (v >= 0x20) {
                out.append(((0x20 or (v and 0x1f).toInt()) + 63).toChar())
                v = v shr 5
            }
            out.append((v + 63).toInt().toChar())
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = DirectionsServer().start(args.firstOrNull()?.toInt() ?: 0)
            println("Directions stand-in at ${server.baseUrl}")
        }
    }
}
