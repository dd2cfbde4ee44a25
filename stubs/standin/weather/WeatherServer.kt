// Stand-in for the app's weather server (GET /weather on the functions host, which can't be reached
// here). A small HTTP server on this machine's loopback interface that computes a forecast for the
// requested point and time from its own climate model: seasonal and daily temperature curves by
// latitude, a repeatable day-to-day weather pattern seeded by place and date, sunrise and sunset
// from astronomy.AstronomicalCalculator, the time zone from its own list of places (else from the
// longitude), and summaries in the requested language (es, else en). Requests without an
// "Authorization: Bearer ..." header get 401, as the app always sends one.
// GET /weatherTiles?o=layer&x=&y=&z=&t= draws a 256 px PNG map tile of the same model for that layer
// and time: 16 px cells, each coloured by the layer's value at the cell's centre.
// Start it with WeatherServer().start(); baseUrl is what the app's `weather_base_url` setting takes.
package standin.weather

import astronomy.AstronomicalCalculator
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.torravel.weather.domain.entities.DayData
import com.torravel.weather.domain.entities.HourData
import com.torravel.weather.domain.entities.MinuteData
import com.torravel.weather.domain.entities.NextDaysData
import com.torravel.weather.domain.entities.NextHoursData
import com.torravel.weather.domain.entities.NextMinutesData
import com.torravel.weather.domain.entities.NowData
import com.torravel.weather.domain.entities.WeatherData
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.Json

class WeatherServer(private val clock: Clock = Clock.systemUTC()) {

    private var server: HttpServer? = null

    /** Requests served so far, newest last ("/weather?lat=..."). */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val baseUrl: String
        get() = "http://localhost:${server!!.address.port}/"

