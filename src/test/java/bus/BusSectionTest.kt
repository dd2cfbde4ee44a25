package bus

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alrofen.transit.bus.lib.ui.BusSectionActivity
import com.alrofen.transit.bus.lib.ui.BusStopLineTimesActivity
import com.alrofen.zaragoza.bustranviacercanias.R
import com.google.firebase.auth.FirebaseAuth
import java.time.Duration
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServers
import start.launch
import start.launchBannerScreen
import start.nextStarted
import start.openFromHome
import start.waitUntil

/**
 * The bus section from the launcher: home's bus button, stop favourites (search, add from the stop
 * screen, reorder, remove, kept per user) and a stop's arrivals from the bus stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class BusSectionTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = StandInServers.startAll()

        @AfterClass
        @JvmStatic
        fun stopServers() = StandInServers.stopAll()

        fun idle(millis: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

        /** Waits for [done] and fails if it does not come. */
        fun expect(done: () -> Boolean) {
            waitUntil(done)
            assertTrue("not met in time", done())
        }

        /** Launcher → main screen → home's bus button. */
        fun openSection(): BusSectionActivity = launch(openFromHome(R.id.busBt))

        /** Types [text] in a search field, picks the first suggestion and returns the screen it starts. */
        fun pick(search: AutoCompleteTextView, text: String): Intent {
            expect { search.adapter != null }
            search.setText(text)
            waitUntil { search.adapter.count == 1 }
            search.onItemClickListener.onItemClick(null, null, 0, 0L)
            return nextStarted()
        }

        fun rowTexts(list: RecyclerView, id: Int): List<String> =
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    @Before
    fun newUser() {
        // A new user, so favourites start empty.
        FirebaseAuth.getInstance().signInAnonymously()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun openStopScreen(intent: Intent, banner: Boolean = false): BusStopLineTimesActivity {
        assertEquals(BusStopLineTimesActivity::class.java.name, intent.component?.className)
        val screen = if (banner) launchBannerScreen<BusStopLineTimesActivity>(intent) else launch<BusStopLineTimesActivity>(intent)
        val list = screen.findViewById<RecyclerView>(R.id.stopTimesRecyclerView)
        expect { list.childCount > 0 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.favoriteFab).visibility)
        return screen
    }

    private fun touch(list: RecyclerView, action: Int, x: Float, y: Float, downTime: Long, settle: Long = 20) {
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        list.dispatchTouchEvent(event)
        event.recycle()
        if (settle > 0) idle(settle)
    }

    /** A long press on row [from], dragged below row [to], as a finger does it. */
    private fun drag(list: RecyclerView, from: Int, to: Int) {
        val start = list.getChildAt(from)
        val x = start.width / 2f
        val y0 = start.top + start.height / 2f
        val y1 = list.getChildAt(to).bottom + start.height * 0.2f
        val down = SystemClock.uptimeMillis()
        touch(list, MotionEvent.ACTION_DOWN, x, y0, down)
        idle(1000)
        // No idling while the row is held past the list's edge: the touch helper's auto-scroll would run on every frame.
        for (step in 1..10) touch(list, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * step / 10, down, settle = 0)
        touch(list, MotionEvent.ACTION_UP, x, y1, down)
        idle(1000)
    }

    @Test
    fun stopFavouritesAreFoundAddedReorderedRemovedAndKept() {
        val section = openSection()
        assertEquals(section.getString(R.string.stopFavoritesTitle), section.supportActionBar?.title.toString())
        val fragment = section.supportFragmentManager.findFragmentByTag("StopFavoritesTab")!!
        val search = fragment.requireView().findViewById<AutoCompleteTextView>(R.id.stopCodeEt)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.favoritesRecyclerView)

        // A code that matches no stop: the search says so.
        search.setText("999")
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(section.getString(R.string.stopSearchFailed), ShadowToast.getTextOfLatestToast())

        // Found by name, added from each stop's screen; the newest goes first.
        for (name in listOf("Aragón", "Goya")) {
            val screen = openStopScreen(pick(search, name))
            screen.findViewById<View>(R.id.favoriteFab).performClick()
            expect { ShadowToast.getTextOfLatestToast() == section.getString(R.string.favorite_added) }
            screen.finish()
        }
        expect { rowTexts(list, R.id.busStopLabelTextView) == listOf("107", "103") }
        assertEquals(listOf("Parque Goya", "Plaza Aragón"), rowTexts(list, R.id.busStopDescriptionTextView))

        drag(list, 0, 1)
        expect { rowTexts(list, R.id.busStopLabelTextView) == listOf("103", "107") }

        // Removed from the stop's own screen, reached by tapping its row.
        list.getChildAt(0).performClick()
        val screen = openStopScreen(nextStarted())
        assertEquals("103", screen.findViewById<TextView>(R.id.detailText).text.toString())
        screen.findViewById<View>(R.id.favoriteFab).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        expect { ShadowToast.getTextOfLatestToast() == section.getString(R.string.favorite_removed) }
        expect { rowTexts(list, R.id.busStopLabelTextView) == listOf("107") }

        // Kept for this user: the section opened again shows the same list.
        val again = Robolectric.buildActivity(BusSectionActivity::class.java).setup().get()
        val againList = again.supportFragmentManager.findFragmentByTag("StopFavoritesTab")!!
            .requireView().findViewById<RecyclerView>(R.id.favoritesRecyclerView)
        expect { rowTexts(againList, R.id.busStopLabelTextView) == listOf("107") }
    }

    @Test
    fun stopScreenShowsArrivalsPerLineRefreshesAndKeepsTheFavourite() {
        val section = openSection()
        val search = section.supportFragmentManager.findFragmentByTag("StopFavoritesTab")!!
            .requireView().findViewById<AutoCompleteTextView>(R.id.stopCodeEt)
        val screen = openStopScreen(pick(search, "España"), banner = true)
        val list = screen.findViewById<RecyclerView>(R.id.stopTimesRecyclerView)

        assertEquals("101", screen.findViewById<TextView>(R.id.detailText).text.toString())
        assertEquals("Plaza España", screen.findViewById<TextView>(R.id.subtitleText).text.toString())
        // Stop 101 ends line 21's direction A: line 21 shows once, line 35 both ways.
        assertEquals(
            setOf("21" to "PASEO PAMPLONA", "35" to "PARQUE GOYA", "35" to "VÍA HISPANIDAD"),
            (rowTexts(list, R.id.LINE) zip rowTexts(list, R.id.DESTINATION)).toSet(),
        )
        // Times as the server gives them, soonest line first.
        val firsts = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.FIRST_TIME) }
            .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
        firsts.forEach { assertTrue(it, it.matches(Regex("\\d+ min\\.|>>>>"))) }
        assertEquals(firsts.sortedBy { if (it == ">>>>") 0 else it.substringBefore(' ').toInt() }, firsts)

        // Refresh asks the server again.
        screen.findViewById<View>(R.id.refreshFab).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.progressBar).visibility)
        expect { screen.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE && list.childCount == 3 }

        val favorite = screen.findViewById<View>(R.id.favoriteFab)
        favorite.performClick()
        expect { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.favorite_added) }
        // Pressed again: it asks first, and keeps the favourite when the user cancels.
        favorite.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        val favourites = section.supportFragmentManager.findFragmentByTag("StopFavoritesTab")!!
            .requireView().findViewById<RecyclerView>(R.id.favoritesRecyclerView)
        expect { rowTexts(favourites, R.id.busStopLabelTextView) == listOf("101") }
    }
}
