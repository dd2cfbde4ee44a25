/*
 * Drives the trip-planner activity end to end under Robolectric. Each test goes from the loading
 * screen, through the main screen's action button, into QuaviRaActivity. It then fills origin and
 * destination by answering the place-search activity the planner starts, and waits for the
 * directions list to fill. The servers from StandInServers run for the whole class, and Koin is
 * stopped after each test so the next launch builds a fresh graph. Answers arrive on other
 * threads, so waitFor alternates short sleeps with idling the main looper until a view shows the
 * expected state.
 */
package com.torravel.quavira.lib.ui

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.StandInServers
import standin.places.PlaceSearch
import java.util.concurrent.TimeUnit

/** The trip planner from home's "Plan a trip", with the place search and the directions stand-ins. */
@RunWith(RobolectricTestRunner::class)
class QuaviRaActivityTest {

    companion object {
        /**
         * Started once for the class, not per test; aFailedDirectionsRequestSaysNoRoutes stops
         * them mid-test and restarts them in its finally block so later tests still find them.
         */
        @BeforeClass @JvmStatic fun startServers() = StandInServers.startAll()
        @AfterClass @JvmStatic fun stopServers() = StandInServers.stopAll()
    }

    @After
    fun tearDown() {
        // Every launch through LoadingActivity starts Koin again, so it is stopped here; otherwise
        // the next test's launch would meet a context that is still running.
        stopKoin()
    }

