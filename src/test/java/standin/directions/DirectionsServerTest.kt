package standin.directions

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset

class DirectionsServerTest {

    // 2026-03-02 08:00:00 UTC
    private val now = 1_772_438_400L
    private val server = DirectionsServer(Clock.fixed(Instant.ofEpochSecond(now), ZoneOffset.UTC))
    private val http = OkHttpClient()

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun get(query: String, token: String? = "token"): Pair<Int, JsonObject?> {
        val request = Request.Builder().url(server.baseUrl + query).apply {
            if (token != null) addHeader("Authorization", "Bearer $token")
        }.build()
        http.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            return response.code to body.takeIf { it.isNotEmpty() }?.let { Json.parseToJsonElement(it).jsonObject }
        }
    }

    private fun JsonObject.steps() =
        this["routes"]!!.jsonArray[0].jsonObject["legs"]!!.jsonArray[0].jsonObject["steps"]!!.jsonArray.map { it.jsonObject }

    @Test
    fun longTripAcrossTownTakesTheBusBetweenTheServersOwnStops() {
        // next to "Estación Delicias" -> next to "Las Fuentes" (line 21 runs between them)
        val (code, json) = get("?o=41.6585,-0.9105&d=41.6480,-0.8625&rp=TRANSIT&l=es")
        assertEquals(200, code)
        assertEquals("OK", json!!["status"]!!.jsonPrimitive.content)
        val steps = json.steps()
        assertEquals(listOf("WALKING", "TRANSIT", "WALKING"), steps.map { it["travel_mode"]!!.jsonPrimitive.content })
        val transit = steps[1]["transit_details"]!!.jsonObject
        assertEquals("Estación Delicias", transit["departure_stop"]!!.jsonObject["name"]!!.jsonPrimitive.content)
        assertEquals("Las Fuentes", transit["arrival_stop"]!!.jsonObject["name"]!!.jsonPrimitive.content)
        assertEquals(5, transit["num_stops"]!!.jsonPrimitive.int)
        assertEquals("21", transit["line"]!!.jsonObject["short_name"]!!.jsonPrimitive.content)
        assertEquals(600, transit["headway"]!!.jsonPrimitive.int)
        assertTrue(steps[0]["html_instructions"]!!.jsonPrimitive.content.startsWith("Camina hasta"))
        // departs no earlier than the request's time, plus the walk to the stop
        assertTrue(transit["departure_time"]!!.jsonObject["value"]!!.jsonPrimitive.long >= now)
    }

    @Test
    fun shortTripIsWalkedAndDepartureTimeIsTakenFromTheRequest() {
        val (_, json) = get("?o=41.6500,-0.8800&d=41.6510,-0.8790&rp=TRANSIT&l=en&dt=1000")
        val steps = json!!.steps()
        assertEquals(listOf("WALKING"), steps.map { it["travel_mode"]!!.jsonPrimitive.content })
        val leg = json["routes"]!!.jsonArray[0].jsonObject["legs"]!!.jsonArray[0].jsonObject
        assertEquals(1000L, leg["departure_time"]!!.jsonObject["value"]!!.jsonPrimitive.long)
        assertEquals("Walk to the destination", steps[0]["html_instructions"]!!.jsonPrimitive.content)
    }

    @Test
    fun badRequestsAndMissingTokenAreRefused() {
        assertEquals("INVALID_REQUEST", get("?d=41.65,-0.88")!!.second!!["status"]!!.jsonPrimitive.content)
        assertEquals("ZERO_RESULTS", get("?o=41.65,-0.88&d=40.41,-3.70")!!.second!!["status"]!!.jsonPrimitive.content)
        assertEquals(401, get("?o=41.65,-0.88&d=41.66,-0.89", token = null).first)
    }
}
