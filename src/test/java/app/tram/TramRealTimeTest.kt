package app.tram

import android.app.Application
import com.alrofen.transit.tram.mvp.domain.entities.TramLineTimes
import contract.TramProvider
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import java.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.tram.TramArrivalsServer

/** Stop times of a tram stop, as the tram module's provider reads them from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TramRealTimeTest {
    // A Monday, 08:10: trams leave each terminus every 5 minutes.
    private val server = TramArrivalsServer { LocalDateTime.of(2026, 3, 2, 8, 10) }

    @Before
    fun setUp() {
        server.start()
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            properties(mapOf("tramRealTimeBaseUrl" to server.baseUrl))
            modules(tramModule)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        RxAndroidPlugins.reset()
        server.stop()
    }

    @Test
    fun bothPlatformsOfAStopAreMergedByDestination() {
        val provider = GlobalContext.get().get<TramProvider>()
        val data = provider.realTimeForStop("1011").blockingGet()
        // 1011 is the first stop towards Mago de Oz; 1012, its twin, is 27 min from the other terminus.
        assertEquals(
            listOf(
                TramLineTimes("L1", "MAGO DE OZ", listOf(0L, 300L)),
                TramLineTimes("L1", "AVENIDA DE LA ACADEMIA", listOf(120L, 420L)),
            ),
            data.tramLineTimes,
        )
    }
}
