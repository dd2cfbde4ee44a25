// Stand-in for the TelsaRen servers: the static data files read by app.telsaren.ui.TelsaRenUrlSource
// (GET {base}/telsaren/dated_telsaren_stops_info_list.json.gz, .../dated_telsaren_lines_info_list.json.gz,
// .../telsaren/linemaps/{humanId}.webp) and the times endpoint read by TelsaRenRemoteSource
// (GET {base}/telsaRenTimes?stopId={id}, "Authorization: Bearer <token>").
// A tiny HTTP server on the loopback address. Lists come from the network below; each line map is a
// picture drawn from the line's stops (PNG bytes, which Android decodes whatever the file name says);
// times are computed from the timetable below and the clock: arrivals within 30 minutes are real time
// (a countdown written as a time of day, "00:05:30" = 5 min 30 s), later ones the scheduled clock time.
// Settings: telsarenStaticDataUrl = baseUrl, telsarenTimesUrl = timesUrl.
package standin.telsaren

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.BasicStroke
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.util.zip.GZIPOutputStream
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class TelsaRenServer(
    /** Gives "now"; a test may fix it. */
    private val clock: () -> LocalDateTime = { LocalDateTime.now() },
) {
    class Stop(val id: String, val humanId: String, val description: String, val lat: Double, val lng: Double)

    /** A line: its stops from origin A with running minutes, and minutes between departures. */
    class Line(val id: String, val humanId: String, val stops: List<Pair<String, Int>>, val headway: Int)

    val stops = listOf(
        Stop("2101", "101", "Zaragoza Portillo", 41.6506, -0.8940),
        Stop("2102", "102", "Avenida de Navarra", 41.6560, -0.9110),
        Stop("2103", "103", "Utebo Centro", 41.7095, -0.9960),
        Stop("2104", "104", "Casetas Plaza", 41.7220, -1.0230),
        Stop("2201", "201", "Zaragoza Delicias", 41.6580, -0.9130),
        Stop("2202", "202", "Villanueva Estación", 41.7680, -0.8240),
        Stop("2203", "203", "Zuera Plaza", 41.8690, -0.7890),
        Stop("2301", "301", "Cuarte Ayuntamiento", 41.5950, -0.9330),
    )

    val lines = listOf(
        Line("410", "410", listOf("2101" to 0, "2102" to 6, "2103" to 22, "2104" to 30), 20),
        Line("410B", "410B", listOf("2101" to 0, "2102" to 6, "2103" to 22), 60),
        Line("420", "420", listOf("2201" to 0, "2202" to 25, "2203" to 45), 30),
        Line("430", "430", listOf("2101" to 0, "2301" to 18), 30),
    )

    private fun stop(id: String) = stops.first { it.id == id }
    private fun lineIdsOf(stopId: String) = lines.filter { l -> l.stops.any { it.first == stopId } }.map { it.id }

    fun stopsJson() = buildJsonObject {
        put("dateString", "2026-01-15")
        putJsonArray("list") {
            stops.forEach { s ->
                addJsonObject {
                    put("id", s.id); put("humanId", s.humanId); put("description", s.description)
                    put("lat", s.lat.toString()); put("lng", s.lng.toString())
                    putJsonArray("lineIds") { lineIdsOf(s.id).forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } }
                }
            }
        }
    }

    fun linesJson() = buildJsonObject {
        put("dateString", "2026-01-15")
        putJsonArray("list") {
            lines.forEach { l ->
                val ids = l.stops.map { it.first }
                addJsonObject {
                    put("originA", stop(ids.first()).description); put("originB", stop(ids.last()).description)
                    put("stopIdsA", JsonArray(ids.map { kotlinx.serialization.json.JsonPrimitive(it) }))
                    put("stopIdsB", JsonArray(ids.reversed().map { kotlinx.serialization.json.JsonPrimitive(it) }))
                    put("id", l.id); put("humanId", l.humanId)
                    put("description", "${stop(ids.first()).description} - ${stop(ids.last()).description}")
                }
            }
        }
    }

    /** One departure from each terminus every [Line.headway] minutes, 06:00 to 22:00. */
    private fun departures(line: Line) = (6 * 60..22 * 60 step line.headway)

    /**
     * Arrivals at [stopId] from [now] on: at most two per line and direction, in the order the
     * server of the code lists them (line, then direction, then time). Null for an unknown stop.
     */
    fun times(stopId: String, now: LocalDateTime) = if (stops.none { it.id == stopId }) null else buildJsonArray {
        val nowSeconds = now.toLocalTime().toSecondOfDay()
        lines.forEach { line ->
            val total = line.stops.last().second
            listOf(false, true).forEach { reverse ->
                val entry = line.stops.withIndex().firstOrNull { it.value.first == stopId } ?: return@forEach
                // The far terminus of each direction has no departures.
                if (entry.index == (if (reverse) 0 else line.stops.lastIndex)) return@forEach
                val offset = if (reverse) total - entry.value.second else entry.value.second
                val destination = stop((if (reverse) line.stops.first() else line.stops.last()).first).description
                departures(line).map { (it + offset) * 60 }.filter { it >= nowSeconds }.take(2).forEach { arrival ->
                    val wait = arrival - nowSeconds
                    addJsonObject {
                        put("lineId", line.id)
                        put("displayedLineId", line.humanId)
                        put("destination", destination)
                        put("realtime", wait <= 30 * 60)
                        put("timeRepresentation",
                            if (wait <= 30 * 60) "%02d:%02d:%02d".format(0, wait / 60, wait % 60)
                            else "%02d:%02d".format(arrival / 3600 % 24, arrival / 60 % 60))
                    }
                }
            }
        }
    }

    /** The line drawn as a strip with one dot per stop, from origin A (no text: no fonts needed). */
    fun lineMap(humanId: String): ByteArray? {
        val line = lines.firstOrNull { it.humanId == humanId } ?: return null
        val width = 160 + 160 * (line.stops.size - 1)
        val image = BufferedImage(width, 200, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = Color.WHITE; g.fillRect(0, 0, width, 200)
        g.color = Color(0x1E, 0x5A, 0xA8); g.stroke = BasicStroke(8f)
        g.drawLine(80, 100, width - 80, 100)
        line.stops.indices.forEach { i ->
            val x = 80 + 160 * i
            g.fillOval(x - 12, 88, 24, 24)
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** Paths asked for, in order. */
    val requests = java.util.Collections.synchronizedList(mutableListOf<String>())

    private var server: HttpServer? = null

    fun start(port: Int = 0): TelsaRenServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return this
    }

    val baseUrl: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server!!.address.port}"
    val timesUrl: String get() = "$baseUrl/telsaRenTimes"

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += path
        var type = "application/json; charset=utf-8"
        var status = 200
        val body: ByteArray? = when {
            path == "/telsaRenTimes" -> {
                val stopId = exchange.requestURI.rawQuery.orEmpty().split('&')
                    .firstOrNull { it.startsWith("stopId=") }?.let { URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
                    status = 401; "[]".toByteArray()
                } else stopId?.let { times(it, clock()) }?.toString()?.toByteArray()
            }
            path == "/telsaren/dated_telsaren_stops_info_list.json.gz" -> stopsJson().toString().toByteArray()
            path == "/telsaren/dated_telsaren_lines_info_list.json.gz" -> linesJson().toString().toByteArray()
            path.startsWith("/telsaren/linemaps/") && path.endsWith(".webp") ->
                lineMap(path.removePrefix("/telsaren/linemaps/").removeSuffix(".webp"))?.also { type = "image/png" }
            else -> null
        }
        if (body == null) status = 404
        var bytes = body ?: "{\"error\":\"not found\"}".toByteArray()
        if (type.startsWith("application/json") && exchange.requestHeaders.getFirst("Accept-Encoding")?.contains("gzip") == true) {
            bytes = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()
            exchange.responseHeaders.add("Content-Encoding", "gzip")
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
