/*
 * Checks the two tags on the home tab: the day's average electricity price and the button offering
 * the fuel prices app. startMain runs LoadingActivity, idles, then builds MainActivity from the
 * intent loading started. home returns the view of the HomeTab fragment. The price loops sleep 50
 * ms and advance the looper 100 ms until text appears, up to 100 rounds, and never fail on
 * timeout. Expected prices come from a fresh PricesServer for "zgz" today in UTC.
 */
package app.gas

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServers
import standin.prices.PricesServer
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.roundToInt

/** The two tags on home: the day's electricity price (prices stand-in) and the fuel prices app. */
@RunWith(RobolectricTestRunner::class)
class HomeTagsTest {

    /**
     * The servers start once before the first test and stop after the last; Koin is stopped after
     * each test instead.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = StandInServers.startAll()

        @AfterClass
        @JvmStatic
        fun stopServers() = StandInServers.stopAll()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Advances the paused main looper by millis; with the default 0 it runs only tasks already
     * due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun startMain(): MainActivity {
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup()
        idle()
        // MainActivity is built from the intent LoadingActivity started, so it gets the same
        // extras a real launch would.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(loading.get()).nextStartedActivity).setup().get()
    }

    private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("HomeTab")!!.requireView()

    @Test
    fun priceTagShowsTheDaysAverageElectricityPriceAndOpensItsSummary() {
        val main = startMain()
        val tag = home(main).findViewById<View>(R.id.priceTagView)
        // The price loads in the background; each round is skipped once the text is set.
        repeat(100) { if (tag.findViewById<TextView>(R.id.priceText).text.isEmpty()) { Thread.sleep(50); idle(100) } }
        val prices = PricesServer().hourlyPrices("zgz", LocalDate.now(ZoneOffset.UTC))
        // The shown price is the rounded hourly average plus "€": an average of 87.6 shows "88€".
        assertEquals("${prices.average().roundToInt()}€", tag.findViewById<TextView>(R.id.priceText).text.toString())
        assertEquals("Average electricity price", home(main).findViewById<TextView>(R.id.titleText).text.toString())

        tag.performClick()
        idle()
        // The summary sheet is looked up by tag in the activity's fragment manager.
        val sheet = main.supportFragmentManager.findFragmentByTag("PricesSummaryBottomSheetDialogFragment") as DialogFragment
        val view = sheet.requireView()
        repeat(100) { if (view.findViewById<TextView>(R.id.maxPrice).text.isEmpty()) { Thread.sleep(50); idle(100) } }
        assertEquals("${prices.max().roundToInt()}€", view.findViewById<TextView>(R.id.maxPrice).text.toString())
        assertEquals("${prices.average().roundToInt()}€", view.findViewById<TextView>(R.id.averagePrice).text.toString())
        assertEquals("${prices.min().roundToInt()}€", view.findViewById<TextView>(R.id.minPrice).text.toString())
    }

    @Test
    fun priceTagStaysHiddenWhenThePricesServerIsUnreachable() {
        // Points functions_base_url at localhost port 1, where no server listens, so the price
        // request fails.
        GlobalContext.get().setProperty("functions_base_url", "http://localhost:1")
        val main = startMain()
        // A fixed 20 rounds, as there is no text to wait for when the tag stays hidden.
        repeat(20) { Thread.sleep(50); idle(100) }
        val tag = home(main).findViewById<View>(R.id.priceTagView)
        assertFalse(tag.isShown)
    }

    @Test
    fun gasTagOffersTheFuelPricesAppUntilItIsInstalled() {
        val main = startMain()
        val gasApp = CompanyApp.SpainGasStations.packageName
        home(main).findViewById<View>(R.id.gasTagIv).performClick()
        idle()
        val homeFragment = main.supportFragmentManager.findFragmentByTag("HomeTab")!!
        val sheet = homeFragment.childFragmentManager.findFragmentByTag("GasStationsAppBottomSheetDialogFragment") as DialogFragment
        // The download button opens a confirmation dialog; its positive button starts the store
        // intent.
        sheet.requireView().findViewById<View>(R.id.downloadButton).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val store = shadowOf(main).nextStartedActivity.data.toString()
        // The store link names the package and a referrer whose "=" is URL-encoded as %3D.
        assertTrue(store, store.contains("id=$gasApp&referrer=utm_source%3Dgastag"))

        val launcher = ComponentName(gasApp, "$gasApp.Main")
        // Registering a launcher activity for the package makes the app count as installed, so the
        // next tap launches it instead of offering the download.
        shadowOf(main.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(main.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        home(main).findViewById<View>(R.id.gasTagIv).performClick()
        idle()
        assertEquals(gasApp, shadowOf(main).nextStartedActivity.component?.packageName)
    }
}
