/*
 * Runs the TelsaRen home-screen widget under Robolectric from start to end. A widget is created
 * through the shadow AppWidgetManager. Its configure activity is launched with the widget's id,
 * and a stop is chosen by search. Then the row factory of TelsaRenWidgetRemoteViewsService is read
 * before and after the refresh button's broadcast. The servers behind TelsaRenAtEight are started
 * once for the class and stopped after it, and Koin is stopped after each test. Moving the Joda
 * clock forward at the end checks how the factory renders a departure whose time has passed.
 */
package com.alrofen.transit.telsaren.lib.ui.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView
import com.alrofen.transit.telsaren.lib.ui.TelsaRenWidgetConfigActivity
import com.alrofen.zaragoza.bustranviacercanias.R
import org.joda.time.DateTimeUtils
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
import org.robolectric.shadows.ShadowToast
import start.TelsaRenAtEight
import start.launchBannerScreen
import start.startApp
import start.waitUntil

/** The TelsaRen widget as the system runs it: set-up screen, provider broadcasts, and the row list's factory. */
@RunWith(RobolectricTestRunner::class)
class TelsaRenWidgetTest {

    /**
     * Holds the server shared by the class; its recorded requests are checked once the rows have
     * loaded.
     */
    companion object {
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
        // Koin's global context outlives a test, and starting it again while it runs fails, so it
        // is stopped before the next test sets the app up.
        stopKoin()
    }

    @Test
    fun aWidgetSetUpOnAStopShowsItsNextDepartures() {
        // The user has opened the app once (and so signed in) before adding the widget.
        startApp()
        val app = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // This id is the one the configure intent carries, and the one the result intent and the
        // refresh broadcast are checked against.
        val id = widgets.createWidget(TelsaRenWidgetProvider::class.java, R.layout.line_widget)

        // The system opens the set-up screen named in the widget info for the new widget.
        val configure = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setComponent(ComponentName(app, TelsaRenWidgetConfigActivity::class.java))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val setUp = launchBannerScreen<TelsaRenWidgetConfigActivity>(configure)
        val search = setUp.findViewById<AutoCompleteTextView>(R.id.searchInput)
        // Typing before the search has an adapter would leave nothing to filter against.
        waitUntil { search.adapter != null }
        search.setText("Nowhere")
        // Pressing done on a text that matches no stop must raise a toast and not pick anything.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(setUp.getString(R.string.no_items_found), ShadowToast.getTextOfLatestToast())

        search.setText("Utebo")
        waitUntil { search.adapter.count == 1 }
        // The listener is called directly with position 0, the only suggestion; the parent and
        // view arguments are passed as null.
        search.onItemClickListener.onItemClick(null, null, 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(setUp).resultCode)
        assertEquals(id, shadowOf(setUp).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        // The views last pushed for this widget now show the chosen stop, with a line-name prefix
        // and the stop's description.
        val widget = widgets.getViewFor(id)
        assertEquals("103 - ", widget.findViewById<TextView>(R.id.lineName).text.toString())
        assertEquals("Utebo Centro", widget.findViewById<TextView>(R.id.lineDescription).text.toString())

        // The system binds the list's service and asks its factory for rows; the refresh button asks again.
        val factory = Robolectric.setupService(TelsaRenWidgetRemoteViewsService::class.java)
            .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        factory.onCreate()
        factory.onDataSetChanged()
        // Right after creation, with no refresh yet, the factory reports zero rows.
        assertEquals(0, factory.count)
        widget.findViewById<View>(R.id.refresh).performClick()
        // The refresh click sends a broadcast flagged EXTRA_USER_ACTION, and the last broadcast
        // must name this widget first in EXTRA_APPWIDGET_IDS.
        waitUntil { shadowOf(app).broadcastIntents.any { it.getBooleanExtra("EXTRA_USER_ACTION", false) } }
        assertEquals(id, shadowOf(app).broadcastIntents.last().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!![0])
        // This second onDataSetChanged, made after the user refresh, is the one that fills the
        // rows checked below.
        factory.onDataSetChanged()

        // Each RemoteViews row is applied into a fresh FrameLayout so that its TextViews can be
        // read.
        val rows = (0 until factory.count).map { factory.getViewAt(it).apply(app, FrameLayout(app)) }
        fun texts(viewId: Int) = rows.map { it.findViewById<TextView>(viewId).text.toString() }
        assertEquals(listOf("410", "410", "410B"), texts(R.id.lineNumber))
        assertEquals(listOf("Casetas Plaza", "Zaragoza Portillo", "Zaragoza Portillo"), texts(R.id.destination))
        assertEquals(listOf("12", "18", "50"), texts(R.id.time))
        assertTrue(server.requests.contains("/telsaRenTimes"))

        // An hour later on the phone's clock, the scheduled departure the server still lists has gone: its time is unknown.
        DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + 3_600_000L)
        // The third row was 50 minutes away, so 60 minutes later it lies 10 minutes in the past;
        // it must show ??? and hide the minutes unit.
        factory.onDataSetChanged()
        val late = factory.getViewAt(2).apply(app, FrameLayout(app))
        assertEquals("???", late.findViewById<TextView>(R.id.time).text.toString())
        assertEquals(View.GONE, late.findViewById<View>(R.id.minutesUnit).visibility)
    }
}
