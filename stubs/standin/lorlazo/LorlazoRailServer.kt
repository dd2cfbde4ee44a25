// Stand-in for the commuter rail (Lorlazo) servers the app talks to: the operator's timetable
// servlet (POST {base}/cer/HorariosServlet, read by favorites.firestore2.TimetableRepository) and the
// rail GTFS server (GET {base}/stops, /realTimes, /scheduledTimes, read by app.lorlazo.remote.*).
// A tiny HTTP server on the loopback address. Every answer is computed from the request and the
// timetable below (lines C1 Casetas - Miraflores, C2 Zaragoza Delicias - Cuarte and C3 Cuarte - María de
// Huerva, both directions; trips between lines change trains where they meet); nothing is canned.
// Point the Koin properties "lorlazoGtfsBaseUrl" and "lorlazoTimetableBaseUrl" at baseUrl.
package standin.lorlazo

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.Json

class LorlazoRailServer(
    /** Gives "now" for real times; a test may fix it. */
    private val clock: () -> LocalDateTime = { LocalDateTime.now() },
) {
    class Station(val id: String, val name: String, val lat: String, val lng: String)

    /**
     * A line: its stations in forward order with running minutes from the first one, and its trains:
     * from [first] to [last] (minute of day) every [weekdayStep] minutes on weekdays, [weekendStep] at
     * weekends; forward trains leave [forwardDelay] minutes after the backward ones.
     */
    class Line(
        val id: String, val color: String, val stops: List<Pair<Station, Int>>, val first: Int, val last: Int,
        val weekdayStep: Int, val weekendStep: Int, val forwardDelay: Int, val numberBase: Int,
    ) {
        val minutes get() = stops.last().second
        fun at(station: Station): Int? = stops.find { it.first == station }?.second
    }

    val agencyId = "1071VC"
    private val routeType = 2 // GTFS rail
    private val textColor = "FFFFFF"
    /** Minutes a change of train takes at least. */
    private val changeMinutes = 3

    private val casetas = Station("70600", "Casetas", "41.719450", "-1.019270")
    private val delicias = Station("71801", "Zaragoza Delicias", "41.658360", "-0.910850")
    private val cuarte = Station("70690", "Cuarte", "41.594720", "-0.933610")

    val lines = listOf(
        Line("C1", "E2001A", listOf(casetas to 0, Station("70602", "Utebo", "41.712410", "-0.996480") to 5, delicias to 14,
            Station("70807", "Zaragoza Portillo", "41.649300", "-0.893310") to 18, Station("70816", "Zaragoza Goya", "41.643640", "-0.889020") to 21,
            Station("70819", "Miraflores", "41.635430", "-0.868280") to 26), 6 * 60, 22 * 60 + 30, 30, 60, 5, 15000),
        Line("C2", "0071CE", listOf(delicias to 0, Station("70680", "Plaza", "41.633900", "-0.951530") to 7, cuarte to 15),
            6 * 60 + 20, 22 * 60 + 20, 60, 120, 0, 16000),
        Line("C3", "00A650", listOf(cuarte to 0, Station("70695", "María de Huerva", "41.541250", "-0.994480") to 9),
            6 * 60 + 40, 22 * 60 + 40, 60, 120, 0, 17000),
    )

    /** Every station once, in the order of the lines. */
    val stations: List<Station> = lines.flatMap { line -> line.stops.map { it.first } }.distinct()

    /** A train: its number, line, direction (forward = in the line's station order) and minute of day at its first station. */
    class Trip(val number: String, val line: Line, val forward: Boolean, val startMinute: Int)

    /** Timetable of a date, every line. */
    fun trips(date: LocalDate): List<Trip> {
        val weekend = date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY
        return lines.flatMap { line ->
            val trips = mutableListOf<Trip>()
            var n = 0
            for (minute in line.first..line.last step if (weekend) line.weekendStep else line.weekdayStep) {
                trips += Trip("${line.numberBase + 2 * n}", line, true, minute + line.forwardDelay)
                trips += Trip("${line.numberBase + 1 + 2 * n}", line, false, minute)
                n++
            }
            trips
        }
    }

    /** Minute of day at which the trip stops at the station (which must be on its line). */
    fun minuteAt(trip: Trip, station: Station): Int =
        trip.startMinute + trip.line.at(station)!!.let { if (trip.forward) it else trip.line.minutes - it }

    /** Whether the trip calls at [from] and later at [to]. */
    private fun runs(trip: Trip, from: Station, to: Station): Boolean {
        val a = trip.line.at(from) ?: return false
        val b = trip.line.at(to) ?: return false
        return if (trip.forward) a < b else a > b
    }

    fun head(trip: Trip) = (if (trip.forward) trip.line.stops.last() else trip.line.stops.first()).first.name

    private fun hhmm(minuteOfDay: Int) = "%02d:%02d".format(minuteOfDay / 60, minuteOfDay % 60)

    private fun station(id: String): Station? = stations.find { it.id == id || "${agencyId}_${it.id}" == id }

    private fun linesAt(station: Station) = lines.filter { it.at(station) != null }

    /**
     * The stations a traveller from [origin] to [destination] changes trains at: none when one line
     * serves both, else the fewest changes (at most two) where lines meet.
     */
    fun changes(origin: Station, destination: Station): List<Station>? {
        fun meet(a: Line, b: Line) = a.stops.map { it.first }.firstOrNull { b.at(it) != null }
        val from = linesAt(origin)
        val to = linesAt(destination)
        if (from.any { it in to }) return emptyList()
        for (a in from) for (b in to) meet(a, b)?.let { return listOf(it) }
        for (a in from) for (b in to) for (m in lines) {
            val x = meet(a, m) ?: continue
            val y = meet(m, b) ?: continue
            if (x != y) return listOf(x, y)
        }
        return null
    }

    /** A journey: its trains, one per leg, and the stations where the legs start and end. */
    class Journey(val legs: List<Trip>, val calls: List<Station>)

    /** Every journey of the date from each train leaving [origin], taking at each change the first train that can be caught. */
    fun journeys(origin: Station, destination: Station, date: LocalDate): List<Journey> {
        val changes = changes(origin, destination) ?: return emptyList()
        if (origin == destination) return emptyList()
        val calls = listOf(origin) + changes + destination
        val trips = trips(date)
        fun legTrips(i: Int) = trips.filter { runs(it, calls[i], calls[i + 1]) }.sortedBy { minuteAt(it, calls[i]) }
        val legs = (0 until calls.size - 1).map { legTrips(it) }
        return legs[0].mapNotNull { first ->
            val chain = mutableListOf(first)
            for (i in 1 until legs.size) {
                val ready = minuteAt(chain.last(), calls[i]) + changeMinutes
                chain += legs[i].firstOrNull { minuteAt(it, calls[i]) >= ready } ?: return@mapNotNull null
            }
            Journey(chain, calls)
        }
    }

    // ---- timetable servlet ----

    fun pointToPoint(requestBody: String): JsonObject? {
        val body = Json.parseToJsonElement(requestBody).jsonObject
        val origin = station(body["origen"]?.jsonPrimitive?.content ?: return null) ?: return null
        val destination = station(body["destino"]?.jsonPrimitive?.content ?: return null) ?: return null
        val dateText = body["fchaViaje"]?.jsonPrimitive?.content ?: return null
        val date = LocalDate.parse(dateText, DateTimeFormatter.ofPattern("yyyyMMdd"))
        return buildJsonObject {
            put("actTiempoReal", false)
            putJsonObject("peticion") {
                put("cdgoEstOrigen", origin.id)
                put("cdgoEstDestino", destination.id)
                put("descEstOrigen", origin.name)
                put("descEstDestino", destination.name)
                put("fchaViaje", dateText)
                put("horaDesde", body["horaViajeOrigen"]?.jsonPrimitive?.content ?: "00")
                put("horaHasta", body["horaViajeLlegada"]?.jsonPrimitive?.content ?: "26")
            }
            putJsonArray("horario") {
                journeys(origin, destination, date).forEach { journey ->
                    val departure = minuteAt(journey.legs.first(), origin)
                    val arrival = minuteAt(journey.legs.last(), destination)
                    addJsonObject {
                        put("accesible", true)
                        put("cdgoTren", journey.legs.first().number)
                        put("duracion", "${arrival - departure} min.")
                        put("horaSalida", hhmm(departure))
                        put("horaLlegada", hhmm(arrival))
                        put("linea", journey.legs.first().line.id)
                        put("lineaEstOrigen", journey.legs.first().line.id)
                        put("lineaEstDestino", journey.legs.last().line.id)
                        putJsonArray("trans") {
                            for (i in 1 until journey.legs.size) {
                                val at = journey.calls[i]
                                val next = journey.legs[i]
                                addJsonObject {
                                    put("cdgoEstacion", at.id)
                                    put("cdgoTren", next.number)
                                    put("descEstacion", at.name)
                                    put("horaLlegada", hhmm(minuteAt(journey.legs[i - 1], at)))
                                    put("horaSalida", hhmm(minuteAt(next, at)))
                                    put("linea", next.line.id)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // ---- GTFS server ----

    private fun routeJson(line: Line): JsonObject = buildJsonObject {
        put("t", routeType)
        put("i", "${agencyId}_${line.id}")
        put("h", line.id)
        put("n", line.id)
        put("c", line.color)
        put("tc", textColor)
    }

    private fun stopWithRoutes(station: Station): JsonObject = buildJsonObject {
        putJsonObject("c") { put("a", agencyId); put("t", routeType) }
        putJsonObject("s") {
            put("i", "${agencyId}_${station.id}")
            put("h", station.id)
            put("n", station.name)
            put("t", station.lat)
            put("g", station.lng)
        }
        put("r", buildJsonArray { linesAt(station).forEach { add(routeJson(it)) } })
    }

    fun stops(agency: String): JsonArray = buildJsonArray {
        if (agency == agencyId) stations.forEach { add(stopWithRoutes(it)) }
    }

    /** Whether the trip leaves the station (calls there and goes on). */
    fun leaves(trip: Trip, station: Station): Boolean =
        trip.line.at(station)?.let { if (trip.forward) it < trip.line.minutes else it > 0 } ?: false

    /** Departures from the station in the next hours, as seconds from now, soonest first. */
    fun realTimes(stopId: String): JsonObject? {
        val station = station(stopId) ?: return null
        val now = clock()
        val nowSecond = now.toLocalTime().toSecondOfDay().toLong()
        val rows = listOf(now.toLocalDate(), now.toLocalDate().plusDays(1)).flatMapIndexed { day, date ->
            trips(date).filter { leaves(it, station) }
                .map { trip -> trip to day * 86400L + minuteAt(trip, station) * 60L - nowSecond }
        }.filter { it.second >= 0 }.sortedBy { it.second }.take(10)
        return buildJsonObject {
            put("stopWithRoutesData", stopWithRoutes(station))
            putJsonArray("stopRoutesSimpleRealTimesList") {
                rows.forEach { (trip, seconds) ->
                    addJsonObject {
                        put("hi", trip.line.id)
                        put("c", trip.line.color)
                        put("tc", textColor)
                        put("h", head(trip))
                        put("s", seconds)
                        put("p", if (trip.forward) "1" else "2")
                    }
                }
            }
        }
    }

    /** Today's stop times at the station per line and direction, as seconds since midnight. */
    fun scheduledTimes(stopId: String): JsonObject? {
        val station = station(stopId) ?: return null
        val trips = trips(clock().toLocalDate()).filter { leaves(it, station) }
        return buildJsonObject {
            put("si", "${agencyId}_${station.id}")
            put("sh", station.id)
            put("sn", station.name)
            putJsonArray("tl") {
                trips.groupBy { it.line to it.forward }.forEach { (key, inDirection) ->
                    addJsonObject {
                        put("r", "${agencyId}_${key.first.id}")
                        put("t", routeType)
                        put("hi", key.first.id)
                        put("c", key.first.color)
                        put("tc", textColor)
                        put("h", head(inDirection.first()))
                        putJsonArray("l") { inDirection.forEach { add(minuteAt(it, station) * 60L) } }
                    }
                }
            }
        }
    }

    // ---- HTTP ----

    private var server: HttpServer? = null

    /** Starts on a free loopback port and returns the base URL. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return baseUrl
    }

    val baseUrl: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server!!.address.port}"

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            k to URLDecoder.decode(v, "UTF-8")
        }
        val answer: JsonElement? = when (exchange.requestURI.path) {
            "/cer/HorariosServlet" ->
                if (exchange.requestMethod == "POST") pointToPoint(exchange.requestBody.readBytes().decodeToString()) else null
            "/stops" -> query["a"]?.let { stops(it) }
            "/realTimes" -> query["s"]?.let { realTimes(it) }
            "/scheduledTimes" -> query["s"]?.let { scheduledTimes(it) }
            else -> null
        }
        val bytes = (answer?.toString() ?: "{\"error\":\"not found\"}").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
