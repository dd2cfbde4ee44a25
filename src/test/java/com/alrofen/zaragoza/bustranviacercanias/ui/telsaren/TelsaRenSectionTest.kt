/*
 * Runs the TelsaRen section opened from the home screen's TelsaRen button. The TelsaRenAtEight
 * servers are started once for the class, and Koin is stopped after each test. openSection waits
 * until the stop search is enabled and has its adapter, and pickStop and linesTab build on it to
 * reach a stop's intent or the line list. The tests cover searching and favouriting stops, a
 * stop's times for each line and direction, a line's map image, and the stops map's markers and
 * info window. Each is checked against the stops the server holds or the requests it records.
 */
package com.alrofen.zaragoza.bustranviacercanias.ui.telsaren

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrofen.transit.telsaren.lib.ui.TelsaRenLineInfoActivity
import com.alrofen.transit.telsaren.lib.ui.TelsaRenStopLineTimesActivity
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import com.alrofen.zaragoza.bustranviacercanias.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import start.launch
import start.launchBannerScreen
import start.nextStarted
import start.openFromHome
import start.TelsaRenAtEight
import start.waitUntil

/** The TelsaRen section from home's TelsaRen button: stops, lines, the stops map, a stop's times and a line's map. */
@RunWith(RobolectricTestRunner::class)
class TelsaRenSectionTest {

