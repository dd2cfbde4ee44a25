// Stand-in for the bus real-time server read by bus.BusStopRealTimeRepository
// (GET {base}tuzsa-{stopNumber}.json -> {lastUpdated, destinos:[{linea, destino, primero, segundo}], geometry, id, title}).
// A tiny HTTP server on the loopback address. Answers are computed from the request, the clock and
// its own network below (lines 21, 35, C1 with their stops, running times and headways); nothing is
// canned. A time is "N minutos." or "En parada." (bus at the stop); an unknown stop gets 404.
// Point the Koin property "busRealTimeBaseUrl" at baseUrl (it ends in "/").
package standin.bus

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class BusArrivalsServer(
    /** Gives "now"; a test may fix it. */
    private val clock: () -> LocalDateTime = { LocalDateTime.now() },
) {
    class Stop(val number: String, val name: String, val lat: Double, val lng: Double)

    /** A line: stops of direction A in order (direction B runs them backwards), minutes between stops, headway. */
    class Line(val name: String, val stopsA: List<String>, val minutesBetweenStops: Int, val headway: Int)

    val stops = listOf(
        Stop("101", "Plaza España", 41.651610, -0.880440),
        Stop("102", "Paseo Independencia", 41.648780, -0.882610),
        Stop("103", "Plaza Aragón", 41.645690, -0.884370),
        Stop("104", "Paseo Pamplona", 41.646990, -0.888470),
        Stop("105", "Avenida Madrid", 41.652880, -0.903950),
        Stop("106", "Vía Hispanidad", 41.640540, -0.904430),
        Stop("107", "Parque Goya", 41.675990, -0.878940),
        Stop("108", "Puerto Venecia", 41.618410, -0.901700),
    ).associateBy { it.number }

    val lines = listOf(
        Line("21", listOf("104", "103", "102", "101"), 3, 8),
        Line("35", listOf("107", "101", "102", "105", "106"), 4, 10),
        Line("C1", listOf("103", "108"), 12, 15),
    )

    /** First and last departure from each terminus. */
    private val firstDeparture = 6 * 60
    private val lastDeparture = 23 * 60

    /** Whole minutes until the next (at most) two buses of one direction reach the stop. */
    fun nextArrivals(minutesFromTerminus: Int, headway: Int, now: LocalDateTime, count: Int = 2): List<Int> {
        val nowMinute = now.hour * 60 + now.minute
        val result = mutableListOf<Int>()
        var departure = firstDeparture
        while (departure <= lastDeparture && result.size < count) {
            val arrival = departure + minutesFromTerminus
            if (arrival >= nowMinute) result += arrival - nowMinute
            departure += headway
        }
        return result
    }

    private fun timeText(minutes: Int) = if (minutes == 0) "En parada." else "$minutes minutos."

    fun answer(stopNumber: String): JsonObject? {
        val stop = stops[stopNumber] ?: return null
        val now = clock()
        return buildJsonObject {
            put("lastUpdated", now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
            putJsonArray("destinos") {
                for (line in lines) {
                    for (route in listOf(line.stopsA, line.stopsA.reversed())) {
                        val index = route.indexOf(stopNumber)
                        // Not served, or the terminus where this direction ends.
                        if (index < 0 || index == route.lastIndex) continue
                        val times = nextArrivals(index * line.minutesBetweenStops, line.headway, now)
                        addJsonObject {
                            put("linea", line.name.uppercase())
                            put("destino", stops.getValue(route.last()).name.uppercase() + ".")
                            times.getOrNull(0)?.let { put("primero", timeText(it)) }
                            times.getOrNull(1)?.let { put("segundo", timeText(it)) }
                        }
                    }
                }
            }
            putJsonObject("geometry") {
                putJsonArray("coordinates") {
                    add(JsonPrimitive(stop.lng))
                    add(JsonPrimitive(stop.lat))
                }
            }
            put("id", "tuzsa-${stop.number}")
            put("title", "(${stop.number}) ${stop.name}")
        }
    }

    private var server: HttpServer? = null

    fun start(port: Int = 0): BusArrivalsServer {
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
        val body = Regex("tuzsa-(.+)\\.json").matchEntire(name)?.let { answer(it.groupValues[1]) }
        val bytes = (body?.toString() ?: "{\"error\":\"unknown stop\"}").toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (body == null || exchange.requestMethod != "GET") 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
