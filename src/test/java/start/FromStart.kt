package start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import purchases.PurchaseRepository
import standin.billing.BillingStandIn

/** Runs the main looper until [done] holds or 10 s have passed (the stand-in servers answer on other threads). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The next activity started by anyone, waiting for it up to 10 s. */
fun nextStarted(): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    waitUntil { app.peekNextStartedActivity() != null }
    return app.nextStartedActivity!!
}

/** Starts the activity that [intent] names, created, started and resumed. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> launch(intent: Intent): T {
    val type = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/**
 * Opens the banner screen that [intent] names, as the app's own intent opens it: the unpaid user sees the
 * banner placeholder in its ad slot. Then the user is made paid (only by this call to the billing stand-in)
 * and the same intent opens a second screen, whose ad slot stays empty and hidden; that one is closed and
 * the user unpaid again, though the app keeps its premium answer for the rest of the test. Returns the
 * unpaid user's screen.
 */
fun <T : Activity> launchBannerScreen(intent: Intent): T {
    val screen = launch<T>(intent)
    val slot = screen.findViewById<ViewGroup>(R.id.adsContainer)
    waitUntil { ((slot.getChildAt(0) as? AdView)?.getChildAt(0) as? TextView)?.text == "Ad" }
    assertEquals("Ad", ((slot.getChildAt(0) as AdView).getChildAt(0) as TextView).text.toString())
    val billing = GlobalContext.get().get<PurchaseRepository>() as BillingStandIn
    billing.setPaidForTest(true)
    val paid = Robolectric.buildActivity(screen.javaClass, Intent(intent)).setup()
    val emptySlot = paid.get().findViewById<ViewGroup>(R.id.adsContainer)
    waitUntil { !emptySlot.isShown }
    assertFalse(emptySlot.isShown)
    assertEquals(0, emptySlot.childCount)
    paid.pause().stop().destroy()
    billing.setPaidForTest(false)
    return screen
}

/** From the launcher (which signs the user in) to the main screen. */
fun startApp(): MainActivity {
    Robolectric.buildActivity(LoadingActivity::class.java).setup()
    return Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup().get()
}

/** From the launcher to the main screen, then a tap on the home button [button]: the intent it starts. */
fun openFromHome(button: Int): Intent {
    val main = startApp()
    waitUntil { main.findViewById<View>(button)?.isShown == true }
    main.findViewById<View>(button).performClick()
    return nextStarted()
}

/**
 * Every stand-in server, with a TelsaRen server whose clock, like the app's (Joda) clock, stands at
 * [now]: a Monday, 08:10. Call [start] before the app starts (@BeforeClass) and [stop] after.
 */
object TelsaRenAtEight {
    val now: java.time.LocalDateTime = java.time.LocalDateTime.of(2026, 3, 2, 8, 10)
    val server = standin.telsaren.TelsaRenServer { now }

    fun start() {
        standin.StandInServers.startAll()
        server.start()
        System.setProperty("telsarenStaticDataUrl", server.baseUrl)
        System.setProperty("telsarenTimesUrl", server.timesUrl)
        org.joda.time.DateTimeUtils.setCurrentMillisFixed(now.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli())
    }

    fun stop() {
        org.joda.time.DateTimeUtils.setCurrentMillisSystem()
        server.stop()
        standin.StandInServers.stopAll()
    }
}
