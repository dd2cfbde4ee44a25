// Stand-in for the app's day price summary endpoint (GET /dayPricesSummary on the functions host, which
// can't be reached here). A small HTTP server on this machine's loopback interface: it computes the
// day's average, highest and lowest electricity price from its own hourly price curve for the requested
// app's region and today's date. Requests without an "Authorization: Bearer ..." header get 401, an
// unknown appId gets 404. Start it with PricesServer().start(); baseUrl is what the app's
// `functions_base_url` setting takes.
package standin.prices

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Clock
import java.time.LocalDate
import kotlin.math.PI
import kotlin.math.cos

class PricesServer(private val clock: Clock = Clock.systemUTC()) {

    private var server: HttpServer? = null

    /** Regions the endpoint knows, with their base price in EUR/MWh. */
    private val basePrices = mapOf("zgz" to 92.0, "mad" to 95.0, "bcn" to 98.0)

    val baseUrl: String
        get() = "http://localhost:${server!!.address.port}"

    fun start(port: Int = 0): PricesServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/dayPricesSummary") { exchange -> handle(exchange) }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    /** Hourly prices of a day: a morning and an evening peak over the region's base price, by weekday. */
    fun hourlyPrices(appId: String, date: LocalDate): List<Double> {
        val base = basePrices.getValue(appId) * if (date.dayOfWeek.value >= 6) 0.8 else 1.0
        return (0 until 24).map { hour ->
            val morning = 25 * cos((hour - 9) * PI / 6).coerceAtLeast(0.0)
            val evening = 40 * cos((hour - 20) * PI / 6).coerceAtLeast(0.0)
            val night = if (hour < 6) -20.0 else 0.0
            base + morning + evening + night
        }
    }

    private fun handle(exchange: HttpExchange) {
        val params = exchange.requestURI.rawQuery.orEmpty().split("&")
            .mapNotNull { it.split("=", limit = 2).takeIf { p -> p.size == 2 } }
            .associate { (k, v) -> k to v }
        val appId = params["appId"]
        val (code, body) = when {
            exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true -> 401 to "{}"
            appId == null || appId !in basePrices -> 404 to "{}"
            else -> {
                val today = LocalDate.now(clock)
                val prices = hourlyPrices(appId, today)
                200 to """{"averagePrice":${prices.average()},"maxPrice":${prices.max()},""" +
                    """"minPrice":${prices.min()},"localDateISO":"$today"}"""
            }
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
