/*
 * Exercises the univ stop flow starting from stored favourites. Favourites are written for the
 * signed-in uid, AllFavsActivity lists them, and a tapped row starts DefaultSecondLevelActivity,
 * which the test then builds from the captured intent. What each test expects is computed from its
 * own UnivTransitServer instance, for the real-time rows and for the height of the real-time
 * image. Sign-in runs before each test to fill uid, Koin is stopped after each one, and the
 * servers run for the whole class. Long-press sheets and rename dialogs are reached through the
 * latest dialog Robolectric has recorded.
 */
package com.torravel.univ.lib.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.providers.FavoritesProvider
import app.transit.data.Authenticator
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.torravel.univ.R
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.lib.ui.allfavs.AllFavsActivity
import com.torravel.univ.lib.ui.stoproutestimes.UnivRealTimesImageActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import result.Ok
import standin.StandInServers
import standin.univ.UnivTransitServer

/**
 * The univ screens from the favourites list: a stop's real-time and scheduled times, its favourite
 * switch, and the real-time image in full screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class UnivStopScreensTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = StandInServers.startAll()

        @AfterClass
        @JvmStatic
        fun stopServers() = StandInServers.stopAll()
    }

    /**
     * Filled by signIn before each test; every favourite read or written in these tests is keyed
     * by it.
     */
    private lateinit var uid: String
    /**
     * A getter rather than a stored value, because Koin is stopped after every test and a cached
     * provider would belong to a stopped context.
     */
    private val favorites get() = GlobalContext.get().get<FavoritesProvider>()
    /**
     * Used only to compute the arrivals each test expects to see.
     */
    private val server = UnivTransitServer()

    @Before
    fun signIn() {
        val authenticator = GlobalContext.get().get<Authenticator>()
        // getUid is read only after the sign-in coroutine has finished.
        runBlocking { authenticator.signInAnonymously() }
        uid = authenticator.getUid()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Runs the main looper until [done] or 15 s have passed (the servers answer on other threads). */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns null when the row has no such view; getChildAt reaches only the rows currently laid
     * out.
     */
    private fun RecyclerView.texts(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id)?.text?.toString()

    /** Opens the favourites screen with the given favourites stored, and taps the one at [row]. */
    private fun openStopFromFavourites(stored: List<UnivFavorite>, row: Int, check: (RecyclerView) -> Unit = {}): Intent {
        // The favourites are stored before the list opens, so its first load already finds them.
        stored.forEach { favorites.addFavorite(uid, it) }
        val allFavs = Robolectric.buildActivity(AllFavsActivity::class.java).setup().get()
        val list = allFavs.findViewById<RecyclerView>(R.id.rvFavorites)
        // Needs at least row + 1 children; for row 1 that means two rows are laid out.
        waitUntil { list.childCount > row }
        // The check runs after the list has loaded and before the tap, so it sees the list as it
        // was first shown.
        check(list)
        list.getChildAt(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The tap starts the stop screen rather than showing it in place; the captured intent is
        // returned so the caller can build that activity.
        val next = shadowOf(allFavs).nextStartedActivity
        assertEquals(DefaultSecondLevelActivity::class.java.name, next.component?.className)
        return next
    }

    @Test
    fun favouritesListShowsKnownStopsByNameAndOpensTheTappedStop() {
        val stored = listOf(
            UnivFavorite(UnivAgencyAndId("CTAZ_1002"), 3, null),
            UnivFavorite(UnivAgencyAndId("CTAZ_1001"), 3, "Casa"),
            // A stop the network no longer has is left out of the list.
            UnivFavorite(UnivAgencyAndId("CTAZ_9999"), 3, "Gone"),
        )
        // Only two of the three stored favourites show up. "Casa" (CTAZ_1001) is row 0 although it
        // was stored second, so the list does not follow storage order, and the custom name is
        // shown with a trailing space.
        val intent = openStopFromFavourites(stored, 1) { list ->
            assertEquals(2, list.childCount)
            assertEquals("Casa ", list.texts(0, R.id.customNameTv))
            assertEquals("Plaza Paraíso", list.texts(0, R.id.nameTv))
            assertEquals("Gran Vía", list.texts(1, R.id.nameTv))
            assertEquals("1002", list.texts(1, R.id.humanIdTv))
        }
        // Row 1 is Gran Vía, and its stop reaches the next screen as JSON under ui_stop_json.
        assertTrue(intent.getStringExtra("ui_stop_json")!!.contains("CTAZ_1002"))
    }

    @Test
    fun stopScreenShowsRealTimesThenScheduledTimesAndSavesTheFavourite() {
        val intent = openStopFromFavourites(listOf(UnivFavorite(UnivAgencyAndId("CTAZ_1002"), 3, null)), 0)
        val activity = Robolectric.buildActivity(DefaultSecondLevelActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.routesRecycler)
        // Each key pairs a route with a headsign and each value holds that pair's arrivals; the
        // map's size is the number of real-time rows.
        val expectedRealTimes = server.realTimes("CTAZ_1002", 3)!!
        // header, one row per route and headsign, scheduled header, then scheduled rows
        waitUntil { list.adapter!!.itemCount > expectedRealTimes.size + 2 }
        assertEquals("Gran Vía", activity.findViewById<TextView>(R.id.stopName).text.toString())
        // Rows 1 through n follow the header at 0; both sides are sorted before comparing, so the
        // screen's row order does not matter.
        val realTimeRows = (1..expectedRealTimes.size).map { list.texts(it, R.id.routeHumanIdTv) to list.texts(it, R.id.headTv) }
        assertEquals(expectedRealTimes.keys.map { it.first.humanId to it.second }.sortedBy { it.toString() }, realTimeRows.sortedBy { it.toString() })
        assertTrue(expectedRealTimes.size >= 2)
        // With n real-time rows the scheduled header sits at n + 1, for example 3 when there are
        // two rows, and the first scheduled time at n + 2.
        val scheduledHeader = expectedRealTimes.size + 1
        assertEquals(activity.getString(R.string.scheduled_times_header),
            (list.getChildAt(scheduledHeader) as android.view.ViewGroup).let { (it.getChildAt(0) as TextView).text.toString() })
        assertTrue(list.texts(scheduledHeader + 1, R.id.timeTv)!!.isNotBlank())

        // The stop was a favourite when opened; the star removes it.
        waitUntil { activity.findViewById<View>(R.id.favoriteFab).visibility == View.VISIBLE }
        // The stop was stored as a favourite before it opened, so this first tap on the star
        // removes it.
        activity.findViewById<View>(R.id.favoriteFab).performClick()
        // Reads the store directly with the same key, so the result does not depend on the star's
        // icon.
        val lookup = { runBlocking { favorites.getFavorite(uid, UnivFavorite(UnivAgencyAndId("CTAZ_1002"), 3, null)) } }
        waitUntil { lookup() == Ok(FavoritesProvider.FavoriteLookup.NotFound) }
        assertEquals(Ok(FavoritesProvider.FavoriteLookup.NotFound), lookup())
    }

    @Test
    fun realTimeImageOfAStopOpensInFullScreen() {
        // This stop is stored with 700 where the other tests use 3; its screen has a row with an
        // image button.
        val intent = openStopFromFavourites(listOf(UnivFavorite(UnivAgencyAndId("CTAZ_1006"), 700, null)), 0)
        val activity = Robolectric.buildActivity(DefaultSecondLevelActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.routesRecycler)
        // Only some rows carry the image button, so the wait scans the laid-out rows, and the
        // first row that has it is the one tapped.
        waitUntil { (0 until list.childCount).any { list.getChildAt(it).findViewById<View>(R.id.openImageButton) != null } }
        val imageRow = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.openImageButton) != null }
        imageRow.findViewById<View>(R.id.openImageButton).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(UnivRealTimesImageActivity::class.java.name, next.component?.className)
        // The image travels as bytes inside the intent extra.
        val bytes = next.getByteArrayExtra("REAL_TIME_IMAGE_EXTRA")!!
        // Counts every arrival across all route and headsign pairs.
        val rows = server.realTimes("CTAZ_1006", 700)!!.values.sumOf { it.size }
        // One 24-pixel row per arrival, drawn by the server.
        assertEquals(16 + 24 * maxOf(rows, 1), BitmapFactory.decodeByteArray(bytes, 0, bytes.size).height)
        val full = Robolectric.buildActivity(UnivRealTimesImageActivity::class.java, next).setup().get()
        assertTrue(full.findViewById<View>(R.id.imageView).isShown)
    }

    /** Long-presses [row], taps [option] of the edit-or-delete sheet, and gives back the dialog it opens. */
    private fun sheetOption(list: RecyclerView, row: Int, option: Int): MaterialDialog {
        // The dialog on screen before the long press is kept, so the wait can tell when a new one
        // has appeared.
        val before = ShadowDialog.getLatestDialog()
        list.getChildAt(row).performLongClick()
        waitUntil { ShadowDialog.getLatestDialog() !== before }
        val sheet = ShadowDialog.getLatestDialog() as MaterialDialog
        sheet.findViewById<View>(option).performClick()
        // Edit waits 200 ms before it opens the rename dialog.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        // Waiting for an instance other than the sheet keeps the sheet itself from being returned
        // as the option's dialog.
        waitUntil { ShadowDialog.getLatestDialog() !== sheet }
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    @Test
    fun favouriteIsRenamedAndDeletedFromItsLongPressSheet() {
        val ids = mapOf("Plaza Paraíso" to "CTAZ_1001", "Gran Vía" to "CTAZ_1002")
        ids.values.forEach { favorites.addFavorite(uid, UnivFavorite(UnivAgencyAndId(it), 3, null)) }
        val list = Robolectric.buildActivity(AllFavsActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvFavorites)
        // The name in row 0 is remembered because that row survives the delete below.
        waitUntil { list.childCount == 2 }
        val kept = list.texts(0, R.id.nameTv)!!

        val rename = sheetOption(list, 0, R.id.llEdit)
        rename.getCustomView().findViewById<EditText>(R.id.etFavStopName).setText("Casa")
        rename.getActionButton(WhichButton.POSITIVE).performClick()
        // The custom name appears with a trailing space, while the stop's own name in nameTv stays
        // the same.
        waitUntil { list.texts(0, R.id.customNameTv) == "Casa " }
        assertEquals(kept, list.texts(0, R.id.nameTv))

        // Read before deleting, so ids can map the shown name back to its stop id.
        val deleted = list.texts(1, R.id.nameTv)!!
        val delete = sheetOption(list, 1, R.id.llDelete)
        delete.getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil { list.childCount == 1 }
        // The remaining row is the renamed one, and it still carries its custom name.
        assertEquals(listOf(kept, "Casa "), listOf(list.texts(0, R.id.nameTv), list.texts(0, R.id.customNameTv)))
        val stored = runBlocking { favorites.getFavorite(uid, UnivFavorite(UnivAgencyAndId(ids.getValue(deleted)), 3, null)) }
        assertEquals(Ok(FavoritesProvider.FavoriteLookup.NotFound), stored)

        // An empty name clears the custom name.
        val clear = sheetOption(list, 0, R.id.llEdit)
        // The rename dialog opens with the current custom name, without the space the list adds.
        assertEquals("Casa", clear.getCustomView().findViewById<EditText>(R.id.etFavStopName).text.toString())
        clear.getCustomView().findViewById<EditText>(R.id.etFavStopName).setText("")
        clear.getActionButton(WhichButton.POSITIVE).performClick()
        // customNameTv stays in the row but is no longer shown once the name is cleared.
        waitUntil { !list.getChildAt(0).findViewById<View>(R.id.customNameTv).isShown }
        val favorite = UnivFavorite(UnivAgencyAndId(ids.getValue(kept)), 3, null)
        // Found holding a favourite with a null name shows the name was cleared while the
        // favourite itself was kept.
        assertEquals(Ok(FavoritesProvider.FavoriteLookup.Found(favorite)), runBlocking { favorites.getFavorite(uid, favorite) })
    }
}
