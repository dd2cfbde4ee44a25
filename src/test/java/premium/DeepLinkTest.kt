/*
 * Checks which screen each link ends on. deliver resolves a browsable VIEW intent through the
 * package manager and requires MainActivity to take it. It starts MainActivity with that intent
 * and returns whatever activity MainActivity starts next, or null. Tests compare that activity's
 * class and, for a bus stop link, its stop extra.
 */
package premium

import android.content.Intent
import android.net.Uri
import com.alrofen.transit.bike.lib.ui.BikeSectionActivity
import com.alrofen.transit.bus.lib.ui.BusSectionActivity
import com.alrofen.transit.bus.lib.ui.BusStopLineTimesActivity
import com.alrofen.transit.tram.lib.ui.TramSectionActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.lorlazo.LorlazoGtfsSectionActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.launchBannerScreen

/** Deep links as the system delivers them: a VIEW intent with the link, to the activity the manifest names. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest : FromStartTest() {


    /** What the system starts for [link]: the activity that the manifest's intent filters pick. */
    private fun deliver(link: String): Intent? {
        // BROWSABLE is added as for a link opened from a browser, so only intent filters that list
        // that category can match.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test if no activity's filter takes the link.
        val target = app.packageManager.resolveActivity(view, 0)!!.activityInfo
        assertEquals(MainActivity::class.java.name, target.name)
        // setClassName makes the intent explicit for the resolved activity before MainActivity is
        // built with it.
        val main = Robolectric.buildActivity(MainActivity::class.java, view.setClassName(app, target.name)).setup().get()
        idle(200)
        // This is null when MainActivity started nothing, which the unknown-link test relies on.
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun linksOpenTheirSections() {
        assertEquals(TramSectionActivity::class.java.name, deliver("https://deeplinks.example/tram")?.component?.className)
        assertEquals(BusSectionActivity::class.java.name, deliver("https://deeplinks.example/bus")?.component?.className)
        assertEquals(BikeSectionActivity::class.java.name, deliver("https://deeplinks.example/bike")?.component?.className)
        assertEquals(LorlazoGtfsSectionActivity::class.java.name, deliver("https://deeplinks.example/lorlazo")?.component?.className)
    }

    @Test
    fun aBusStopLinkOpensThatStop() {
        // The user has opened the app from the launcher before (and so signed in).
        openMainOnTab()
        // The stop number after /bus/stop/ arrives as the BUS_STOP_ID_EXTRA string, so 107 in the
        // link gives "107".
        val started = deliver("https://deeplinks.example/bus/stop/107")!!
        assertEquals(BusStopLineTimesActivity::class.java.name, started.component?.className)
        assertEquals("107", started.getStringExtra("BUS_STOP_ID_EXTRA"))
        launchBannerScreen<BusStopLineTimesActivity>(started)
    }

    @Test
    fun anUnknownSectionOpensNothingOverTheMainScreen() {
        // Neither an unknown section nor a bus link naming a line instead of a stop makes
        // MainActivity start another screen.
        assertNull(deliver("https://deeplinks.example/ferry"))
        assertNull(deliver("https://deeplinks.example/bus/line/21"))
    }
}
