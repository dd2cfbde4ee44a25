package com.alrofen.transit.tram.lib.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServers

/** The tram section's line map tab, from home's tram button, read back from the maps stand-in. */
@RunWith(RobolectricTestRunner::class)
class TramLineMapTest {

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
        RxJavaPlugins.setIoSchedulerHandler(null)
        stopKoin()
    }

    /** Runs the main looper until [done] or 10 s have passed (the line's data is read on other threads). */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    private fun openLineMap(): TramSectionActivity {
        Robolectric.buildActivity(LoadingActivity::class.java).setup()
        runUntil { app.peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, app.nextStartedActivity).setup().get()
        runUntil { main.findViewById<View>(R.id.tramBt)?.isShown == true }
        main.findViewById<View>(R.id.tramBt).performClick()
        runUntil { app.peekNextStartedActivity() != null }
        val section = Robolectric.buildActivity(TramSectionActivity::class.java, app.nextStartedActivity).setup().get()
        // From here io work runs on the main thread, each task ahead of those waiting: lookups started
        // together finish last first every run (on a device their order is left to chance).
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { Handler(Looper.getMainLooper()).postAtFrontOfQueue(it) } }
        section.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.mapTab
        return section
    }

    private val GoogleMap.stopMarkers get() = markers.filter { it.tag is StopInfo && it.isVisible }
    private fun Marker.stop() = tag as StopInfo

    @Test
    fun lineMapShowsTheStopsAndPathOfEachDirection() {
        val section = openLineMap()
        val fragment = section.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        runUntil { fragment.map?.polylines?.isNotEmpty() == true }
        val map = fragment.map!!

        // Direction A: a marker on each of L1's stops towards Mago de Oz, and the line through them in order.
        val idsA = listOf("1011", "1021", "1031", "1041", "1051", "1061")
        assertEquals(idsA.toSet(), map.stopMarkers.map { it.stop().id }.toSet())
        map.stopMarkers.forEach { assertEquals(LatLng(it.stop().lat.toDouble(), it.stop().lng.toDouble()), it.position) }
        val byId = map.stopMarkers.associateBy { it.stop().id }
        assertEquals(idsA.map { byId.getValue(it).position }, map.polylines.single().points)
        // The list under the map names the stops in the line's order; the start and end markers stand on the first and last.
        val list = section.findViewById<RecyclerView>(R.id.recycler_view)
        runUntil { list.adapter?.itemCount == idsA.size }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        assertEquals(idsA.map { byId.getValue(it).stop().description },
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.stop_tv).text.toString() })
        assertEquals(listOf(byId.getValue("1011").position, byId.getValue("1061").position), map.markers.filter { it.tag !is StopInfo }.map { it.position })
        // The camera fits the path: every stop is in view.
        val visible = map.projection.visibleRegion.latLngBounds
        assertTrue(map.stopMarkers.all { visible.contains(it.position) })

        // A tap on a stop shows its name, and a tap on that window opens the stop's times.
        val stop = byId.getValue("1031")
        map.performMarkerClick(stop)
        assertEquals(stop.stop().description,
            map.infoWindowView!!.findViewById<TextView>(R.id.line_title_text_view).text.toString())
        map.performInfoWindowClick()
        val times = app.nextStartedActivity
        assertEquals(TramStopLineTimesActivity::class.java.name, times.component?.className)
        assertEquals("1031", times.getStringExtra("TRAM_STOP_ID_EXTRA"))

        // The line's end markers are no stops: a tap on one opens no window.
        val end = map.markers.first { it.tag !is StopInfo }
        map.performMarkerClick(end)
        assertNull(map.infoWindowMarker)
        assertNull(app.nextStartedActivity)

        // The direction button swaps to the other direction's path and stops.
        section.findViewById<View>(R.id.fab).performClick()
        runUntil { map.stopMarkers.all { it.stop().id.endsWith("2") } }
        val idsB = listOf("1062", "1052", "1042", "1032", "1022", "1012")
        assertEquals(idsB.toSet(), map.stopMarkers.map { it.stop().id }.toSet())
        val byIdB = map.stopMarkers.associateBy { it.stop().id }
        assertEquals(idsB.map { byIdB.getValue(it).position }, map.polylines.single().points)
        assertFalse(map.markers.any { it.tag is StopInfo && it.stop().id in idsA && it.isVisible })
    }
}
