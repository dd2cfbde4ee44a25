/*
 * Runs the univ home-screen widget the way a launcher would. The shadow AppWidgetManager creates a
 * widget, which runs the provider's update; the test then writes the widget's stop under its id in
 * UserWidgetsStore's preferences. The list service's factory is then created and loaded in the
 * order the system uses before rows are asked for. Rows are inflated from their RemoteViews to
 * read their texts and compared with arrivals computed from a UnivTransitServer instance.
 */
package com.torravel.univ.lib.ui.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.RemoteViewsService
import android.widget.TextView
import app.transit.data.Authenticator
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServers
import standin.univ.UnivTransitServer
import univ.R
import univ.widget.UserWidgetsStore

/** The univ widget as the home screen runs it: provider update, then the list service's factory. */
@RunWith(RobolectricTestRunner::class)
class UnivWidgetTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = StandInServers.startAll()

        @AfterClass
        @JvmStatic
        fun stopServers() = StandInServers.stopAll()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        runBlocking { GlobalContext.get().get<Authenticator>().signInAnonymously() }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Places a widget the way the launcher does (the provider's onUpdate runs) and stores its stop. */
    private fun placeWidget(storedStop: String?): Int {
        // createWidget returns the new widget's id, which keys both its stored stop and the extra
        // the factory is given.
        val id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(UnivWidgetProvider::class.java, R.layout.univ_widget)
        if (storedStop != null) {
            // commit writes synchronously, so the stop is already stored when the factory loads.
            context.getSharedPreferences(UserWidgetsStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(id.toString(), storedStop).commit()
        }
        return id
    }

    /** The factory the system gets from the widget's list service, after it loaded its rows. */
    private fun loadedFactory(widgetId: Int): RemoteViewsService.RemoteViewsFactory {
        val service = Robolectric.setupService(UnivWidgetRemoteViewsService::class.java)
        // The factory is chosen per widget through EXTRA_APPWIDGET_ID, as in the intent a host
        // sends.
        val factory = service.onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        factory.onCreate()
        // onCreate and then onDataSetChanged is the order the system calls them in; count is read
        // only after the data set has changed.
        factory.onDataSetChanged()
        return factory
    }

    @Test
    fun listsTheNextArrivalsAtTheStoredStopInArrivalOrder() {
        // The stored value joins the stop id, the agency and a number with "|", and is passed as
        // given.
        val factory = loadedFactory(placeWidget("CTAZ_1001|CTAZ|3"))

        // Route 101 runs round the clock, so the stop always has arrivals in both directions.
        val expected = UnivTransitServer().realTimes("CTAZ_1001", 3)!!
            .flatMap { (key, seconds) -> seconds.map { Triple(key.first.humanId, key.second, it) } }
            .sortedBy { it.third }
        assertTrue(factory.count >= 2)
        assertEquals(expected.size, factory.count)
        val rows = (0 until factory.count).map { i ->
            val row = factory.getViewAt(i).apply(context, FrameLayout(context))
            fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
            Triple(text(R.id.routeHeadText), text(R.id.destinationHeadText), text(R.id.arrivalTimeText))
        }
        assertEquals(expected.map { it.first to it.second }, rows.map { it.first to it.second })
        // Arrival texts move with the clock, so only their shape is checked: ">>>", a minute count
        // such as "7m", or one of the listed "+" bands.
        rows.forEach { assertTrue(it.third, it.third.matches(Regex(">>>|\\d+m|\\+(30m|45m|1h|2h|3h)"))) }
    }

    @Test
    fun aWidgetWithoutAStoredStopShowsNoRows() {
        val factory = loadedFactory(placeWidget(null))
        // With no stored stop, the factory loads no rows and reports a count of zero.
        assertEquals(0, factory.count)
    }
}
