package bus

import android.app.Application
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import java.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.bus.BusArrivalsServer

/** Arrivals at a bus stop, as the bus real-time repository reads them from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BusRealTimeTest {
    // A Monday, 08:10.
    private var now = LocalDateTime.of(2026, 3, 2, 8, 10)
    private val server = BusArrivalsServer { now }

    @Before
    fun setUp() {
        server.start()
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
        server.stop()
    }

    @Test
    fun linesOfAStopAreSortedByNextArrival() {
        val repository = BusStopRealTimeRepository(BusResourceProvider(RuntimeEnvironment.getApplication()), server.baseUrl)
        val stop = StopInfo("101", "101", "Plaza España", "41.651610", "-0.880440", listOf("21", "35"), listOf("21", "35"))

        val data = repository.getRealTimeData(stop).blockingGet()

        // Stop 101 ends line 21's direction A, so only its direction B (towards Paseo Pamplona) shows.
        assertEquals(
            listOf(
                Triple("35", "PARQUE GOYA.", listOf(120L, 720L)),
                Triple("35", "VÍA HISPANIDAD.", listOf(240L, 840L)),
                Triple("21", "PASEO PAMPLONA.", listOf(360L, 840L)),
            ),
            data.incomingLines.map { Triple(it.lineId, it.destination, it.busTimeSecondsList) },
        )
        assertEquals("Oliver - Vadorrey", data.incomingLines.last().lineInfo.description)
    }

    @Test
    fun aBusAtTheStopComesFirstAndALineWithoutTimesLast() {
        val repository = BusStopRealTimeRepository(BusResourceProvider(RuntimeEnvironment.getApplication()), server.baseUrl)
        fun times(stopId: String, at: LocalDateTime): List<Pair<String, List<Long>>> {
            now = at
            val stop = StopInfo(stopId, stopId, "", "0", "0", emptyList(), emptyList())
            return repository.getRealTimeData(stop).blockingGet().incomingLines.map { it.destination to it.busTimeSecondsList }
        }

        // 23:02: a line 35 bus is at Plaza España ("En parada."), the last line 21 bus has left: its
        // line stays, without times, at the end.
        assertEquals(
            listOf("PARQUE GOYA." to listOf(0L, 600L), "VÍA HISPANIDAD." to listOf(120L), "PASEO PAMPLONA." to emptyList()),
            times("101", LocalDateTime.of(2026, 3, 2, 23, 2)),
        )
    }
}
