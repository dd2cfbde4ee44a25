// Stand-in for the tram real-time server read by app.favorites2.TramStopRepository
// (GET {base}{platformId}.json -> {lastUpdated, destinos:[{linea, destino, minutos}], geometry, id, title, uri}).
// A tiny HTTP server on the loopback address. Answers are computed from the request, the clock and
// the timetable below (line L1, both directions); nothing is canned. An unknown platform gets 404.
// Point the Koin property "tramRealTimeBaseUrl" at baseUrl (it ends in "/").
package standin.tram

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class TramArrivalsServer(
    /** Gives "now"; a test may fix it. */
    private val clock: () -> LocalDateTime = { LocalDateTime.now() },
) {
    /** A platform: one side of a stop, served by trams of one direction. */
    class Platform(val id: String, val name: String, val lat: Double, val lng: Double, val towardsMagoDeOz: Boolean, val minutesFromStart: Int)

    val lineId = "L1"
    private val terminusA = "Avenida de la Academia"
    private val terminusB = "Mago de Oz"

    /** Stops of L1 from Avenida de la Academia, with running minutes from there. */
    private val stops = listOf(
        Triple("101", "Avenida de la Academia", 0),
        Triple("102", "Parque Goya", 3),
        Triple("103", "Plaza España", 9),
        Triple("104", "Gran Vía", 12),
        Triple("105", "Romareda", 18),
        Triple("106", "Mago de Oz", 27),
    )
    private val lineMinutes = stops.last().third
    private val coordinates = mapOf(
        "101" to (41.68621 to -0.86703), "102" to (41.67931 to -0.87059), "103" to (41.65164 to -0.87994),
        "104" to (41.64762 to -0.88383), "105" to (41.63540 to -0.90160), "106" to (41.62790 to -0.92540),
    )

    /** Platform "<stop>1" is served towards Mago de Oz, "<stop>2" towards Avenida de la Academia. */
    val platforms: List<Platform> = stops.flatMap { (stop, name, minutes) ->
        val (lat, lng) = coordinates.getValue(stop)
        listOf(
            Platform("${stop}1", name, lat, lng, true, minutes),
            Platform("${stop}2", name, lat, lng, false, lineMinutes - minutes),
        )
    }

    /** Departures from either terminus: every 5 min on weekdays, every 10 min at weekends, 05:00-23:59. */
    private fun headway(now: LocalDateTime) =
        if (now.dayOfWeek == DayOfWeek.SATURDAY || now.dayOfWeek == DayOfWeek.SUNDAY) 10 else 5

    /** Whole minutes until the next (at most) two trams reach the platform. */
    fun nextArrivals(platform: Platform, now: LocalDateTime, count: Int = 2): List<Int> {
        val step = headway(now)
        val nowMinute = now.hour * 60 + now.minute
        val result = mutableListOf<Int>()
        var departure = 5 * 60
        while (departure <= 23 * 60 + 59 && result.size < count) {
            val arrival = departure + platform.minutesFromStart
            if (arrival >= nowMinute) result += arrival - nowMinute
            departure += step
        }
        return result
    }

    fun answer(platformId: String): JsonObject? {
        val platform = platforms.firstOrNull { it.id == platformId } ?: return null
        val now = clock()
        val destination = if (platform.towardsMagoDeOz) terminusB else terminusA
        return buildJsonObject {
            put("lastUpdated", now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
            putJsonArray("destinos") {
                nextArrivals(platform, now).forEach { minutes ->
                    addJsonObject {
                        put("linea", lineId)
                        put("destino", destination.uppercase())
                        put("minutos", minutes)
                    }
                }
            }
            putJsonObject("geometry") {
                put("type", "Point")
                putJsonArray("coordinates") {
                    add(kotlinx.serialization.json.JsonPrimitive(platform.lng))
                    add(kotlinx.serialization.json.JsonPrimitive(platform.lat))
                }
            }
            put("id", platform.id)
            put("title", "${platform.id} ${platform.name}")
            put("uri", "$baseUrl${platform.id}")
        }
    }

    private var server: HttpServer? = null

    fun start(port: Int = 0): TramArrivalsServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return this
    }

    val baseUrl: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server!!.address.port}/"

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/')
        val answer = if (exchange.requestMethod == "GET" && name.endsWith(".json")) answer(name.removeSuffix(".json")) else null
        val bytes = (answer?.toString() ?: "{\"error\":\"unknown stop\"}").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
