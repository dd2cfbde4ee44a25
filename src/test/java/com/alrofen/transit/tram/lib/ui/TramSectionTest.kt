/*
 * Runs the tram section from the home screen's tram button against the shared servers and a
 * TramArrivalsServer whose clock is fixed at `now`. Because of that fixed clock, the test can
 * recompute the arrivals the app shows by calling nextArrivals. The servers are started once for
 * the class, the tramRealTimeBaseUrl system property is set to the arrivals server, and Koin is
 * stopped after each test. One test searches stops, adds favourites from the times screen,
 * reorders them through the favourites presenter and removes one. The other checks a stop's two
 * platforms and their next two arrivals, before and after a refresh.
 */
package com.alrofen.transit.tram.lib.ui

import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alrofen.zaragoza.bustranviacercanias.R
import java.time.LocalDateTime
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServers
import standin.tram.TramArrivalsServer
import start.launch
import start.launchBannerScreen
import start.nextStarted
import start.openFromHome
import start.waitUntil

/** The tram section from home's tram button: stop favourites, and a stop's next trams. */
@RunWith(RobolectricTestRunner::class)
class TramSectionTest {

    companion object {
        // A Monday, 08:10: trams leave each terminus every 5 minutes.
        private val now = LocalDateTime.of(2026, 3, 2, 8, 10)
        /**
         * The server takes its time from this lambda, so the server and the expected values below
         * share one fixed instant.
         */
        private val tram = TramArrivalsServer { now }

        @BeforeClass
        @JvmStatic
        fun startServers() {
            StandInServers.startAll()
            tram.start()
            // Set once for the class, before any test launches an activity.
            System.setProperty("tramRealTimeBaseUrl", tram.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            // Stopped in the reverse of the start order: the arrivals server first, then the
            // shared servers.
            tram.stop()
            StandInServers.stopAll()
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Reads one TextView per attached child, so only rows laid out in the RecyclerView are
     * returned, in child order.
     */
    private fun rows(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** Searches [text] in the favourites view and picks the only suggestion: the stop's times open. */
    private fun searchAndOpen(section: TramSectionActivity, text: String): TramStopLineTimesActivity {
        val search = section.findViewById<AutoCompleteTextView>(R.id.stopCodeEt)
        search.setText(text)
        // Exactly one suggestion is required, so the text must match a single stop; position 0
        // below is that stop.
        waitUntil { search.adapter?.count == 1 }
        search.onItemClickListener.onItemClick(null, null, 0, 0)
        // The stop's times screen is the next started activity, and it is launched so the caller
        // can act on it.
        return launch(nextStarted())
    }

    private fun favourite(times: TramStopLineTimesActivity) {
        waitUntil { times.findViewById<View>(R.id.favoriteFab).isShown }
        times.findViewById<View>(R.id.favoriteFab).performClick()
        // The add is confirmed by the favorite_added toast and not by the list, and the times
        // screen is finished before the next search.
        waitUntil { ShadowToast.getTextOfLatestToast() == times.getString(R.string.favorite_added) }
        times.finish()
    }

    @Test
    fun favouritesAreFoundAddedReorderedAndRemoved() {
        val section: TramSectionActivity = launch(openFromHome(R.id.tramBt))
        val list = section.findViewById<RecyclerView>(R.id.favoritesList)
        waitUntil { section.findViewById<AutoCompleteTextView>(R.id.stopCodeEt).adapter != null }
        // No favourite is saved before this test, so the list has no rows.
        assertEquals(0, list.childCount)

        // Pressing "done" on a search that matches nothing only says so.
        val search = section.findViewById<AutoCompleteTextView>(R.id.stopCodeEt)
        search.setText("Nowhere")
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The tram search raises its own failure text, tram_favorites_search_failed, and not the
        // widget's no_items_found.
        assertEquals(section.getString(R.string.tram_favorites_search_failed), ShadowToast.getTextOfLatestToast())

        // Plaza is added before Romareda, which is why Romareda is expected first when the section
        // is opened again.
        favourite(searchAndOpen(section, "Plaza"))
        favourite(searchAndOpen(section, "Romareda"))
        // A new activity has to load the favourites from storage, so this shows that both adds
        // were kept and not only drawn.
        Robolectric.buildActivity(TramSectionActivity::class.java).setup().get().also { reopened ->
            val favourites = reopened.findViewById<RecyclerView>(R.id.favoritesList)
            waitUntil { favourites.childCount == 2 }
            // The newest favourite comes first.
            assertEquals(listOf("Romareda", "Plaza España"), rows(favourites, R.id.stop_description_tv))

            // A drag of the first row onto the second swaps them, and the order is kept.
            reopened.favoritesView().presenter.onItemMoved(0, 1)
            // With two rows, moving index 0 to 1 swaps them, so Plaza España becomes the first
            // row.
            waitUntil { rows(favourites, R.id.stop_description_tv).first() == "Plaza España" }
        }
        // A third instance checks that the swapped order comes back from storage and not only from
        // the moved rows.
        val again = Robolectric.buildActivity(TramSectionActivity::class.java).setup().get()
        val favourites = again.findViewById<RecyclerView>(R.id.favoritesList)
        waitUntil { favourites.childCount == 2 }
        assertEquals(listOf("Plaza España", "Romareda"), rows(favourites, R.id.stop_description_tv))

        // A tap on a favourite opens its times, where the favourite button removes it after a confirmation.
        favourites.getChildAt(0).performClick()
        val times: TramStopLineTimesActivity = launchBannerScreen(nextStarted())
        waitUntil { times.findViewById<View>(R.id.favoriteFab).isShown }
        times.findViewById<View>(R.id.favoriteFab).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The list checked is the one in `again`, the section behind the times screen, and it must
        // drop Plaza España without being reopened.
        waitUntil { rows(favourites, R.id.stop_description_tv) == listOf("Romareda") }
        assertEquals(listOf("Romareda"), rows(favourites, R.id.stop_description_tv))
    }

    @Test
    fun stopTimesShowTheNextTramsInBothDirections() {
        val section: TramSectionActivity = launch(openFromHome(R.id.tramBt))
        waitUntil { section.findViewById<AutoCompleteTextView>(R.id.stopCodeEt).adapter != null }
        val times = searchAndOpen(section, "Plaza")
        val list = times.findViewById<RecyclerView>(R.id.lineTimesRecycler)
        // The stop has two platforms, one per direction, so exactly two rows are expected.
        waitUntil { list.childCount == 2 }

        assertEquals("Plaza España", times.supportActionBar?.title)
        assertEquals(listOf("L1", "L1"), rows(list, R.id.lineId))
        assertEquals(listOf("MAGO DE OZ", "AVENIDA DE LA ACADEMIA"), rows(list, R.id.destination))
        // Both platforms of the stop: 1031 towards Mago de Oz, 1032 towards Avenida de la Academia.
        val expected = listOf("1031", "1032").map { id -> tram.nextArrivals(tram.platforms.single { it.id == id }, now) }
        // Row order follows platform 1031, then 1032; each row shows the server's first and second
        // next arrivals as "N min.".
        assertEquals(expected.map { "${it[0]} min." }, rows(list, R.id.firstTime))
        assertEquals(expected.map { "${it[1]} min." }, rows(list, R.id.secondTime))

        // Refresh asks the server again.
        times.findViewById<View>(R.id.refreshFab).performClick()
        waitUntil { list.childCount == 2 }
        // With the server's clock fixed at `now`, the refreshed rows must show the same first
        // times as before.
        assertEquals(expected.map { "${it[0]} min." }, rows(list, R.id.firstTime))
    }
}