    companion object {
        /**
         * Shared with the tests so they can read the server's stops and the request paths it has
         * received.
         */
        private val server = TelsaRenAtEight.server

        @BeforeClass
        @JvmStatic
        fun startServers() = TelsaRenAtEight.start()

        @AfterClass
        @JvmStatic
        fun stopServers() = TelsaRenAtEight.stop()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Rows are read by child index, so only attached rows count, in on-screen order.
     */
    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    private fun openSection(): TelsaRenSectionActivity = launch<TelsaRenSectionActivity>(openFromHome(R.id.telsarenBt)).also {
        val search = it.findViewById<AutoCompleteTextView>(R.id.searchInput)
        // The section counts as open only once the search box is both enabled and has its adapter.
        waitUntil { search.isEnabled && search.adapter != null }
    }

    /** Searches [text] among the stops and picks the only suggestion: the intent it starts. */
    private fun pickStop(section: TelsaRenSectionActivity, text: String): android.content.Intent {
        val search = section.findViewById<AutoCompleteTextView>(R.id.searchInput)
        search.setText(text)
        // A single suggestion is required, so the text must name just one stop.
        waitUntil { search.adapter.count == 1 }
        search.onItemClickListener.onItemClick(null, null, 0, 0)
        // Returns the intent without launching it, so callers can check its extras first and
        // launch it with whichever helper they need.
        return nextStarted()
    }

    /** The lines tab, once it lists all four lines. */
    private fun linesTab(section: TelsaRenSectionActivity): RecyclerView {
        section.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.lineFavoritesItem
        // Four rows are expected, one per line the server lists.
        waitUntil { section.findViewById<RecyclerView>(R.id.linesList)?.childCount == 4 }
        return section.findViewById(R.id.linesList)
    }

    @Test
    fun stopsAreFoundAndFavouritedAndLinesOpenTheirMaps() {
        val section = openSection()
        val search = section.findViewById<AutoCompleteTextView>(R.id.searchInput)

        // A search that matches nothing only says so.
        search.setText("Nowhere")
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // A failed stop search shows stopSearchFailed, the section's own text.
        assertEquals(section.getString(R.string.stopSearchFailed), ShadowToast.getTextOfLatestToast())

        // Two stops picked from the search and made favourites; the newest comes first.
        for ((text, id) in listOf("Utebo" to "2103", "Zuera" to "2203")) {
            val intent = pickStop(section, text)
            // The intent carries the stop ids 2103 and 2203, while the favourites rows below show
            // 103 and 203.
            assertEquals(id, intent.getStringExtra("TELSAREN_STOP_ID_EXTRA"))
            val times: TelsaRenStopLineTimesActivity = launch(intent)
            val fab = times.findViewById<View>(R.id.secondaryFab)
            waitUntil { fab.isShown }
            fab.performClick()
            // The favorite_added toast marks the add as done before the times screen is finished.
            waitUntil { ShadowToast.getTextOfLatestToast() == times.getString(R.string.favorite_added) }
            times.finish()
        }
        val favourites = section.findViewById<RecyclerView>(R.id.favoritesList)
        waitUntil { favourites.childCount == 2 }
        assertEquals(listOf("203", "103"), texts(favourites, R.id.stopId))
        assertEquals(listOf("Zuera Plaza", "Utebo Centro"), texts(favourites, R.id.stopName))

        // The lines tab lists every line; a line opens its map.
        val lines = linesTab(section)
        assertEquals(listOf("410", "410B", "420", "430"), texts(lines, R.id.line))
        assertEquals("Plaza Aragón - Zuera Plaza", texts(lines, R.id.lineInfoDescription)[2])
        lines.getChildAt(1).performClick()
        val map = nextStarted()
        assertEquals(TelsaRenLineInfoActivity::class.java.name, map.component!!.className)
        // Row 1 is 410B, and its id travels in TELSAREN_LINE_ID_EXTRA.
        assertEquals("410B", map.getStringExtra("TELSAREN_LINE_ID_EXTRA"))
    }

    @Test
    fun stopTimesShowEachLineAndDirection() {
        val times: TelsaRenStopLineTimesActivity = launchBannerScreen(pickStop(openSection(), "Navarra"))
        val list = times.findViewById<RecyclerView>(R.id.timesList)
        // Four rows: two lines, each in both directions.
        waitUntil { list.childCount == 4 }

        // The status text shows the stop's short id, and the subtitle shows its name.
        assertEquals("102", times.findViewById<TextView>(R.id.statusText).text.toString())
        assertEquals("Avenida de Navarra", times.findViewById<TextView>(R.id.subtitleText).text.toString())
        assertEquals(listOf("410", "410", "410B", "410B"), texts(list, R.id.lineNumber))
        assertEquals(listOf("Casetas Plaza", "Zaragoza Portillo", "Utebo Centro", "Zaragoza Portillo"), texts(list, R.id.destination))
        // Within 20 minutes in minutes, later as the clock time.
        assertEquals(listOf("16 min.", "14 min.", "09:06", "6 min."), texts(list, R.id.firstTime))
        // Every second time is given as a clock time, whatever form the first time takes.
        assertEquals(listOf("08:46", "08:44", "10:06", "09:16"), texts(list, R.id.secondTime))
    }

    @Test
    fun lineInfoShowsTheMapOfTheLine() {
        // Row 1 of the lines tab is 410B.
        linesTab(openSection()).getChildAt(1).performClick()
        val info: TelsaRenLineInfoActivity = launchBannerScreen(nextStarted())
        val image = info.findViewById<View>(R.id.bigImage)
        waitUntil { image.visibility == View.VISIBLE }
        // 410B runs on the map of 410.
        assertTrue(server.requests.toString(), "/telsaren/linemaps/410.webp" in server.requests)
        assertEquals(View.VISIBLE, image.visibility)
    }

    /** The map of the stops map tab, once the stand-in map is ready. */
    private fun stopsMap(section: TelsaRenSectionActivity): GoogleMap? =
        (section.supportFragmentManager.findFragmentByTag("StopsMapTab")?.childFragmentManager
            ?.findFragmentById(R.id.map) as? SupportMapFragment)?.map

    @Test
    fun stopsMapShowsTheStopsInViewAndOpensTheirTimes() {
        val section = openSection()
        section.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.stopsMapItem
        // The tab's fragment and its inner map are looked up again on each check, since either may
        // not exist yet.
        waitUntil { stopsMap(section)?.markers?.isNotEmpty() == true }
        val map = stopsMap(section)!!

        // Below the stops' zoom the map zooms in before it shows any stop.
        assertTrue(map.cameraPosition.zoom >= section.resources.getInteger(R.integer.min_stops_zoom))
        // The markers expected are the server's stops that lie inside the current visible bounds.
        val bounds = map.projection.visibleRegion.latLngBounds
        val inView = server.stops.filter { bounds.contains(LatLng(it.lat, it.lng)) }.map { it.humanId }
        // At least two stops must be in view, so the comparison below covers more than one marker.
        assertTrue(inView.toString(), inView.size >= 2)
        // Both sides are sorted, so only the set of human ids is compared, not the order of the
        // markers.
        assertEquals(inView.sorted(), map.markers.map { (it.tag as UiStop).stop.humanId }.sorted())

        // A stop's window names it and its lines; a tap on it opens the stop's times.
        val stop = map.markers.first { (it.tag as UiStop).stop.humanId == inView.first() }
        // The stop tapped is the first in-view stop in the server's order.
        map.performMarkerClick(stop)
        val window = map.infoWindowView!!
        val uiStop = stop.tag as UiStop
        assertEquals(uiStop.stop.humanId, window.findViewById<TextView>(R.id.stop_human_id).text.toString())
        assertEquals(uiStop.stop.description, window.findViewById<TextView>(R.id.stop_description).text.toString())
        // The window has one chip for each entry in the stop's linesMap.
        assertEquals(uiStop.linesMap.size, window.findViewById<ViewGroup>(R.id.lines_chip_group).childCount)
        map.performInfoWindowClick()
        // The window click starts the times screen with the stop's `id`, not its humanId.
        assertEquals(uiStop.stop.id, nextStarted().getStringExtra("TELSAREN_STOP_ID_EXTRA"))
    }
}
