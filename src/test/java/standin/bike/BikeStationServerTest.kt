package standin.bike

import android.app.Application
import bike2.FavoritesRepository
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationFavorite
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.BikeProvider2
import com.google.firebase.firestore.FirebaseFirestore
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import result.Ok
import java.time.Instant

/** BikeProvider2 against the stand-in station server on localhost, and the favourites store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BikeStationServerTest {

    private var now = Instant.parse("2026-03-02T07:10:00Z")
    private val server = BikeStationServer(clock = { now })

    @Before
    fun setUp() {
        startKoin {
            properties(mapOf(BikeProvider2.BIKE_BASE_URL_PROPERTY to server.baseUrl))
            modules(module { single { FirebaseFirestore.getInstance() } })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.close()
    }

    /** The store's listeners answer on the main looper, so it is run while waiting. */
    private fun <T> firstOf(flow: Flow<T>): T {
        val value = CoroutineScope(Dispatchers.IO).async { flow.first() }
        while (!value.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return runBlocking { value.await() }
    }

    private fun provider() = BikeProvider2(RuntimeEnvironment.getApplication(), false)

    @Test
    fun stationsComeWithPositionNameAndNormalisedId() = runBlocking {
        val infos = (provider().getBikeStationInfoListResult() as Ok).value
        assertEquals(8, infos.size)
        val first = infos.first()
        assertEquals("1", first.id)
        assertEquals("001", first.humanId)
        assertEquals("Plaza España", first.description)
        assertEquals("41.6508", first.lat)
        assertEquals("-0.8806", first.lng)
    }

    @Test
    fun statusesFitTheCapacityAndClosedStationsAreUnknown() = runBlocking {
        val statuses = (provider().getBikeStationStatusListResult() as Ok).value
        assertEquals(8, statuses.size)
        BikeStationServer.DEFAULT_STATIONS.forEach { station ->
            val status = statuses.single { it.id == station.id.toString() }
            assertTrue(status.availableBikes + status.availableDocks <= station.capacity)
            assertEquals(if (station.open) 1 else 0, status.status)
        }
    }

    @Test
    fun bikesMoveDuringTheDay() = runBlocking {
        val morning = (provider().getBikeStationStatusListResult() as Ok).value
        now = now.plusSeconds(3 * 3600)
        val later = (provider().getBikeStationStatusListResult() as Ok).value
        assertNotEquals(morning.map { it.availableBikes }, later.map { it.availableBikes })
    }

    @Test
    fun everyPageIsRead() = runBlocking {
        val many = (1..250).map { BikeStationServer.Station(it, "Station $it", 41.6 + it / 10000.0, -0.88, 10) }
        BikeStationServer(many).use { big ->
            org.koin.mp.KoinPlatform.getKoin().setProperty(BikeProvider2.BIKE_BASE_URL_PROPERTY, big.baseUrl)
            val infos = (provider().getBikeStationInfoListResult() as Ok).value
            assertEquals((1..250).map { it.toString() }, infos.map { it.id })
        }
    }

    @Test
    fun serverDown_givesAnError() = runBlocking {
        server.close()
        assertTrue(provider().getBikeStationStatusListResult() is result.Err)
    }

    @Test
    fun favouritesAreAddedReorderedAndRemovedPerUser() = runBlocking {
        val repository = FavoritesRepository()
        val uid = "bike-user-" + System.nanoTime()
        repository.addFavorite(BikeStationFavorite("3"), uid)
        repository.addFavorite(BikeStationFavorite("1"), uid)
        repository.addFavorite(BikeStationFavorite("3"), uid)
        assertEquals(listOf("3", "1"), (firstOf(repository.listenForFavoritesFlow(uid)) as Ok).value.map { it.id })
        repository.replaceFavorites(listOf(BikeStationFavorite("1"), BikeStationFavorite("3")), uid)
        repository.removeFavorite("1", uid)
        assertEquals(listOf("3"), (firstOf(repository.listenForFavoritesFlow(uid)) as Ok).value.map { it.id })
        assertEquals(listOf<String>(), (firstOf(repository.listenForFavoritesFlow("other-$uid")) as Ok).value.map { it.id })
    }
}
