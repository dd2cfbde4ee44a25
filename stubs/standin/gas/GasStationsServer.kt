// Stand-in for the fuel-price data server (GET /regionGasStations and /pricesHistoric on the
// functions host, which can't be reached here). A small HTTP server on this machine's loopback
// interface with its own petrol stations; each station's price of a product on a day is computed from
// the product's base price, the station's margin and a two-week swing by date. Answers:
//   GET /regionGasStations?regionId=&appId=          -> the region's stations with today's prices and,
//                                                      per product, the 20/40/60/80 percentiles of them
//   GET /pricesHistoric?isoLocalDate=&stationId=&appId= -> the station and, per product it sells, its
//                                                      daily prices of the 30 days before isoLocalDate
// Prices are strings with a decimal comma in the stations (as the data source writes them) and
// numbers in the history. Requests without "Authorization: Bearer ..." get 401, unknown regions or
// stations 404. Start it with GasStationsServer().start(); baseUrl is what the `gas_base_url` setting takes.
package standin.gas

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Clock
import java.time.LocalDate
import java.time.format.DateTimeParseException
import kotlin.math.PI
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class GasStationsServer(private val clock: Clock = Clock.systemUTC()) {

    /** One of the server's stations; [margin] is added to every product's base price. */
    class Station(
        val id: String, val name: String, val address: String, val postalCode: String, val locality: String,
        val lat: Double, val lng: Double, val regionId: String, val margin: Double, val restricted: Boolean,
        val products: List<String>,
    )

    /** Product keys of the data source with their base price in EUR per litre. */
    private val basePrices = linkedMapOf(
        "pbd" to 1.52, "pbe" to 1.61, "pcng" to 1.25, "plng" to 1.19, "plpg" to 0.98, "pda" to 1.47,
        "pdb" to 1.12, "pdp" to 1.58, "p95e5" to 1.59, "p95e10" to 1.55, "p98e5" to 1.74, "p98e10" to 1.70,
    )

    /** Keys of the percentiles and history objects, by product key. */
    private val names = mapOf(
        "pbd" to "BioDiesel", "pbe" to "BioEthanol", "pcng" to "CompressedNaturalGas", "plng" to "LiquidNaturalGas",
        "plpg" to "LiquidPetrolGasses", "pda" to "DieselA", "pdb" to "DieselB", "pdp" to "DieselPremium",
        "p95e5" to "Unleaded95E5", "p95e10" to "Unleaded95E10", "p98e5" to "Unleaded98E5", "p98e10" to "Unleaded98E10",
    )

    private val common = listOf("pda", "p95e5", "p98e5")

    val stations = listOf(
        Station("4101", "Avenida Cataluña", "AVENIDA CATALUÑA, 120", "50014", "ZARAGOZA", 41.6651, -0.8655, "02", 0.020, false, common + "pdp"),
        Station("4102", "Vía Hispanidad", "VIA HISPANIDAD, 75", "50012", "ZARAGOZA", 41.6392, -0.9153, "02", 0.045, false, common + listOf("pdp", "plpg")),
        Station("4103", "Cooperativa Delicias", "CALLE DELICIAS, 61", "50017", "ZARAGOZA", 41.6471, -0.9093, "02", -0.030, true, listOf("pda", "pdb", "p95e5")),
        Station("4104", "Paseo Echegaray", "PASEO ECHEGARAY Y CABALLERO, 2", "50003", "ZARAGOZA", 41.6571, -0.8842, "02", 0.060, false, common + "p95e10"),
        Station("4105", "Autovía de Logroño", "AUTOVIA LOGROÑO KM 3", "50011", "ZARAGOZA", 41.6634, -0.9396, "02", -0.010, false, common + listOf("pbd", "pcng")),
        Station("4106", "Puerta de Huesca", "CARRETERA HUESCA KM 2", "50830", "VILLANUEVA DE GÁLLEGO", 41.7698, -0.8264, "02", 0.005, false, common),
        Station("2801", "Castellana Norte", "PASEO CASTELLANA, 280", "28046", "MADRID", 40.4766, -3.6877, "13", 0.030, false, common),
    )

    private var server: HttpServer? = null

    val baseUrl: String
        get() = "http://localhost:${server!!.address.port}"

    fun start(port: Int = 0): GasStationsServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The price of [product] at [station] on [date], to the tenth of a cent. */
    fun price(station: Station, product: String, date: LocalDate): Double {
        val swing = 0.03 * sin(2 * PI * (date.toEpochDay() + station.id.toInt() % 7) / 14.0)
        return ((basePrices.getValue(product) + station.margin + swing) * 1000).roundToLong() / 1000.0
    }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { '=' in it }.associate {
            val (k, v) = it.split("=", limit = 2)
            k to URLDecoder.decode(v, "UTF-8")
        }
        val today = LocalDate.now(clock)
        val answer: Pair<Int, String> = when {
            exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true -> 401 to "{}"
            exchange.requestURI.path == "/regionGasStations" -> {
                val region = stations.filter { it.regionId == query["regionId"] }
                if (region.isEmpty()) 404 to "{}" else 200 to JsonObject(mapOf(
                    "r" to JsonPrimitive(query["regionId"]),
                    "t" to JsonPrimitive(today.atStartOfDay(clock.zone).toEpochSecond()),
                    "s" to JsonArray(region.map { station(it, today) }),
                    "op" to percentiles(region, today),
                )).toString()
            }
            exchange.requestURI.path == "/pricesHistoric" -> {
                val station = stations.firstOrNull { it.id == query["stationId"] }
                val day = try { LocalDate.parse(query["isoLocalDate"].orEmpty()) } catch (e: DateTimeParseException) { null }
                if (station == null || day == null) 404 to "{}" else 200 to JsonObject(mapOf(
                    "gs" to station(station, today),
                    "ild" to JsonPrimitive(day.toString()),
                    "oph" to JsonObject(names.map { (key, name) ->
                        "pricesHistoric$name" to if (key in station.products) {
                            JsonArray((30 downTo 1).map { JsonPrimitive(price(station, key, day.minusDays(it.toLong()))) })
                        } else JsonNull
                    }.toMap()),
                )).toString()
            }
            else -> 404 to "{}"
        }
        val bytes = answer.second.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(answer.first, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun station(s: Station, date: LocalDate): JsonObject {
        val fields = linkedMapOf(
            "sid" to s.id, "sn" to s.name, "oh" to "L-D: 24H", "mg" to "D", "rm" to "dm", "t" to if (s.restricted) "R" else "P",
            "lat" to s.lat.toString(), "lng" to s.lng.toString(), "gh" to "", "add" to s.address, "pc" to s.postalCode,
            "l" to s.locality, "m" to s.locality, "p" to "ZARAGOZA", "mid" to s.postalCode, "pid" to s.postalCode.take(2),
            "rid" to s.regionId,
        )
        s.products.forEach { fields[it] = "%.3f".format(price(s, it, date)).replace('.', ',') }
        return JsonObject(fields.mapValues { JsonPrimitive(it.value) })
    }

    /** Nearest-rank percentiles of today's prices of each product over the region's stations. */
    private fun percentiles(region: List<Station>, date: LocalDate): JsonObject = JsonObject(names.mapNotNull { (key, name) ->
        val prices = region.filter { key in it.products }.map { price(it, key, date) }.sorted()
        if (prices.isEmpty()) return@mapNotNull null
        fun rank(p: Int) = JsonPrimitive(prices[((p * prices.size + 99) / 100 - 1).coerceAtLeast(0)])
        "pricePercentiles$name" to JsonObject(listOf(20, 40, 60, 80).associate { "percentile$it" to rank(it) })
    }.toMap())
}
