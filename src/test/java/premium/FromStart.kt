package premium

import android.content.Intent
import android.os.Looper
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServers
import java.time.Duration

/** Runs the main looper (and lets background work finish) for about [millis] of clock time. */
fun idle(millis: Long = 500) {
    repeat((millis / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** The launcher screen as the system starts it, then the main screen it opens, on the given bottom tab. */
fun openMainOnTab(tabItem: Int = R.id.homeTab): MainActivity {
    val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup()
    idle(200)
    val next: Intent = shadowOf(loading.get()).nextStartedActivity
    val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    idle(200)
    main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = tabItem
    idle(200)
    return main
}

/** Base of the tests that start the app as the system does: the stand-in servers run; Koin stops after each test. */
abstract class FromStartTest {
    companion object {
        @BeforeClass @JvmStatic fun startServers() = StandInServers.startAll()
        @AfterClass @JvmStatic fun stopServers() = StandInServers.stopAll()
    }

    @After
    fun stopApp() {
        stopKoin()
    }
}
