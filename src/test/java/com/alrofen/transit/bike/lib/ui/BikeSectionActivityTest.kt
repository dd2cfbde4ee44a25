/*
 * Tests the bike section opened from home's bike button against a BikeStationServer with a fixed
 * clock. Before any test, the server's base URL is published as a system property. Expected data
 * comes from the server's own first page, so every screen is compared with what the server serves.
 * Favourites are written and read straight through FavoritesRepository under the Authenticator uid
 * of the live Koin graph. The screens are driven through views, the list's ItemTouchHelper
 * callback and the map's markers and info windows. The outage test swaps a Koin property between a
 * failing URL and the server to drive the retry views.
 */
package com.alrofen.transit.bike.lib.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.transit.data.Authenticator
import bike2.FavoritesRepository
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationFavorite
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.BikeProvider2
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Instant
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import result.Ok
import resources.FavoriteIconResources
import standin.StandInServers
import standin.bike.BikeStationServer
import start.launch
import start.openFromHome
import start.waitUntil

/** The bike section from home's bike button: favourites with bikes and docks free, and the stations map. */
@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class BikeSectionActivityTest {

    /**
     * The server and its clock are shared by all tests of the class, so the stations each test
     * expects match what the app receives.
     */
    companion object {
        /**
         * A fixed instant is used as the server's clock, so every page it serves is built for the
         * same moment.
         */
        private val now = Instant.parse("2026-03-02T07:10:00Z")
        private val server = BikeStationServer(clock = { now })

        @BeforeClass
        @JvmStatic
        fun startServers() {
            StandInServers.startAll()
            // The property is set after the shared servers start and before any activity launches,
            // so the app's bike provider can read it from the first screen on.
            System.setProperty(BikeProvider2.BIKE_BASE_URL_PROPERTY, server.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            // The bike server is closed before the shared servers stop.
            server.close()
            StandInServers.stopAll()
        }
    }

    @After
    fun tearDown() {
        // Koin is stopped after each test, so the outage test's property changes do not reach the
        // next test's graph.
        stopKoin()
    }

    /**
     * Read again for each test instance from page 0 with room for 100 stations; result!! fails if
     * the page holds no result, and showMap waits for one marker per listed station.
     */
    private val stations = server.page(0, 100, now).result!!
    /**
     * Matches ids as the server writes them, e.g. "003"; single() throws on no match or several.
     */
    private fun station(humanId: String) = stations.single { it.id == humanId }

    /**
     * Read on every use from the Koin graph live at that moment, so it works only once a section
     * has started Koin.
     */
    private val uid get() = KoinPlatform.getKoin().get<Authenticator>().getUid()
    /**
     * Replaces the whole stored list with these ids in this order; runBlocking returns only after
     * the write finishes.
     */
    private fun store(vararg ids: String) =
        runBlocking { FavoritesRepository().replaceFavorites(ids.map { BikeStationFavorite(it) }, uid) }
    /** The stored favourites' ids (the store answers on the main looper, so it runs while waiting). */
    private fun stored(): List<String> {
        var ids: List<String>? = null
        // Dispatchers.Unconfined starts collecting on this thread, and waitUntil then runs the
        // main looper so the store's answer can arrive.
        val job = GlobalScope.launch(Dispatchers.Unconfined) {
            // first() stops after one emission; the cast throws if the store answers with anything
            // but Ok.
            ids = (FavoritesRepository().listenForFavoritesFlow(uid).first() as Ok).value.map { it.id }
        }
        waitUntil { ids != null }
        // Cancelling after the value arrived has no effect; it only ends a collection still
        // waiting.
        job.cancel()
        // If waitUntil gave up without a value, this fails with a NullPointerException.
        return ids!!
    }

    private fun rows(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    private fun openSection(): BikeSectionActivity = launch(openFromHome(R.id.biziBt))

    private fun BikeSectionActivity.favouritesList() = findViewById<RecyclerView>(R.id.favoritedStopsRv)

    /**
     * !! fails if the map tab's fragment has not been added yet.
     */
    private fun BikeSectionActivity.mapFragment() = supportFragmentManager.findFragmentByTag("Map")!!

    private fun BikeSectionActivity.showMap(): GoogleMap {
        findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.map_tab
        // The fragment's view must exist before its child SupportMapFragment can be looked up.
        waitUntil { supportFragmentManager.findFragmentByTag("Map")?.view != null }
        val fragment = mapFragment().childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Waits for one marker per station, so a map still loading is never returned.
        waitUntil { fragment.map?.markers?.size == stations.size }
        return fragment.map!!
    }

    /**
     * Markers are tagged with the id without leading zeros, e.g. station "003" is tagged "3",
     * which is why callers convert with toInt().toString().
     */
    private fun GoogleMap.marker(id: String) = markers.single { it.tag == id }

    private fun GoogleMap.window(marker: Marker): View {
        // Clicking the marker opens its window; infoWindowView!! fails if none opened.
        performMarkerClick(marker)
        return infoWindowView!!
    }

    /** The colour rule of bikes or docks free: 0–3 low, 4–5 medium, 6 or more high; a closed station unknown. */
    private fun colour(open: Boolean, count: Int) = when {
        // A closed station is always coloured unknown, whatever its count.
        !open -> R.color.status_unknown
        // For example, 3 gives low, 5 gives medium and 6 gives high.
        count <= 3 -> R.color.status_low
        count <= 5 -> R.color.status_medium
        else -> R.color.status_high
    }

    @Test
    fun favouritesShowBikesAndDocksFreeInTheUsersOrderAndReorderAndShowOnMap() {
        val section = openSection()
        // The user's stored order, with a station the service no longer lists: it is left out.
        store("3", "999", "1")
        val list = section.favouritesList()
        // Only two rows, because 999 has no station to show.
        waitUntil { list.childCount == 2 }
        // Rows show the zero-padded id followed by a space, e.g. "003 ", in the stored order 3, 1.
        assertEquals(listOf("003 ", "001 "), rows(list, R.id.stationHumanId))
        assertEquals(listOf(station("003").title, station("001").title), rows(list, R.id.stationDescription))
        assertEquals(listOf("003", "001").map { station(it).bicisDisponibles.toString() }, rows(list, R.id.availableBikes))
        assertEquals(listOf("003", "001").map { station(it).anclajesDisponibles.toString() }, rows(list, R.id.availableDocks))
        val bikes1 = list.getChildAt(1).findViewById<TextView>(R.id.availableBikes)
        // The bikes count of row 1 (station 001) takes the colour that the rule above gives for an
        // open station.
        assertEquals(ContextCompat.getColor(section, colour(true, station("001").bicisDisponibles!!)), bikes1.currentTextColor)

        // Refresh asks the server again and lists the same stations.
        section.findViewById<View>(R.id.refreshFab).performClick()
        // Waits for both the two rows and the refresh button showing again, which ends the
        // refresh.
        waitUntil { list.childCount == 2 && section.findViewById<View>(R.id.refreshFab).isShown }
        assertEquals(listOf("003 ", "001 "), rows(list, R.id.stationHumanId))

        // A drag of the first row below the second stores the new order; the gone station stays stored after them.
        val touchHelper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        // The callback is read through ItemTouchHelper's private mCallback field by reflection, so
        // this relies on that field name in the library.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(touchHelper) as ItemTouchHelper.Callback
        val first = list.findViewHolderForAdapterPosition(0)!!
        // onMove swaps adapter positions 0 and 1, and clearView ends the drag; the stored order is
        // checked after both calls.
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(1)!!)
        callback.clearView(list, first)
        waitUntil { rows(list, R.id.stationHumanId) == listOf("001 ", "003 ") }
        assertEquals(listOf("001 ", "003 "), rows(list, R.id.stationHumanId))
        // The moved ids come first and 999 stays stored after them; stored ids carry no leading
        // zeros.
        assertEquals(listOf("1", "3", "999"), stored())

        // A tap on a favourite offers the map; yes shows the map tab with that station's window open.
        list.getChildAt(1).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        val map = section.showMap()
        // The window must open on marker "3", the tapped favourite.
        waitUntil { map.infoWindowMarker?.tag == "3" }
        assertEquals("3", map.infoWindowMarker?.tag)
        assertEquals(R.id.map_tab, section.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
        assertEquals(station("003").title, map.infoWindowView!!.findViewById<TextView>(R.id.description).text.toString())
    }

    @Test
    fun stationsMapShowsBikesOrDocksByTheSwitchAndTogglesAFavourite() {
        val section = openSection()
        val map = section.showMap()
        assertEquals("Bizi: find a bike", section.supportActionBar?.title.toString())

        // Every station's window shows its bikes and docks free, coloured by count; a closed one shows "--".
        stations.forEach { item ->
            val window = map.window(map.marker(item.id.toInt().toString()))
            // "OPN" marks an open station; any other state shows "--" and the unknown colour.
            val open = item.estado == "OPN"
            val bikes = window.findViewById<TextView>(R.id.bikesText)
            val docks = window.findViewById<TextView>(R.id.docksText)
            assertEquals(if (open) item.bicisDisponibles.toString() else "--", bikes.text.toString())
            assertEquals(if (open) item.anclajesDisponibles.toString() else "--", docks.text.toString())
            // The counts must be non-null even for a closed station, though the colour rule
            // ignores them when closed.
            assertEquals(ContextCompat.getColor(section, colour(open, item.bicisDisponibles!!)), bikes.currentTextColor)
            assertEquals(ContextCompat.getColor(section, colour(open, item.anclajesDisponibles!!)), docks.currentTextColor)
        }

        // The switch turns the markers to docks free, and the title says so after the map redraws.
        val plain = map.marker("2").icon.bitmap
        section.mapFragment().requireView().findViewById<SwitchCompat>(R.id.bikeSwitch).isChecked = true
        // Compared by identity, so any newly drawn icon counts as the switch having taken effect.
        waitUntil { map.marker("2").icon.bitmap !== plain }
        assertEquals("Bizi: find a dock", section.supportActionBar?.title.toString())

        // A tap on a station's window makes it a favourite: a bigger marker and a filled star; again removes it.
        val window = map.window(map.marker("2"))
        // createdFromResId tells which resource the star was drawn from: outlined before the
        // station is a favourite.
        assertEquals(FavoriteIconResources.outlined, shadowOf(window.findViewById<ImageView>(R.id.favoriteIcon).drawable).createdFromResId)
        map.performInfoWindowClick()
        // Waits until the store holds only "2" and marker 2 is drawn larger than a plain marker.
        waitUntil { stored() == listOf("2") && map.marker("2").icon.bitmap.width > map.marker("1").icon.bitmap.width }
        assertEquals(listOf("2"), stored())
        assertTrue(map.marker("2").icon.bitmap.width > map.marker("1").icon.bitmap.width)
        assertEquals(FavoriteIconResources.filled,
            shadowOf(map.infoWindowView!!.findViewById<ImageView>(R.id.favoriteIcon).drawable).createdFromResId)

        section.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.favorites_tab
        val list = section.favouritesList()
        waitUntil { list.childCount == 1 && list.isShown }
        // The favourites tab lists the new favourite as "002 ".
        assertEquals(listOf("002 "), rows(list, R.id.stationHumanId))

        section.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.map_tab
        // Back on the map tab, an info window is open again before marker 2 is tapped.
        waitUntil { map.infoWindowMarker != null }
        map.window(map.marker("2"))
        map.performInfoWindowClick()
        // The second window click removes the favourite from both the store and the list.
        waitUntil { stored().isEmpty() && list.childCount == 0 }
        assertEquals(emptyList<String>(), stored())
        // Marker 2 returns to the plain marker's width.
        assertEquals(map.marker("1").icon.bitmap.width, map.marker("2").icon.bitmap.width)
    }

    @Test
    fun aStationServerOutageOffersRetryOnBothTabs() {
        val koin = KoinPlatform.getKoin()
        // Points the bike provider at a URL where requests fail, so loading the favourites ends in
        // the retry view.
        koin.setProperty(BikeProvider2.BIKE_BASE_URL_PROPERTY, "http://localhost:1/nothing")
        val section = openSection()
        // Station 5 is stored after openSection, which starts Koin and its uid.
        store("5")
        val favourites = section.supportFragmentManager.findFragmentByTag("FavoritesList")!!.requireView()
        val retryGroup = favourites.findViewById<View>(R.id.retryGroup)
        waitUntil { retryGroup.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, retryGroup.visibility)

        // With the server's URL restored, the retry button must load station 5.
        koin.setProperty(BikeProvider2.BIKE_BASE_URL_PROPERTY, server.baseUrl)
        favourites.findViewById<View>(R.id.retryButton).performClick()
        val list = section.favouritesList()
        waitUntil { list.childCount == 1 }
        assertEquals(listOf("005 "), rows(list, R.id.stationHumanId))

        // The map opens on the outage with its retry, then shows the stations.
        koin.setProperty(BikeProvider2.BIKE_BASE_URL_PROPERTY, "http://localhost:1/nothing")
        section.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.map_tab
        // The map tab opens while the URL fails again, so its own retry group must show.
        waitUntil { section.supportFragmentManager.findFragmentByTag("Map")?.view?.findViewById<View>(R.id.retryGroup)?.visibility == View.VISIBLE }
        val mapView = section.mapFragment().requireView()
        // The map view stays hidden while the retry group is shown.
        assertEquals(View.GONE, mapView.findViewById<View>(R.id.map).visibility)
        koin.setProperty(BikeProvider2.BIKE_BASE_URL_PROPERTY, server.baseUrl)
        mapView.findViewById<View>(R.id.retryButton).performClick()
        val map = section.showMap()
        // After the retry, the map shows one marker per station and the map view is visible again.
        assertEquals(stations.size, map.markers.size)
        assertEquals(View.VISIBLE, mapView.findViewById<View>(R.id.map).visibility)
    }
}
