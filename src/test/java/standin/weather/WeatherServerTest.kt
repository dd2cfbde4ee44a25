package standin.weather

import com.torravel.weather.domain.entities.WeatherData
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.time.Clock
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import weather.SunAndMoonCalculator

class WeatherServerTest {

    // 2026-03-02 08:00:00 UTC
    private val now = 1_772_438_400L
    private val server = WeatherServer(Clock.fixed(Instant.ofEpochSecond(now), ZoneOffset.UTC))
    private val http = OkHttpClient()

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun get(query: String, token: String? = "token"): Pair<Int, String> {
        val request = Request.Builder().url(server.baseUrl + query).apply {
            if (token != null) addHeader("Authorization", "Bearer $token")
        }.build()
        http.newCall(request).execute().use { response ->
            return response.code to response.body?.string().orEmpty()
        }
    }

    @Test
    fun forecastForZaragozaDecodesStrictlyAndCoversTheScreen() {
        val (code, body) = get("weather?lat=41.6488&lng=-0.8891&appId=zgz&lang=es")
        assertEquals(200, code)
        // The app decodes with the default (strict) Json, so every key must be there and no other.
        val data = Json.decodeFromString(WeatherData.serializer(), body)
        assertEquals("Europe/Madrid", data.timeZone)
        assertEquals(3600, data.timeZoneOffsetSeconds)
        assertEquals(now, data.unixTime)
        assertEquals("es", data.langCode)
        val days = data.nextDaysData!!.list!!
        assertEquals(14, days.size)
        // Days start at local midnight, today first.
        assertEquals(Instant.parse("2026-03-01T23:00:00Z").epochSecond, days[0].unixTime)
        days.forEach { day ->
            assertTrue(day.tempMax!! >= day.tempMin!!)
            assertTrue(day.precipProbability!! in 0.0..1.0)
            // Early March in Zaragoza: sunrise about 06:40 UTC, sunset about 17:50 UTC.
            val sunrise = Instant.ofEpochSecond(day.sunriseUnixTime!!).atZone(ZoneOffset.UTC)
            val sunset = Instant.ofEpochSecond(day.sunsetUnixTime!!).atZone(ZoneOffset.UTC)
            assertTrue("sunrise $sunrise", sunrise.hour == 6)
            assertTrue("sunset $sunset", sunset.hour == 17 || sunset.hour == 18)
        }
        val hours = data.nextHoursData!!.list!!
        assertTrue(hours.size >= 24)
        assertEquals(now, hours[0].unixTime)
        assertTrue(data.nextMinutesData!!.list!!.size >= 60)
        assertTrue(data.nowData!!.temperature!! in -20.0..40.0)
        assertTrue(data.nowData!!.iconId in setOf(
            "clearSkyDay", "clearSkyNight", "fewCloudsDay", "fewCloudsNight", "cloudy", "thunderstorm",
            "rain", "sleet", "snow", "fog", "windy"
        ))
    }

    @Test
    fun answersDependOnThePlaceAndTheLanguage() {
        val zaragoza = Json.decodeFromString(WeatherData.serializer(), get("weather?lat=41.65&lng=-0.89&lang=en").second)
        val tokyo = Json.decodeFromString(WeatherData.serializer(), get("weather?lat=35.68&lng=139.69&lang=en").second)
        assertEquals("Asia/Tokyo", tokyo.timeZone)
        assertEquals(9 * 3600, tokyo.timeZoneOffsetSeconds)
        assertNotEquals(zaragoza.nextDaysData!!.list!![0].sunriseUnixTime, tokyo.nextDaysData!!.list!![0].sunriseUnixTime)
        assertEquals("en", zaragoza.langCode)
        // Far from every listed place the zone follows the longitude.
        val ocean = Json.decodeFromString(WeatherData.serializer(), get("weather?lat=-40.0&lng=-100.0&lang=en").second)
        assertEquals("Etc/GMT+7", ocean.timeZone)
    }

    @Test
    fun refusesRequestsWithoutTokenOrCoordinates() {
        assertEquals(401, get("weather?lat=41.65&lng=-0.89", token = null).first)
        assertEquals(400, get("weather?lat=abc&lng=-0.89").first)
        assertEquals(404, get("other").first)
    }

    @Test
    fun sunAndMoonForZaragozaOnTheMarchEquinox() {
        val date = Instant.parse("2026-03-20T10:00:00Z").atZone(ZoneId.of("UTC"))
        val data = SunAndMoonCalculator().getSunAndMoonData(date, 41.6488, -0.8891, "Europe/Madrid")
        // Sunrise about 06:07 UTC, sunset about 18:18 UTC, noon elevation about 48.4°.
        assertEquals(6 * 60 + 7.0, data.sunRiseUtcDate.hour * 60.0 + data.sunRiseUtcDate.minute, 4.0)
        assertEquals(18 * 60 + 18.0, data.sunSetUtcDate.hour * 60.0 + data.sunSetUtcDate.minute, 4.0)
        assertEquals(48.4, data.sunMaxElevDegrees, 0.5)
        assertTrue(data.civilSunRiseUtcDate.isBefore(data.sunRiseUtcDate))
        assertTrue(data.astronomicalSunRiseUtdDate.isBefore(data.nauticalSunRiseUtcDate))
        // New moon on 2026-03-19 01:23 UTC: about 1.4 days old.
        assertEquals(1.4, data.moonAgeDays, 0.5)
        assertTrue(data.moonAgePercent in 2.0..8.0)
        assertEquals(0.996, data.sunDistAu, 0.003)
        assertTrue(data.moonDistanceKm in 356000.0..407000.0)
    }
}
