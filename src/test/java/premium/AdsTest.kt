package premium

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import app.transit.data.Authenticator
import com.alrofen.transit.tram.lib.ui.TramSectionActivity
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import providers.AppOpenAdsProvider
import purchases.PurchaseRepository
import standin.billing.BillingStandIn

/** Banner ads on a section screen and the app-open ad on return to the foreground, from the launcher. */
@RunWith(RobolectricTestRunner::class)
class AdsTest : FromStartTest() {

    @Before
    fun startProcessLifecycle() {
        // Robolectric keeps the process-wide lifecycle and app startup between tests (with the observers
        // of earlier tests' apps): start them afresh, as a new process does.
        val owner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
        fun field(name: String) = ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }
        field("registry").set(owner, LifecycleRegistry(owner))
        field("startedCounter").setInt(owner, 0)
        field("resumedCounter").setInt(owner, 0)
        field("pauseSent").setBoolean(owner, true)
        field("stopSent").setBoolean(owner, true)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // What the manifest's startup provider does when the process starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    private fun makePaid() = (GlobalContext.get().get<PurchaseRepository>() as BillingStandIn).setPaidForTest(true)

    /** The home screen's tram button, then the tram section as the system starts it. */
    private fun openTramSection(): ActivityController<TramSectionActivity> {
        val main = openMainOnTab()
        main.findViewById<View>(R.id.tramBt).performClick()
        idle(300)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(TramSectionActivity::class.java.name, intent.component?.className)
        val section = Robolectric.buildActivity(TramSectionActivity::class.java, intent).setup()
        idle(1500)
        return section
    }

    private fun adsContainer(activity: Activity) = activity.findViewById<ViewGroup>(R.id.adsContainer)

    /** The app-open ad on screen, if one is. */
    private fun shownAd(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { dialog ->
        dialog.isShowing && (dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? TextView)?.text == "Ad"
    }

    /** Sends the app to the background and brings it back with the same screen. */
    private fun <T : Activity> backgroundAndReturn(controller: ActivityController<T>) {
        controller.pause().stop()
        idle(1500)
        controller.start().resume()
        idle(500)
    }

    @Test
    fun aSectionScreenShowsTheBanner() {
        val container = adsContainer(openTramSection().get())
        assertTrue(container.isShown)
        val banner = container.getChildAt(0) as AdView
        assertEquals("Ad", (banner.getChildAt(0) as TextView).text.toString())
        assertTrue(container.layoutParams.height > 0)
    }

    @Test
    fun aPaidUserSeesNoBannerAndNoAppOpenAd() {
        makePaid()
        val section = openTramSection()
        val container = adsContainer(section.get())
        assertEquals(0, container.childCount)
        assertFalse(container.isShown)
        backgroundAndReturn(section)
        assertNull(shownAd())
    }

    @Test
    fun returningToTheForegroundShowsTheAppOpenAdButNotOverTheLoadingScreen() {
        val auth = GlobalContext.get().get<Authenticator>()
        if (!auth.isSignedIn()) runBlocking { auth.signInAnonymously() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val appOpenAds = GlobalContext.get().get<AppOpenAdsProvider>()
        repeat(100) { if (!appOpenAds.isAdAvailable()) idle(100) }
        // The cold start itself shows none; the ad is fetched for the next return.
        assertNull(shownAd())

        val loading = Robolectric.buildActivity(LoadingActivity::class.java).create()
        main.pause().stop()
        idle(1500)
        loading.start().resume()
        idle(300)
        assertNull(shownAd())
        loading.pause().stop()
        idle(1500)

        main.start().resume()
        idle(500)
        val ad = shownAd()
        assertNotNull(ad)

        // Closing it; the next return within six hours shows none.
        ad!!.dismiss()
        idle(300)
        backgroundAndReturn(main)
        assertNull(shownAd())
    }
}
