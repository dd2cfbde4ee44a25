// Stand-in for the city's bike-share station service (the server behind BikeProvider2), which
// can't be had here. It serves the station list in the service's format from its own station
// table; the bikes and docks free at each open station are computed from the station's capacity
// and the time of the request, so they change during the day and never exceed the capacity.
// Runs on this machine (loopback, free port); point the Koin property "bike_base_url" at baseUrl.
package standin.bike

import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.BikeProvider2
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.entities.BikeStationStatusResponse
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.entities.Geometry
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.entities.ResultItem
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneId

class BikeStationServer(
    private val stations: List<Station> = DEFAULT_STATIONS,
    private val clock: () -> Instant = { Instant.now() },
    port: Int = 0,
) : AutoCloseable {

    /** One station of the table: its capacity is the number of docks it has. */
    data class Station(
        val id: Int,
        val title: String,
        val lat: Double,
        val lng: Double,
        val capacity: Int,
        val open: Boolean = true,
    )

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port

    /** Value for the Koin property [BikeProvider2.BIKE_BASE_URL_PROPERTY]. */
    val baseUrl: String get() = "http://localhost:$port$BASE_PATH"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (exchange.requestMethod != "GET" || path != "$BASE_PATH/${BikeProvider2.STATIONS_PATH}") {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val query = parseQuery(exchange.requestURI.rawQuery)
        val start = query["start"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val rows = query["rows"]?.toIntOrNull()?.coerceIn(1, MAX_ROWS) ?: DEFAULT_ROWS
        val body = JSON.encodeToString(BikeStationStatusResponse.serializer(), page(start, rows, clock()))
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The stations from [start], at most [rows] of them, as they stand at [now]. */
    fun page(start: Int, rows: Int, now: Instant): BikeStationStatusResponse {
        val slice = stations.drop(start).take(rows)
        return BikeStationStatusResponse(
            result = slice.map { toItem(it, now) },
            start = start,
            totalCount = stations.size,
            rows = slice.size,
        )
    }

    private fun toItem(station: Station, now: Instant): ResultItem {
        val bikes = if (station.open) bikesAt(station, now) else 0
        // A station with many bikes out keeps a dock or two out of service, so bikes + docks can
        // be less than the capacity, never more.
        val outOfService = if (station.open) (station.id + minuteOfDay(now) / 60) % 3 else station.capacity
        val docks = if (station.open) (station.capacity - bikes - outOfService).coerceAtLeast(0) else 0
        return ResultItem(
            lastUpdated = now.toString(),
            estado = if (station.open) "OPN" else "CLS",
            title = station.title,
            geometry = Geometry(coordinates = listOf(station.lng, station.lat), type = "Point"),
            id = station.id.toString().padStart(3, '0'),
            anclajesDisponibles = docks,
            bicisDisponibles = bikes,
        )
    }

    /**
     * Bikes at a station follow a daily swing: they leave residential stations in the morning and
     * come back in the evening, each station with its own phase; the value moves every 5 minutes.
     */
    private fun bikesAt(station: Station, now: Instant): Int {
        val slot = minuteOfDay(now) / 5 // 0..287
        val phase = (station.id * 37) % 288
        val position = (slot + phase) % 288
        val triangle = if (position < 144) position else 287 - position // 0..143
        return triangle * station.capacity / 143
    }

    private fun minuteOfDay(now: Instant): Int = now.atZone(ZONE).let { it.hour * 60 + it.minute }

    private fun parseQuery(rawQuery: String?): Map<String, String> =
        rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    companion object {
        const val BASE_PATH = "/sede/servicio/urbanismo-infraestructuras"
        private const val DEFAULT_ROWS = 50
        private const val MAX_ROWS = 500
        private val ZONE: ZoneId = ZoneId.of("Europe/Madrid")
        private val JSON = Json { encodeDefaults = true }

        /** A few stations around the city centre. */
        val DEFAULT_STATIONS = listOf(
            Station(1, "Plaza España", 41.6508, -0.8806, 20),
            Station(2, "Plaza del Pilar", 41.6562, -0.8784, 18),
            Station(3, "Paseo Independencia", 41.6487, -0.8833, 24),
            Station(4, "Plaza Paraíso", 41.6437, -0.8840, 16),
            Station(5, "Estación Delicias", 41.6588, -0.9110, 22),
            Station(6, "Plaza San Francisco", 41.6425, -0.8985, 15),
            Station(7, "Parque Grande", 41.6355, -0.8935, 12, open = false),
            Station(8, "Puente de Piedra", 41.6574, -0.8760, 14),
        )

        /** Runs the server until stopped: `BikeStationServer [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BikeStationServer(port = args.firstOrNull()?.toInt() ?: 0)
            println("Bike stations served at ${server.baseUrl}/${BikeProvider2.STATIONS_PATH}")
        }
    }
}
