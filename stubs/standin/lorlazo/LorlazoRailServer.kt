// Stand-in for the commuter rail (Lorlazo) servers the app talks to: the operator's timetable
// servlet (POST {base}/cer/HorariosServlet, read by favorites.firestore2.TimetableRepository) and the
// rail GTFS server (GET {base}/stops, /realTimes, /scheduledTimes, read by app.lorlazo.remote.*).
// A tiny HTTP server on the loopback address. Every answer is computed from the request and the
// timetable below (one line, C1 Casetas - Miraflores, both directions); nothing is canned.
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
    class Station(val id: String, val name: String, val lat: String, val lng: String, val minutesFromCasetas: Int)

    val agencyId = "1071VC"
    val lineId = "C1"
    private val routeType = 2 // GTFS rail
    private val color = "E2001A"
    private val textColor = "FFFFFF"

    /** Stations of line C1 in direction A order, with running minutes from the first one. */
    val stations = listOf(
        Station("70600", "Casetas", "41.719450", "-1.019270", 0),
        Station("70602", "Utebo", "41.712410", "-0.996480", 5),
        Station("71801", "Zaragoza Delicias", "41.658360", "-0.910850", 14),
        Station("70807", "Zaragoza Portillo", "41.649300", "-0.893310", 18),
        Station("70816", "Zaragoza Goya", "41.643640", "-0.889020", 21),
        Station("70819", "Miraflores", "41.635430", "-0.868280", 26),
    )
    private val lineMinutes = stations.last().minutesFromCasetas

    /** A train: its number, direction (true = towards Miraflores) and minute of day at its first station. */
    class Trip(val number: String, val towardsMiraflores: Boolean, val startMinute: Int)

    /** Timetable of a date: every 30 min on weekdays, every 60 min at weekends, 06:00-22:30. */
    fun trips(date: LocalDate): List<Trip> {
        val weekend = date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY
        val step = if (weekend) 60 else 30
        val trips = mutableListOf<Trip>()
        var n = 0
        for (minute in 6 * 60..22 * 60 + 30 step step) {
            trips += Trip("${15000 + 2 * n}", true, minute + 5)
            trips += Trip("${15001 + 2 * n}", false, minute)
            n++
        }
        return trips
    }

    /** Minute of day at which the trip stops at the station. */
    fun minuteAt(trip: Trip, station: Station): Int =
        trip.startMinute + if (trip.towardsMiraflores) station.minutesFromCasetas else lineMinutes - station.minutesFromCasetas

    private fun head(trip: Trip) = if (trip.towardsMiraflores) stations.last().name else stations.first().name

    private fun hhmm(minuteOfDay: Int) = "%02d:%02d".format(minuteOfDay / 60, minuteOfDay % 60)

    private fun station(id: String): Station? = stations.find { it.id == id || "${agencyId}_${it.id}" == id }

    // ---- timetable servlet ----

    fun pointToPoint(requestBody: String): JsonObject? {
        val body = Json.parseToJsonElement(requestBody).jsonObject
        val origin = station(body["origen"]?.jsonPrimitive?.content ?: return null) ?: return null
        val destination = station(body["destino"]?.jsonPrimitive?.content ?: return null) ?: return null
        val dateText = body["fchaViaje"]?.jsonPrimitive?.content ?: return null
        val date = LocalDate.parse(dateText, DateTimeFormatter.ofPattern("yyyyMMdd"))
        val towardsMiraflores = destination.minutesFromCasetas > origin.minutesFromCasetas
        val trips = if (origin == destination) emptyList() else
            trips(date).filter { it.towardsMiraflores == towardsMiraflores }.sortedBy { minuteAt(it, origin) }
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
                trips.forEach { trip ->
                    val departure = minuteAt(trip, origin)
                    val arrival = minuteAt(trip, destination)
                    addJsonObject {
                        put("accesible", true)
                        put("cdgoTren", trip.number)
                        put("duracion", "${arrival - departure} min.")
                        put("horaSalida", hhmm(departure))
                        put("horaLlegada", hhmm(arrival))
                        put("linea", lineId)
                        put("lineaEstOrigen", lineId)
                        put("lineaEstDestino", lineId)
                        putJsonArray("trans") {}
                    }
                }
            }
        }
    }

    // ---- GTFS server ----

    private fun routeJson(): JsonObject = buildJsonObject {
        put("t", routeType)
        put("i", "${agencyId}_$lineId")
        put("h", lineId)
        put("n", lineId)
        put("c", color)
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
        put("r", buildJsonArray { add(routeJson()) })
    }

    fun stops(agency: String): JsonArray = buildJsonArray {
        if (agency == agencyId) stations.forEach { add(stopWithRoutes(it)) }
    }

    /** Departures from the station in the next hours, as seconds from now, soonest first. */
    fun realTimes(stopId: String): JsonObject? {
        val station = station(stopId) ?: return null
        val now = clock()
        val nowSecond = now.toLocalTime().toSecondOfDay().toLong()
        val rows = listOf(now.toLocalDate(), now.toLocalDate().plusDays(1)).flatMapIndexed { day, date ->
            trips(date).filter { trip -> trip.towardsMiraflores && station != stations.last() || !trip.towardsMiraflores && station != stations.first() }
                .map { trip -> trip to day * 86400L + minuteAt(trip, station) * 60L - nowSecond }
        }.filter { it.second >= 0 }.sortedBy { it.second }.take(10)
        return buildJsonObject {
            put("stopWithRoutesData", stopWithRoutes(station))
            putJsonArray("stopRoutesSimpleRealTimesList") {
                rows.forEach { (trip, seconds) ->
                    addJsonObject {
                        put("hi", lineId)
                        put("c", color)
                        put("tc", textColor)
                        put("h", head(trip))
                        put("s", seconds)
                        put("p", if (trip.towardsMiraflores) "1" else "2")
                    }
                }
            }
        }
    }

    /** Today's stop times at the station per direction, as seconds since midnight. */
    fun scheduledTimes(stopId: String): JsonObject? {
        val station = station(stopId) ?: return null
        val trips = trips(clock().toLocalDate())
        return buildJsonObject {
            put("si", "${agencyId}_${station.id}")
            put("sh", station.id)
            put("sn", station.name)
            putJsonArray("tl") {
                listOf(true, false).forEach { towardsMiraflores ->
                    val last = if (towardsMiraflores) stations.last() else stations.first()
                    if (station == last) return@forEach
                    val inDirection = trips.filter { it.towardsMiraflores == towardsMiraflores }
                    addJsonObject {
                        put("r", "${agencyId}_$lineId")
                        put("t", routeType)
                        put("hi", lineId)
                        put("c", color)
                        put("tc", textColor)
                        put("h", last.name)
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
