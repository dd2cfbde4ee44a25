package standin.lorlazo

import com.torravel.univ.domain.entities.v2.UnivStopRoutesScheduledTimes2
import com.torravel.univ.domain.entities.v2.UnivStopRoutesSimpleRealTimes
import com.torravel.univ.domain.entities.v2.UnivStopWithRoutesData
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2
import favorites.firestore2.TimetableRepository
import favorites.firestore2.TripMapper
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import result.Ok

class LorlazoRailServerTest {
    // A Monday, 08:10.
    private val now = LocalDateTime.of(2026, 3, 2, 8, 10)
    private val server = LorlazoRailServer { now }
    private val http = OkHttpClient()
    private val json = Json { ignoreUnknownKeys = true }

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun get(path: String): String =
        http.newCall(Request.Builder().url(server.baseUrl + path).build()).execute().use { it.body!!.string() }

    @Test
    fun timetableGivesEveryTripOfTheDayAsTheAppMapsIt() {
        val response = runBlocking {
            TimetableRepository(server.baseUrl).fetchPointToPoint("70", "70600", "70816", LocalDate.of(2026, 3, 2))
        }
        val info = TripMapper.toScheduledInfo((response as Ok).value)
        assertEquals("70600", info.originId)
        assertEquals("70816", info.destinationId)
        assertEquals("20260302", info.date)
        assertEquals(LorlazoScheduledInfoV2.RouteTypeV2.Direct, info.routeType)
        // Weekdays: every 30 min from 06:05 to 22:35 out of Casetas, 21 min to Goya.
        assertEquals(34, info.directTrips.size)
        assertEquals("06:05", info.directTrips.first().departureTime)
        assertEquals("06:26", info.directTrips.first().arrivalTime)
        assertEquals("C1", info.directTrips.first().line)
        assertEquals("21 ", info.directTrips.first().elapsedTime)
        assertEquals(info.directTrips.map { it.departureTime }.sorted(), info.directTrips.map { it.departureTime })
    }

    @Test
    fun timetableRunsTheOtherWayAndThinsOutAtWeekends() {
        val response = runBlocking {
            TimetableRepository(server.baseUrl).fetchPointToPoint("70", "70819", "71801", LocalDate.of(2026, 3, 7))
        }
        val trips = TripMapper.toScheduledInfo((response as Ok).value).directTrips
        assertEquals(17, trips.size)
        // Miraflores 06:00, Delicias 12 min later.
        assertEquals("06:00", trips.first().departureTime)
        assertEquals("06:12", trips.first().arrivalTime)
    }

    @Test
    fun stopsRealTimesAndScheduledTimesDecodeAsTheAppReadsThem() {
        val stops = json.decodeFromString(ListSerializer(UnivStopWithRoutesData.serializer()), get("/stops?a=1071VC"))
        assertEquals(6, stops.size)
        assertEquals("Casetas", stops.first().stop.name)
        assertEquals("1071VC_70600", stops.first().stop.agencyAndIdString)
        assertEquals("C1", stops.first().routes.single().name)
        assertEquals(0, json.decodeFromString(ListSerializer(UnivStopWithRoutesData.serializer()), get("/stops?a=other")).size)

        val realTimes = json.decodeFromString(UnivStopRoutesSimpleRealTimes.serializer(), get("/realTimes?a=1071VC&s=70816&t=2"))
        val times = realTimes.stopRoutesSimpleRealTimesList
        assertEquals("Zaragoza Goya", realTimes.stopWithRoutesData.stop.name)
        // At 08:10 the next train towards Miraflores leaves Goya at 08:26, towards Casetas at 08:35.
        assertEquals(16 * 60L, times[0].arrivalTimeSeconds)
        assertEquals("Miraflores", times[0].head)
        assertEquals(25 * 60L, times[1].arrivalTimeSeconds)
        assertEquals("Casetas", times[1].head)
        assertTrue(times.zipWithNext().all { (a, b) -> a.arrivalTimeSeconds <= b.arrivalTimeSeconds })

        val scheduled = json.decodeFromString(UnivStopRoutesScheduledTimes2.serializer(), get("/scheduledTimes?a=1071VC&s=70600&t=2"))
        // The first station is only left towards Miraflores.
        val list = scheduled.stopInRoutesScheduledTimesList.single()
        assertEquals("Miraflores", list.head)
        assertEquals((6 * 60 + 5) * 60L, list.arrivalTimeSecondsSinceMidnightList.first())
    }
}