    fun start(port: Int = 0): WeatherServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/weather") { exchange -> handle(exchange) }
        http.createContext("/weatherTiles") { exchange -> handleTile(exchange) }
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
            if (exchange.requestURI.path != "/weather") return respond(exchange, 404, "not found")
            if (auth == null || !auth.startsWith("Bearer ")) return respond(exchange, 401, "missing token")
            val query = parseQuery(exchange.requestURI.rawQuery)
            val lat = query["lat"]?.toDoubleOrNull()
            val lng = query["lng"]?.toDoubleOrNull()
            if (lat == null || lng == null || lat !in -90.0..90.0 || lng !in -180.0..180.0) {
                return respond(exchange, 400, "lat and lng required")
            }
            val body = Json.encodeToString(WeatherData.serializer(), forecast(lat, lng, query["lang"] ?: "en"))
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            respond(exchange, 200, body)
        }
    }

    private fun handleTile(exchange: HttpExchange) {
        exchange.use {
            requests.add(exchange.requestURI.toString())
            val auth = exchange.requestHeaders.getFirst("Authorization")
            if (auth == null || !auth.startsWith("Bearer ")) return respond(exchange, 401, "missing token")
            val query = parseQuery(exchange.requestURI.rawQuery)
            val (x, y, z, t) = listOf("x", "y", "z", "t").map { query[it]?.toLongOrNull() }
            val layer = query["o"]
            if (x == null || y == null || z == null || t == null || z !in 0..20 || layer !in tileLayers) {
                return respond(exchange, 400, "o, x, y, z and t required")
            }
            val png = tile(layer!!, x.toInt(), y.toInt(), z.toInt(), Instant.ofEpochSecond(t))
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.write(png)
        }
    }

    private val tileLayers = setOf("PAC0", "PR0", "PA0", "PAR0", "PAS0", "WND", "WS10", "TS0", "TS10", "TA2", "TD2", "APM", "HRD0", "CL", "SD0")

    /** The layer's value at a point and time, scaled to 0..1 (0 draws nothing). */
    private fun layerValue(layer: String, lat: Double, lng: Double, t: Instant): Double {
        val zone = zoneFor(lat, lng)
        val date = t.atZone(zone).toLocalDate()
        return when (layer) {
            "PAC0", "PR0", "PA0", "PAR0", "PAS0", "SD0" -> min(1.0, rainAt(lat, lng, zone, t) / 4.5)
            "WND", "WS10" -> windAt(lat, lng, t) / 10.0
            "APM" -> (pressure(lat, lng, date) - 995.0) / 40.0
            "HRD0" -> humidity(lat, lng, date) / 100.0
            "CL" -> cloudiness(lat, lng, date)
            else -> max(0.01, min(1.0, (temperatureAt(lat, lng, zone, t) + 10.0) / 50.0))
        }
    }

    private fun tile(layer: String, x: Int, y: Int, z: Int, t: Instant): ByteArray {
        val image = java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_ARGB)
        val n = (1 shl z).toDouble()
        for (cy in 0 until 16) for (cx in 0 until 16) {
            val lng = (x + (cx + 0.5) / 16) / n * 360.0 - 180.0
            val lat = Math.toDegrees(kotlin.math.atan(kotlin.math.sinh(PI * (1 - 2 * (y + (cy + 0.5) / 16) / n))))
            val v = layerValue(layer, lat, lng, t)
            if (v <= 0.0) continue
            // Blue (low) to red (high), half transparent.
            val argb = (160 shl 24) or ((255 * v).toInt() shl 16) or (64 shl 8) or (255 * (1 - v)).toInt()
            for (py in 0 until 16) for (px in 0 until 16) image.setRGB(cx * 16 + px, cy * 16 + py, argb)
        }
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun respond(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    /** The forecast for a point at the server's current time. */
    fun forecast(lat: Double, lng: Double, lang: String): WeatherData {
        val now = Instant.now(clock)
        val zone = zoneFor(lat, lng)
        val offset = zone.rules.getOffset(now).totalSeconds
        val today = now.atZone(zone).toLocalDate()
        val days = (0 until 14).map { day(lat, lng, zone, today.plusDays(it.toLong()), lang) }
        // Hours from the location's midnight: the screen shows today's 24 and scrolls to the current one.
        val hourStart = today.atStartOfDay(zone).toInstant()
        val hours = (0 until 48).map { hour(lat, lng, zone, hourStart.plusSeconds(3600L * it)) }
        val rainingNow = rainAt(lat, lng, zone, now) > 0.0
        val minuteStart = now.truncatedTo(ChronoUnit.MINUTES)
        val minutes = (0..60).map { m ->
            val t = minuteStart.plusSeconds(60L * m)
            MinuteData(t.epochSecond, round1(rainAt(lat, lng, zone, t) * 10) / 10)
        }
        val todayData = days.first()
        val nowTemp = temperatureAt(lat, lng, zone, now)
        val wind = windAt(lat, lng, now)
        val nowIcon = icon(cloudiness(lat, lng, today), rainAt(lat, lng, zone, now), nowTemp, isDay(todayData, now), wind)
        return WeatherData(
            latitude = lat.toString(),
            longitude = lng.toString(),
            unixTime = now.epochSecond,
            timeZone = zone.id,
            timeZoneOffsetSeconds = offset,
            langCode = language(lang),
            nowData = NowData(
                summary = text(lang, nowIcon),
                temperature = round1(nowTemp),
                feltTemperature = round1(feltTemperature(nowTemp, wind, humidity(lat, lng, today))),
                humidity = humidity(lat, lng, today),
                windSpeed = round1(wind),
                windBearing = windBearing(lat, lng, today),
                pressure = pressure(lat, lng, today),
                iconId = nowIcon,
                precipProbability = todayData.precipProbability,
                rain = if (rainingNow && nowTemp > 1.0) round1(rainAt(lat, lng, zone, now)) else null,
                snow = if (rainingNow && nowTemp <= 1.0) round1(rainAt(lat, lng, zone, now)) else null,
            ),
            nextMinutesData = NextMinutesData(
                summary = text(lang, if (rainingNow) "rain" else "clear"),
                list = minutes,
            ),
            nextHoursData = NextHoursData(summary = todayData.summary, list = hours),
            nextDaysData = NextDaysData(summary = weekSummary(days, lang), list = days),
        )
    }

    private fun day(lat: Double, lng: Double, zone: ZoneId, date: LocalDate, lang: String): DayData {
        val start = date.atStartOfDay(zone)
        val temps = (0 until 24).map { temperatureAt(lat, lng, zone, start.plusHours(it.toLong()).toInstant()) }
        val rain = (0 until 24).sumOf { rainAt(lat, lng, zone, start.plusHours(it.toLong()).toInstant()) }
        val probability = rainProbability(lat, lng, date)
        val wind = windAt(lat, lng, start.plusHours(14).toInstant())
        val sun = sunTimes(lat, lng, zone, date)
        val iconId = icon(cloudiness(lat, lng, date), if (probability > 0.5) rain else 0.0, temps.max(), true, wind)
        return DayData(
            unixTime = start.toEpochSecond(),
            summary = text(lang, iconId),
            iconId = iconId,
            tempMax = round1(temps.max()),
            tempMin = round1(temps.min()),
            humidity = humidity(lat, lng, date),
            windSpeed = round1(wind),
            windBearing = windBearing(lat, lng, date),
            pressure = pressure(lat, lng, date),
            precipProbability = probability,
            rain = if (temps.average() > 1.0) round1(rain) else 0.0,
            snow = if (temps.average() <= 1.0) round1(rain) else 0.0,
            sunriseUnixTime = sun.first,
            sunsetUnixTime = sun.second,
        )
    }

    private fun hour(lat: Double, lng: Double, zone: ZoneId, t: Instant): HourData {
        val date = t.atZone(zone).toLocalDate()
        val temperature = temperatureAt(lat, lng, zone, t)
        val sun = sunTimes(lat, lng, zone, date)
        val day = t.epochSecond in sun.first..sun.second
        return HourData(
            unixTime = t.epochSecond,
            temperature = round1(temperature),
            iconId = icon(cloudiness(lat, lng, date), rainAt(lat, lng, zone, t), temperature, day, windAt(lat, lng, t)),
            precipProbability = rainProbability(lat, lng, date),
        )
    }

    // --- the model ---------------------------------------------------------------------------

    /** A repeatable number in [0, 1) for a place, a day and a purpose. */
    private fun noise(lat: Double, lng: Double, dayIndex: Long, salt: Int): Double {
        var h = (round(lat * 10).toLong() * 73856093L) xor (round(lng * 10).toLong() * 19349663L) xor
            (dayIndex * 83492791L) xor (salt * 2654435761L)
        h = h xor (h ushr 33)
        h *= -0xae502812aa7333L
        h = h xor (h ushr 33)
        return (h ushr 11).toDouble() / (1L shl 53).toDouble()
    }

    private fun dayIndex(date: LocalDate) = date.toEpochDay()

    /** Daily mean temperature: latitude, season (mirrored south of the equator), a daily anomaly. */
    private fun dailyMean(lat: Double, lng: Double, date: LocalDate): Double {
        val base = 27.0 - 0.42 * abs(lat)
        val seasonal = (0.06 + 0.25 * abs(lat) / 90.0 * 4) * 4.0 *
            cos(2 * PI * (date.dayOfYear - 200) / 365.25) * (if (lat >= 0) 1 else -1)
        val anomaly = (noise(lat, lng, dayIndex(date), 1) - 0.5) * 6.0
        return base + seasonal + anomaly
    }

    private fun temperatureAt(lat: Double, lng: Double, zone: ZoneId, t: Instant): Double {
        val local = t.atZone(zone)
        val hour = local.hour + local.minute / 60.0
        val date = local.toLocalDate()
        val amplitude = 4.0 + 4.0 * (1 - cloudiness(lat, lng, date))
        // Coldest near 05:00, warmest near 15:00.
        return dailyMean(lat, lng, date) + amplitude * cos(2 * PI * (hour - 15.0) / 24.0)
    }

    private fun cloudiness(lat: Double, lng: Double, date: LocalDate) = noise(lat, lng, dayIndex(date), 2)

    private fun rainProbability(lat: Double, lng: Double, date: LocalDate): Double =
        round2(max(0.0, cloudiness(lat, lng, date) - 0.35) / 0.65)

    /** Precipitation intensity in mm/h: on wet days, two showers of a few hours. */
    private fun rainAt(lat: Double, lng: Double, zone: ZoneId, t: Instant): Double {
        val local = t.atZone(zone)
        val date = local.toLocalDate()
        if (rainProbability(lat, lng, date) <= 0.5) return 0.0
        val hour = local.hour + local.minute / 60.0
        val centre1 = 6.0 + 8.0 * noise(lat, lng, dayIndex(date), 3)
        val centre2 = 14.0 + 8.0 * noise(lat, lng, dayIndex(date), 4)
        val strength = 0.5 + 4.0 * noise(lat, lng, dayIndex(date), 5)
        val shower = { c: Double -> max(0.0, 1.0 - abs(hour - c) / 1.5) }
        return strength * max(shower(centre1), shower(centre2))
    }

    private fun windAt(lat: Double, lng: Double, t: Instant): Double {
        val date = LocalDate.ofEpochDay(t.epochSecond / 86400)
        return 1.0 + 9.0 * noise(lat, lng, dayIndex(date), 6)
    }

    private fun windBearing(lat: Double, lng: Double, date: LocalDate) =
        round(360.0 * noise(lat, lng, dayIndex(date), 7))

    private fun humidity(lat: Double, lng: Double, date: LocalDate) =
        round(35.0 + 60.0 * cloudiness(lat, lng, date))

    private fun pressure(lat: Double, lng: Double, date: LocalDate) =
        round(1030.0 - 30.0 * cloudiness(lat, lng, date))

    /** Apparent temperature: wind chill when cold, a humidity term when warm. */
    private fun feltTemperature(t: Double, windMs: Double, humidity: Double): Double {
        val kmh = windMs * 3.6
        return when {
            t <= 10.0 && kmh > 4.8 -> 13.12 + 0.6215 * t - 11.37 * Math.pow(kmh, 0.16) + 0.3965 * t * Math.pow(kmh, 0.16)
            t >= 27.0 -> t + 0.05 * (humidity - 40.0)
            else -> t - 0.1 * sqrt(kmh)
        }
    }

    private fun icon(cloud: Double, rain: Double, temperature: Double, day: Boolean, wind: Double): String = when {
        rain > 3.5 -> "thunderstorm"
        rain > 0.0 && temperature <= 0.0 -> "snow"
        rain > 0.0 && temperature <= 2.0 -> "sleet"
        rain > 0.0 -> "rain"
        wind > 9.0 -> "windy"
        cloud > 0.8 -> "cloudy"
        cloud > 0.7 && !day -> "fog"
        cloud > 0.4 -> if (day) "fewCloudsDay" else "fewCloudsNight"
        else -> if (day) "clearSkyDay" else "clearSkyNight"
    }

    private fun isDay(today: DayData, t: Instant) =
        t.epochSecond in (today.sunriseUnixTime ?: 0)..(today.sunsetUnixTime ?: 0)

    private fun sunTimes(lat: Double, lng: Double, zone: ZoneId, date: LocalDate): Pair<Long, Long> {
        val noon = ZonedDateTime.of(date.atTime(12, 0), zone).withZoneSameInstant(ZoneId.of("UTC"))
        val calc = AstronomicalCalculator(
            noon.year, noon.monthValue, noon.dayOfMonth, noon.hour, noon.minute, noon.second,
            Math.toRadians(lng), Math.toRadians(lat),
        ).apply { calculate() }
        return AstronomicalCalculator.getUtcDateTime(calc.sunRise).toEpochSecond() to
            AstronomicalCalculator.getUtcDateTime(calc.sunSet).toEpochSecond()
    }

    // --- places and language -----------------------------------------------------------------

    private class Place(val lat: Double, val lng: Double, val zone: String)

    private val places = listOf(
        Place(41.65, -0.88, "Europe/Madrid"), Place(40.42, -3.70, "Europe/Madrid"),
        Place(41.39, 2.17, "Europe/Madrid"), Place(37.39, -5.98, "Europe/Madrid"),
        Place(28.12, -15.43, "Atlantic/Canary"), Place(38.72, -9.14, "Europe/Lisbon"),
        Place(48.86, 2.35, "Europe/Paris"), Place(51.51, -0.13, "Europe/London"),
        Place(52.52, 13.40, "Europe/Berlin"), Place(41.90, 12.50, "Europe/Rome"),
        Place(40.71, -74.01, "America/New_York"), Place(34.05, -118.24, "America/Los_Angeles"),
        Place(19.43, -99.13, "America/Mexico_City"), Place(-34.60, -58.38, "America/Argentina/Buenos_Aires"),
        Place(35.68, 139.69, "Asia/Tokyo"), Place(-33.87, 151.21, "Australia/Sydney"),
    )

    /** The zone of the nearest listed place within about 600 km, else a whole-hour zone by longitude. */
    private fun zoneFor(lat: Double, lng: Double): ZoneId {
        val nearest = places.minByOrNull { distanceKm(lat, lng, it.lat, it.lng) }
        if (nearest != null && distanceKm(lat, lng, nearest.lat, nearest.lng) < 600.0) return ZoneId.of(nearest.zone)
        val hours = min(12, max(-12, round(lng / 15.0).toInt()))
        // Etc/GMT zones have the sign inverted: Etc/GMT-2 is two hours east of Greenwich.
        return ZoneId.of(if (hours == 0) "Etc/GMT" else "Etc/GMT${if (hours > 0) "-" else "+"}${abs(hours)}")
    }

    private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val x = Math.toRadians(lng2 - lng1) * cos(Math.toRadians((lat1 + lat2) / 2))
        val y = Math.toRadians(lat2 - lat1)
        return sqrt(x * x + y * y) * 6371.0
    }

    private fun language(lang: String) = if (lang.startsWith("es")) "es" else "en"

    private val texts = mapOf(
        "en" to mapOf(
            "clearSkyDay" to "Clear", "clearSkyNight" to "Clear night", "fewCloudsDay" to "Partly cloudy",
            "fewCloudsNight" to "Partly cloudy night", "cloudy" to "Cloudy", "thunderstorm" to "Thunderstorms",
            "rain" to "Rain", "sleet" to "Sleet", "snow" to "Snow", "fog" to "Fog", "windy" to "Windy",
            "clear" to "No precipitation in the next hour", "week" to "Rain on %d of the next 14 days",
            "dryWeek" to "No rain expected in the next 14 days",
        ),
        "es" to mapOf(
            "clearSkyDay" to "Despejado", "clearSkyNight" to "Noche despejada", "fewCloudsDay" to "Parcialmente nuboso",
            "fewCloudsNight" to "Noche parcialmente nubosa", "cloudy" to "Nublado", "thunderstorm" to "Tormentas",
            "rain" to "Lluvia", "sleet" to "Aguanieve", "snow" to "Nieve", "fog" to "Niebla", "windy" to "Ventoso",
            "clear" to "Sin precipitación en la próxima hora", "week" to "Lluvia en %d de los próximos 14 días",
            "dryWeek" to "Sin lluvia prevista en los próximos 14 días",
        ),
    )

    private fun text(lang: String, key: String): String = texts.getValue(language(lang))[key] ?: key

    private fun weekSummary(days: List<DayData>, lang: String): String {
        val wet = days.count { (it.precipProbability ?: 0.0) > 0.5 }
        return if (wet == 0) text(lang, "dryWeek") else text(lang, "week").format(wet)
    }

    private fun round1(v: Double) = round(v * 10) / 10
    private fun round2(v: Double) = round(v * 100) / 100
}
