/*
 * Runs Robolectric UI tests of the bus section's map screens: a line's map with both directions,
 * the stops-map tab with location, and the all-stops map screen. The companion starts the shared
 * test servers once for the class. Each test signs in a new anonymous user and stops Koin
 * afterwards. Maps are read back through GoogleMap's markers, polylines and info windows. A
 * visible marker tagged with a StopInfo counts as a stop, and each wait goes through
 * BusSectionTest's expect, which polls and then asserts.
 */
package bus

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bus.BusSectionTest.Companion.expect
import bus.BusSectionTest.Companion.openSection
import bus.BusSectionTest.Companion.pick
import bus.BusSectionTest.Companion.rowTexts
import com.alrofen.transit.bus.lib.ui.BusLineInfoMapActivity
import com.alrofen.transit.bus.lib.ui.BusSectionActivity
import com.alrofen.transit.bus.lib.ui.BusStopLineTimesActivity
import com.alrofen.transit.bus.lib.ui.ZenteVikActivity
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.zaragoza.bustranviacercanias.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.StandInServers
import start.launch
import start.launchBannerScreen
import start.openFromHome
import start.nextStarted

/** The bus section's map screens, read back from the maps stand-in's map. */
@RunWith(RobolectricTestRunner::class)
class BusMapsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = StandInServers.startAll()

        @AfterClass
        @JvmStatic
        fun stopServers() = StandInServers.stopAll()
    }

    @Before
    fun newUser() {
        // The first test reopens the section and expects "35" as the only line favourite, which
        // holds only for a user with no favourites kept from earlier tests.
        FirebaseAuth.getInstance().signInAnonymously()
    }

    @After
    fun tearDown() {
        // Lets the next test's application start its own Koin context instead of meeting the one
        // left from this test.
        stopKoin()
    }

    /**
     * Only visible markers tagged with a StopInfo count, so hidden or untagged markers stay out of
     * counts such as the stops tab's 8.
     */
    private val GoogleMap.stopMarkers get() = markers.filter { it.tag is StopInfo && it.isVisible }
    /**
     * The cast is only safe on markers from stopMarkers, where the tag was checked; on any other
     * marker it throws ClassCastException.
     */
    private val Marker.stop get() = tag as StopInfo
    /**
     * StopInfo holds coordinates as strings, e.g. "41.651610" becomes 41.65161; a non-numeric
     * string throws NumberFormatException.
     */
    private fun StopInfo.position() = LatLng(lat.toDouble(), lng.toDouble())

    /** A tap on [marker] and on its window: the stop window's number, and the stop screen it opens. */
    private fun openFromWindow(map: GoogleMap, marker: Marker): String {
        // The marker click opens its info window, whose detailText must match the stop's humanId
        // before the window itself is clicked.
        map.performMarkerClick(marker)
        assertEquals(marker.stop.humanId, map.infoWindowView!!.findViewById<TextView>(R.id.detailText).text.toString())
        map.performInfoWindowClick()
        // nextStarted gives the intent the screen tried to start; it is checked, not launched, and
        // its stop id is returned for the caller to compare.
        val intent = nextStarted()
        assertEquals(BusStopLineTimesActivity::class.java.name, intent.component?.className)
        // A missing extra fails the test here with a NullPointerException.
        return intent.getStringExtra("BUS_STOP_ID_EXTRA")!!
    }

    @Test
    fun lineMapShowsBothDirectionsAndTheLineBecomesAFavourite() {
        val section = openSection()
        section.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.lineFavoritesItem
        // requireView throws while the fragment has no view, so the tab is read only once it is
        // resumed.
        expect { section.supportFragmentManager.findFragmentByTag("LineFavoritesTab")?.isResumed == true }
        val tab = section.supportFragmentManager.findFragmentByTag("LineFavoritesTab")!!.requireView()
        val search = tab.findViewById<AutoCompleteTextView>(R.id.lineAcet)
        // A line that does not exist: the search says so.
        search.setText("99")
        // IME_ACTION_DONE plays the keyboard's done key, which runs the search for "99".
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(section.getString(R.string.lineSearchFailed), ShadowToast.getTextOfLatestToast())

        // pick waits for exactly one suggestion for "Goya" and clicks position 0; the intent it
        // returns is then launched below.
        val intent = pick(search, "Goya")
        assertEquals(BusLineInfoMapActivity::class.java.name, intent.component?.className)
        val screen = launchBannerScreen<BusLineInfoMapActivity>(intent)
        val map = (screen.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).map!!
        // Path and markers both load from the server, so both must be present before any
        // comparison.
        expect { map.polylines.isNotEmpty() && map.stopMarkers.isNotEmpty() }
        assertEquals("35", screen.findViewById<TextView>(R.id.busLineHumanIdTv).text.toString())

        // Direction A, Parque Goya → Vía Hispanidad: its stops, in order along the path, and in the list.
        val idsA = listOf("107", "101", "102", "105", "106")
        // Compared as sets, so marker order does not matter here; the order is checked against the
        // path below.
        assertEquals(idsA.toSet(), map.stopMarkers.map { it.stop.id }.toSet())
        map.stopMarkers.forEach { assertEquals(it.stop.position(), it.position) }
        // associateBy keeps the last marker for a repeated id, so each id maps to one marker.
        val byIdA = map.stopMarkers.associateBy { it.stop.id }
        // single() requires exactly one polyline, and its points must equal the markers' positions
        // in the order 107, 101, 102, 105, 106.
        assertEquals(idsA.map { byIdA.getValue(it).position }, map.polylines.single().points)
        val stopList = screen.findViewById<RecyclerView>(R.id.lineInfoRecyclerView)
        expect { stopList.adapter?.itemCount == idsA.size && rowTexts(stopList, R.id.busStopLabelTextView).first() == "107" }
        // The camera must frame the whole line: every stop marker lies inside the visible region's
        // bounds.
        assertTrue(map.stopMarkers.all { map.projection.visibleRegion.latLngBounds.contains(it.position) })
        assertEquals("102", openFromWindow(map, byIdA.getValue("102")))

        // The direction button: direction B's stops and path, the other way round.
        screen.findViewById<View>(R.id.directionFab).performClick()
        // stopMarkers keeps only visible markers, so no direction A marker object may remain
        // shown, yet some markers must be.
        expect { map.stopMarkers.none { it in byIdA.values } && map.stopMarkers.isNotEmpty() }
        val byIdB = map.stopMarkers.associateBy { it.stop.id }
        // Direction B's path runs through the same ids reversed, 106 to 107, at B's own marker
        // positions.
        assertEquals(idsA.reversed().map { byIdB.getValue(it).position }, map.polylines.single().points)
        expect { rowTexts(stopList, R.id.busStopLabelTextView).firstOrNull() == "106" }

        // Favourite: the line shows in the section's line favourites, kept for this user.
        screen.findViewById<View>(R.id.favoriteFab).performClick()
        expect { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.favorite_added) }
        // A second section, built without the home intent, reads the favourites kept for the same
        // signed-in user.
        val again = Robolectric.buildActivity(BusSectionActivity::class.java).setup().get()
        again.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.lineFavoritesItem
        expect { again.supportFragmentManager.findFragmentByTag("LineFavoritesTab")?.isResumed == true }
        val favourites = again.supportFragmentManager.findFragmentByTag("LineFavoritesTab")!!
            .requireView().findViewById<RecyclerView>(R.id.favoritesRecyclerView)
        expect { rowTexts(favourites, R.id.busLineLabelTextView) == listOf("35") }
        // The favourite row shows the line's direction A end, "Parque Goya".
        assertEquals(listOf("Parque Goya"), rowTexts(favourites, R.id.busLineAddressATextView))
    }

    @Test
    fun stopsMapTabShowsEveryStopAndOpensItsTimes() {
        val section = openSection()
        section.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.stopsMapItem
        expect { section.supportFragmentManager.findFragmentByTag("StopsMapTab")?.isResumed == true }
        assertEquals(section.getString(R.string.stopsMapTitle), section.supportActionBar?.title.toString())
        val tab = section.supportFragmentManager.findFragmentByTag("StopsMapTab")!!
        // The tab must host exactly one child fragment, the map; single() throws otherwise.
        val map = (tab.childFragmentManager.fragments.single() as SupportMapFragment).map!!
        // Eight visible stop markers, counted by stopMarkers.
        expect { map.stopMarkers.size == 8 }
        map.stopMarkers.forEach { assertEquals(it.stop.position(), it.position) }
        // single() picks the only marker for stop 105; its window must open the times screen for
        // "105".
        assertEquals("105", openFromWindow(map, map.stopMarkers.single { it.stop.id == "105" }))
    }

    @Test
    fun stopsMapTabLooksForTheUserWhenItComesBackNotWhenItIsLeft() {
        val app = RuntimeEnvironment.getApplication()
        // Both location permissions are granted before the section starts, so the tab may read the
        // device's position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val here = LatLng(41.6488, -0.8891)
        // The simulated fix carries a current time and 10 m accuracy; the camera is later expected
        // exactly at its coordinates.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = here.latitude; longitude = here.longitude; accuracy = 10f; time = System.currentTimeMillis()
        })
        val section = Robolectric.buildActivity(BusSectionActivity::class.java, openFromHome(R.id.busBt)).setup()
        section.get().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.stopsMapItem
        expect { section.get().supportFragmentManager.findFragmentByTag("StopsMapTab")?.isResumed == true }
        val tab = section.get().supportFragmentManager.findFragmentByTag("StopsMapTab")!!
        val map = (tab.childFragmentManager.fragments.single() as SupportMapFragment).map!!
        // The camera target must equal the fix exactly, not merely lie near it.
        expect { map.cameraPosition.target == here }

        // The user pans away and leaves: the map stays where it was left, and finds the user on coming back.
        val away = LatLng(41.6700, -0.8500)
        map.moveCamera(CameraUpdateFactory.newLatLng(away))
        section.pause()
        // Real 50 ms sleeps between five main-looper runs, about 250 ms in all, give any pending
        // location or camera work its chance to move the map while paused.
        repeat(5) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        // While paused, the camera stays where the user left it.
        assertEquals(away, map.cameraPosition.target)
        section.resume()
        // Resuming the activity must bring the camera back to the user's position.
        expect { map.cameraPosition.target == here }
    }

    @Test
    fun allStopsMapShowsEveryStopAndOpensItsTimes() {
        val screen = launchBannerScreen<ZenteVikActivity>(Intent(RuntimeEnvironment.getApplication(), ZenteVikActivity::class.java))
        val map = (screen.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).map!!
        // All markers are counted here, not only stopMarkers.
        expect { map.markers.size == 8 }
        // Eight distinct positions guarantee that the lookup by position below finds exactly one
        // marker.
        assertEquals(8, map.markers.map { it.position }.toSet().size)
        // single() throws if no marker, or more than one, sits at exactly that position.
        map.performMarkerClick(map.markers.single { it.position == LatLng(41.618410, -0.901700) })
        assertEquals("108", map.infoWindowView!!.findViewById<TextView>(R.id.detailText).text.toString())
        assertEquals("Puerto Venecia", map.infoWindowView!!.findViewById<TextView>(R.id.subtitleText).text.toString())
        map.performInfoWindowClick()
        val intent = nextStarted()
        assertEquals(BusStopLineTimesActivity::class.java.name, intent.component?.className)
        assertEquals("108", intent.getStringExtra("BUS_STOP_ID_EXTRA"))
    }
}