    /**
     * Polls done every 20 ms and throws "timed out" once 15 s have passed; idling the main looper
     * after each sleep runs callbacks posted from background threads, so done can see their
     * effect.
     */
    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < until) { "timed out" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /** Launcher → main → home's "Plan a trip". */
    private fun openPlanner(): QuaviRaActivity {
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        // Main is built from the intent the loading screen started, so it gets the same extras the
        // real launch flow passes.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(loading.get()).nextStartedActivity).setup()
        main.get().findViewById<View>(R.id.actionButton).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        // Fails here if the button opened another screen, before the planner is built from the
        // wrong intent.
        assertEquals(QuaviRaActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(QuaviRaActivity::class.java, intent).setup().get()
    }

    /** Taps [field], types [typed] in the place search, and hands its answer back to the planner. */
    private fun choose(planner: QuaviRaActivity, field: Int, typed: String) {
        planner.findViewById<View>(field).performClick()
        ShadowLooper.idleMainLooper()
        // The tap must have started the search for a result; its recorded intent is what the
        // result is matched against when it comes back.
        val search = shadowOf(planner).nextStartedActivityForResult
        // PlaceSearch.answer turns the typed name into the result code and data the search would
        // return, and receiveResult delivers them through the planner's activity-result path.
        val (code, data) = PlaceSearch.answer(search.intent, typed)
        shadowOf(planner).receiveResult(search.intent, code, data)
        ShadowLooper.idleMainLooper()
    }

    private fun fixAt(lat: Double, lng: Double) {
        val app = RuntimeEnvironment.getApplication()
        // Granted on the application before the planner opens, so the planner can read the fix as
        // it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 12f; time = System.currentTimeMillis()
        }
        // The shadow location manager reports this as the GPS provider's newest fix, stamped with
        // the current time.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
    }

    private fun text(planner: QuaviRaActivity, id: Int) = planner.findViewById<TextView>(id).text.toString()

    @Test
    fun fromHereToAPlaceFromTheSearchGivesTheItineraryStepByStep() {
        // The device has a fix at Plaza de España; its geocoder knows no addresses.
        fixAt(41.6508, -0.8810)
        val planner = openPlanner()
        val list = planner.findViewById<RecyclerView>(R.id.directionsRv)
        assertEquals(planner.getString(R.string.planner_help), text(planner, R.id.messageTv))
        // With a fix but no geocoded address, the origin shows the unnamed-location label; no
        // destination is set yet, so the list is still empty.
        waitFor { text(planner, R.id.originTv) == planner.getString(R.string.planner_unnamed_location) }
        assertEquals(0, list.adapter!!.itemCount)

        choose(planner, R.id.destinationTv, "Las Fuentes")
        // The directions request is answered off the main thread, so a single idle is not enough
        // and the list is polled.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Las Fuentes", text(planner, R.id.destinationTv))
        // Only the shape is checked, because the numbers come from the server's route: for example
        // "18 min · 3,4 km", with either separator before the single decimal.
        assertTrue(text(planner, R.id.summaryTv), text(planner, R.id.summaryTv).matches(Regex("\\d+ min · \\d+[.,]\\d km")))
        // The bus ride, then the agencies header and the agency (walks under 200 m are left out).
        assertEquals(3, list.adapter!!.itemCount)
        // The activity is never made visible, so the list gets no layout pass of its own;
        // measuring and laying it out at 1080 by 1920 creates the first rows, so getChildAt(0) is
        // not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val ride = list.getChildAt(0)
        assertEquals("21", ride.findViewById<TextView>(R.id.routeHumanIdTv).text.toString())
        assertTrue(ride.findViewById<TextView>(R.id.tvInstructions).text.contains("Las Fuentes"))

        // A name the search doesn't know: it is cancelled and the trip stays as it was.
        choose(planner, R.id.destinationTv, "Atlantis")
        // The cancelled search leaves both the destination label and the three items untouched.
        assertEquals("Las Fuentes", text(planner, R.id.destinationTv))
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun outOfTheAreaSwapAndMissingLocation() {
        // No fix is simulated in this test, so both ends come from the search.
        val planner = openPlanner()
        val list = planner.findViewById<RecyclerView>(R.id.directionsRv)
        choose(planner, R.id.originTv, "Actur")
        choose(planner, R.id.destinationTv, "Puerta del Sol")
        // A destination outside the planner's area brings up the out-of-area message and leaves
        // the origin empty, as the next line checks.
        waitFor { text(planner, R.id.messageTv) == planner.getString(R.string.planner_out_of_area) }
        assertEquals("", text(planner, R.id.originTv))

        // Swapped, the search runs the other way.
        choose(planner, R.id.originTv, "Romareda")
        choose(planner, R.id.destinationTv, "Actur")
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // Swapping only once the Romareda to Actur trip is on screen means the next wait sees the
        // reversed request's answer, not the first one.
        planner.findViewById<View>(R.id.swapButton).performClick()
        // Both the new origin label and a non-empty list are required, so the reversed request has
        // returned and the labels have not merely been swapped.
        waitFor { text(planner, R.id.originTv) == "Actur" && (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Romareda", text(planner, R.id.destinationTv))

        // With the permission but no fix from the device, "my location" says so.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        planner.findViewById<View>(R.id.myLocationButton).performClick()
        // The app waits six seconds for a fix.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
        waitFor { text(planner, R.id.messageTv) == planner.getString(R.string.planner_no_location) }
        // When no fix arrives, the origin chosen earlier stays.
        assertEquals("Actur", text(planner, R.id.originTv))
    }

    @Test
    fun aFailedDirectionsRequestSaysNoRoutes() {
        val planner = openPlanner()
        // The directions server goes away.
        StandInServers.stopAll()
        try {
            choose(planner, R.id.originTv, "Actur")
            choose(planner, R.id.destinationTv, "Romareda")
            waitFor { text(planner, R.id.messageTv) == planner.getString(R.string.planner_no_routes) }
            assertEquals(0, planner.findViewById<RecyclerView>(R.id.directionsRv).adapter!!.itemCount)
        } finally {
            // Restarted in finally so that a failing assertion does not leave later tests without
            // servers.
            StandInServers.startAll()
        }
    }

    @Test
    fun anEmptyAnswerSaysNoRoutes() {
        // Valdespartera is inside the planner's area but beyond walking reach of the stand-in's
        // bus stops, so the directions server answers ZERO_RESULTS.
        fixAt(41.6186, -0.9285)
        val planner = openPlanner()
        // The origin comes from the fix at startup and the destination from the search.
        waitFor { text(planner, R.id.originTv) == planner.getString(R.string.planner_unnamed_location) }
        choose(planner, R.id.destinationTv, "Actur")
        waitFor { text(planner, R.id.messageTv) == planner.getString(R.string.planner_no_routes) }
        assertEquals(0, planner.findViewById<RecyclerView>(R.id.directionsRv).adapter!!.itemCount)
        // The chosen destination label stays even though no route came back.
        assertEquals("Actur", text(planner, R.id.destinationTv))
    }
}
