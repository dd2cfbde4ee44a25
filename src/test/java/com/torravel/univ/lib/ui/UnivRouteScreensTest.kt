/*
 * Opens DefaultSecondLevelActivity straight on a route's trip-shape screen with hand-built extras,
 * then checks its stop list, its posters view and the retry message for a route the server does
 * not know. Each test signs in anonymously through Koin's Authenticator before building the
 * activity, and Koin is stopped afterwards so the next test starts from a fresh graph. waitUntil
 * idles the main looper between 20 ms sleeps while data arrives on other threads.
 */
package com.torravel.univ.lib.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.transit.data.Authenticator
import com.torravel.univ.R
import kotlinx.coroutines.runBlocking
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServers

/** A route's map (its stops along the shape) and, from there, its posters, as the stop screen's activity opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class UnivRouteScreensTest {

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
     * Unlike a hard timeout, this returns quietly after 15 s and leaves the next assertion to
     * report what did not appear; the last idle runs anything posted after done became true.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openRouteMap(routeId: String): DefaultSecondLevelActivity {
        // signInAnonymously suspends, so runBlocking holds the test until sign-in has finished and
        // only then builds the activity.
        runBlocking { GlobalContext.get().get<Authenticator>().signInAnonymously() }
        // The second_level_type extra selects the route trip-shape screen; the other extras carry
        // the theme, the route id and the route type, passed as given.
        val intent = Intent(RuntimeEnvironment.getApplication(), DefaultSecondLevelActivity::class.java)
            .putExtra("second_level_type", "route_trip_shape")
            .putExtra("theme_res_id", R.style.Theme_App)
            .putExtra("route_id", routeId)
            .putExtra("route_type", 3)
        return Robolectric.buildActivity(DefaultSecondLevelActivity::class.java, intent).setup().get()
    }

    /** The "Could not load the data. Tap to retry." message is on screen. */
    private val DefaultSecondLevelActivity.showsRetry get() = findViewById<View>(R.id.retry)?.isShown == true

    @Test
    fun routeMapListsTheStopsOfTheShapeAndLeadsToThePosters() {
        val activity = openRouteMap("CTAZ_110")
        val stops = activity.findViewById<RecyclerView>(R.id.stopsRv)
        waitUntil { (stops?.adapter?.itemCount ?: 0) > 0 }
        // Route 110 runs Plaza Paraíso, Gran Vía, Cadrete Plaza.
        assertEquals(3, stops.adapter!!.itemCount)
        assertFalse(activity.showsRetry)
        activity.findViewById<View>(R.id.postersFab).performClick()
        // The posters open inside the same activity, so the test waits on the big image view
        // rather than on a started intent.
        waitUntil { activity.findViewById<View>(R.id.bigImageBiv)?.isShown == true }
        assertTrue(activity.findViewById<View>(R.id.bigImageBiv).isShown)
        assertFalse(activity.showsRetry)
    }

    @Test
    fun theNextPosterButtonShowsTheOtherDirectionAndStays() {
        val activity = openRouteMap("CTAZ_110")
        waitUntil { activity.findViewById<View>(R.id.postersFab)?.isShown == true }
        activity.findViewById<View>(R.id.postersFab).performClick()
        waitUntil { activity.findViewById<View>(R.id.bigImageBiv)?.isShown == true }
        // Route 110 has a poster for each direction, so the posters offer a next-poster button.
        val next = (activity.findViewById<View>(R.id.bigImageBiv).parent as View).findViewById<View>(R.id.directionFab)
        assertTrue(next.isShown)
        next.performClick()
        // After the tap the image must be showing again, and the button must still be there to go
        // back to the other direction.
        waitUntil { activity.findViewById<View>(R.id.bigImageBiv).isShown }
        assertTrue(next.isShown)
        assertFalse(activity.showsRetry)
    }

    @Test
    fun routeMapOfARouteTheServerLacksOffersARetry() {
        val activity = openRouteMap("CTAZ_909")
        // Waits for loading to end rather than for the retry view, so a screen that never offers
        // retry fails the assertion below.
        waitUntil { activity.findViewById<View>(R.id.progressBar)?.isShown == false }
        assertTrue(activity.showsRetry)
    }
}
