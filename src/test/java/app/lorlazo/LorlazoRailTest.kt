package app.lorlazo

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrofen.transit.lorlazo.lib.ui.LorlazoRealTimeWidgetConfigurationActivity
import com.alrofen.transit.lorlazo.lib.ui.LorlazoScheduledTimesActivity
import com.alrofen.transit.lorlazo.lib.ui.widget.LorlazoRealTimeWidgetRemoteViewService
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.lorlazo.PurchasesFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The commuter rail part as a user reaches it: home's rail button, the section's tabs, a station's
 * times, trips between two stations, and the home-screen widget as the system runs it. The app
 * talks to the rail stand-in server; this class runs one whose clock stands at 08:10 today.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LorlazoRailTest : RailTestBase() {
    // ---- job 13: the section and its tabs ----

    @Test
    fun homeRailButtonOpensTheSectionAndEachOfItsTabs() {
        val section = openSection()
        assertEquals("StopFavoritesTab", section.supportFragmentManager.fragments.single { it.isVisible }.tag)
        val favourites = section.supportFragmentManager.findFragmentByTag("StopFavoritesTab")

        val nav = section.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        val tabs = listOf(R.id.scheduledItem to "ScheduledTab", R.id.faresItem to "FaresTab", R.id.stopFavoritesItem to "StopFavoritesTab",
            R.id.stopFavoritesItem to "StopFavoritesTab")
        for ((item, tag) in tabs) {
            nav.selectedItemId = item
            idle()
            assertEquals(tag, section.supportFragmentManager.fragments.single { it.isVisible }.tag)
        }
        // Coming back, or picking the shown tab again, keeps the tab's first fragment.
        assertTrue(favourites === section.supportFragmentManager.findFragmentByTag("StopFavoritesTab"))
        assertEquals(section.getString(R.string.stopFavoritesTitle), section.supportActionBar!!.title)
        nav.selectedItemId = R.id.faresItem
        idle()
        assertTrue(section.supportFragmentManager.findFragmentByTag("FaresTab") is PurchasesFragment)
        assertEquals(section.getString(R.string.faresTitle), section.supportActionBar!!.title)

        // The map tab opens either network map full screen.
        nav.selectedItemId = R.id.mapItem
        idle()
        val mapTab = section.supportFragmentManager.findFragmentByTag("MapTab")!!.requireView() as ViewGroup
        @Suppress("UNCHECKED_CAST")
        val mapScreen = Class.forName("com.alrofen.transit.lorlazo.lib.ui.LorlazoFullScreenActivity") as Class<Activity>
        for ((title, asset) in listOf(R.string.lorlazo_map_schematic to "Zaragoza_lorlazo_schematic.webp",
            R.string.lorlazo_map_geographic to "Zaragoza_lorlazo_geographic.webp")) {
            (0 until mapTab.childCount).map { mapTab.getChildAt(it) }.single { (it as TextView).text == section.getString(title) }.performClick()
            val map = follow(section, mapScreen)
            assertEquals(asset, map.javaClass.getMethod("getAssetPath").invoke(map))
            assertNotNull(android.graphics.BitmapFactory.decodeStream(map.assets.open(asset)))
        }
    }

    // ---- job 15: trips between two stations ----

    @Test
    fun tripsBetweenTwoStationsForTodayAreListedFromTheNextOneAndSavedAsRoutes() {
        val (section, tab) = scheduledTab()
        // None saved yet: the hint to save one shows.
        val hint = section.getString(R.string.tutorial_basic_route)
        waitFor { hint in texts(tab) }
        assertTrue(hint in texts(tab))
        val origin = tab.findViewById<AutoCompleteTextView>(R.id.originActv)
        val destination = tab.findViewById<AutoCompleteTextView>(R.id.destinationActv)
        val today = LocalDate.now()
        assertEquals("%02d/%02d/%d".format(today.dayOfMonth, today.monthValue, today.year), tab.findViewById<TextView>(R.id.tvDate).text.toString())

        // The same station twice is refused.
        pick(origin, "Utebo")
        pick(destination, "Utebo")
        idle()
        assertEquals(section.getString(R.string.sameStopsFailMessage), ShadowToast.getTextOfLatestToast())
        assertFalse(generateSequence { shadowOf(section).nextStartedActivity }.any { it.component?.className == LorlazoScheduledTimesActivity::class.java.name })

        val routes = tab.findViewById<RecyclerView>(R.id.routesRv)
        for ((from, to) in listOf("Casetas" to "Zaragoza Goya", "Miraflores" to "Utebo")) {
            val trips = openTrips(section, tab, from, to)
            val list = trips.findViewById<RecyclerView>(R.id.rvScheduledTimes)
            val expected = rail.journeys(station(from), station(to), today).map { rail.minuteAt(it.legs.single(), station(from)) to rail.minuteAt(it.legs.single(), station(to)) }
            assertEquals(expected.size, list.adapter!!.itemCount)
            assertEquals("$from > $to", trips.findViewById<TextView>(R.id.tvRoute).text.toString())
            // The list opens at the next departure from now.
            val now = LocalTime.now().let { it.hour * 60 + it.minute }
            val next = expected.indexOfFirst { it.first > now }.let { if (it < 0) 0 else it }
            // Shorter than a row, so late in the day the last rows don't pull the list back to fill it.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 1)
            val row = list.getChildAt(0)
            val hhmm = { m: Int -> "%02d:%02d".format(m / 60, m % 60) }
            assertEquals(hhmm(expected[next].first), row.findViewById<TextView>(R.id.tvDepartingTime).text.toString())
            assertEquals(hhmm(expected[next].second), row.findViewById<TextView>(R.id.tvArrivalTime).text.toString())
            assertEquals("C1", row.findViewById<TextView>(R.id.tvLine).text.toString())

            trips.findViewById<View>(R.id.favoriteFab).performClick()
            idle()
            // The menu's reverse runs the same trip the other way.
            shadowOf(trips).clickMenuItem(R.id.action_reverse)
            waitFor { trips.findViewById<TextView>(R.id.tvRoute).text.toString() == "$to > $from" }
            assertEquals("$to > $from", trips.findViewById<TextView>(R.id.tvRoute).text.toString())
            trips.finish()
            idle()
        }
        // Both routes are saved and listed in the scheduled tab.
        waitFor { routes.adapter!!.itemCount == 2 }
        assertFalse(hint in texts(tab))
        routes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        routes.layout(0, 0, 480, 800)
        // The newest first.
        assertEquals(listOf("Miraflores", "Utebo"), texts(routes.getChildAt(0)).filter { t -> rail.stations.any { it.name == t } })
        assertEquals(listOf("Casetas", "Zaragoza Goya"), texts(routes.getChildAt(1)).filter { t -> rail.stations.any { it.name == t } })
    }

    // ---- job 15: trips that change trains ----

    @Test
    fun tripsBetweenLinesListEachLegThroughTheStationsWhereTheyChange() {
        val (section, tab) = scheduledTab()
        val hhmm = { m: Int -> "%02d:%02d".format(m / 60, m % 60) }
        // Casetas (C1) to Cuarte (C2) changes at Delicias; Utebo (C1) to María de Huerva (C3) at Delicias and at Cuarte.
        val cases = listOf(
            listOf("Casetas", "Cuarte") to listOf(R.id.llHeaderSingleTransfer, R.id.textLine1, R.id.textDepartureTime, R.id.textArrivalTime,
                R.id.textLine2, R.id.textDepartureTime2, R.id.textArrivalTime2),
            listOf("Utebo", "María de Huerva") to listOf(R.id.llHeaderDoubleTransfer, R.id.tvLine1, R.id.tvDepartingTime1, R.id.tvArrivalTime1,
                R.id.tvLine2, R.id.tvDepartingTime2, R.id.tvArrivalTime2, R.id.tvLine3, R.id.tvDepartingTime3, R.id.tvArrivalTime3))
        for ((stations, ids) in cases) {
            val (from, to) = stations
            val trips = openTrips(section, tab, from, to)
            val list = trips.findViewById<RecyclerView>(R.id.rvScheduledTimes)
            val journeys = rail.journeys(station(from), station(to), LocalDate.now())
            assertEquals(journeys.size, list.adapter!!.itemCount)
            assertEquals(journeys.first().calls.joinToString(" > ") { it.name }, trips.findViewById<TextView>(R.id.tvRoute).text.toString())
            assertEquals(View.VISIBLE, trips.findViewById<View>(ids.first()).visibility)
            assertEquals(View.INVISIBLE, trips.findViewById<View>(R.id.llHeaderDirectTrip).visibility)
            // The list opens at the next departure: each leg's line, and its times where it starts and ends.
            val now = LocalTime.now().let { it.hour * 60 + it.minute }
            val journey = journeys.indexOfFirst { rail.minuteAt(it.legs.first(), station(from)) > now }.let { if (it < 0) 0 else it }
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 800)
            val row = list.findViewHolderForAdapterPosition(journey)!!.itemView
            val legs = journeys[journey].legs.flatMapIndexed { i, leg ->
                listOf(leg.line.id, hhmm(rail.minuteAt(leg, journeys[journey].calls[i])), hhmm(rail.minuteAt(leg, journeys[journey].calls[i + 1])))
            }
            assertEquals(legs, ids.drop(1).map { row.findViewById<TextView>(it).text.toString() })
            trips.finish()
            idle()
        }
    }

    // ---- job 16: the home-screen widget ----

    @Test
    fun widgetConfiguredWithAStationListsItsNextDepartures() {
        // The app has been opened once (which signs the user in).
        launch(LoadingActivity::class.java, null)
        shadowOf(Looper.getMainLooper()).idle()
        val app = RuntimeEnvironment.getApplication()
        val manager = AppWidgetManager.getInstance(app)
        @Suppress("UNCHECKED_CAST")
        val provider = Class.forName("com.alrofen.transit.lorlazo.lib.ui.widget.LorlazoRealTimeWidgetProvider") as Class<out android.appwidget.AppWidgetProvider>

        // Without a widget id the configuration screen gives up.
        val invalid = launch(LorlazoRealTimeWidgetConfigurationActivity::class.java, Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE))
        assertTrue(invalid.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(invalid).resultCode)

        for (name in listOf("Zaragoza Goya", "Miraflores")) {
            // The user drops the widget on the home screen.
            val widgetId = shadowOf(manager).createWidget(provider, R.layout.lorlazo_widget)
            val configure = launch(LorlazoRealTimeWidgetConfigurationActivity::class.java,
                Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
            idle()
            pick(configure.findViewById(R.id.statitonActv), name)
            assertTrue(configure.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(configure).resultCode)
            assertEquals(widgetId, shadowOf(configure).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))

            val widget = shadowOf(manager).getViewFor(widgetId)
            assertEquals(name, widget.findViewById<TextView>(R.id.stationNameText).text.toString())

            // The system binds the list's service and asks its factory for rows.
            val adapterIntent = remoteAdapterIntent(widget.findViewById(R.id.stopList))
            val service = Robolectric.setupService(LorlazoRealTimeWidgetRemoteViewService::class.java)
            val factory = service.onGetViewFactory(adapterIntent)
            factory.onCreate()
            factory.onDataSetChanged()
            factory.onDataSetChanged()
            val rows = (0 until factory.count).map { texts(factory.getViewAt(it).apply(app, FrameLayout(app))) }
            // At 08:10: Goya 08:26 to Miraflores (platform 1), 08:35 to Casetas (platform 2);
            // Miraflores is left only towards Casetas, at 08:30 (a minute is added: 16 min shows "17m").
            val first = if (name == "Miraflores") listOf("Track 2", "Casetas", "21m") else listOf("Track 1", "Miraflores", "17m")
            assertEquals(first, rows.first())
            assertTrue(rows.size >= 2)
            assertTrue(rows.all { it[2].endsWith("m") || it[2].endsWith("h") })

        }
    }

    /** The intent the widget's list hands to the system to bind its RemoteViewsService. */
    private fun remoteAdapterIntent(list: View): Intent {
        var type: Class<*> = list.javaClass
        while (type.simpleName != "AbsListView") type = type.superclass
        val adapter = type.getDeclaredField("mRemoteAdapter").apply { isAccessible = true }.get(list)
        return adapter.javaClass.getDeclaredField("mIntent").apply { isAccessible = true }.get(adapter) as Intent
    }
}
