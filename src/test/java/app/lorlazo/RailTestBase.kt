package app.lorlazo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.view.WindowManagerGlobal
import com.alrofen.transit.lorlazo.lib.ui.gtfs.LorlazoGtfsStopTimesActivity
import com.alrofen.transit.lorlazo.lib.ui.LorlazoScheduledTimesActivity
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.lorlazo.LorlazoGtfsSectionActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import java.time.LocalDate
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServers
import standin.lorlazo.LorlazoRailServer

/**
 * What the rail tests share: the rail stand-in server (its clock at 08:10 today) next to every other
 * stand-in, and the user's ways through the app from the launcher: home's rail button, taps, picks in
 * station fields, and the Compose screens read through their semantics.
 */
abstract class RailTestBase {


    companion object {
        val rail = LorlazoRailServer { LocalDate.now().atTime(8, 10) }
        private var before: String? = null

        @BeforeClass
        @JvmStatic
        fun startServers() {
            StandInServers.startAll()
            before = System.getProperty("lorlazoGtfsBaseUrl")
            System.setProperty("lorlazoGtfsBaseUrl", rail.start())
            System.setProperty("lorlazoTimetableBaseUrl", rail.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            rail.stop()
            System.setProperty("lorlazoGtfsBaseUrl", before!!)
            System.setProperty("lorlazoTimetableBaseUrl", before!!)
        }
    }

    protected val started = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /** Builds and starts an activity; every one is closed after the test, its compositions with it. */
    protected fun <T : Activity> launch(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).also { started += it }.setup().get()

    protected fun close(activity: Activity) {
        started.single { it.get() === activity }.pause().stop().destroy()
        started.removeIf { it.get() === activity }
        idle()
    }

    @After
    fun tearDown() {
        started.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        stopKoin()
    }

    // ---- driving the app ----

    protected fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Runs the main looper (letting server calls on other threads finish) until [done], 20 s at most. */
    protected fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!runCatching(done).getOrDefault(false) && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
    }

    /** Launcher → main screen → home's rail button → the rail section. */
    protected fun openSection(): LorlazoGtfsSectionActivity {
        val loading = launch(LoadingActivity::class.java, null)
        shadowOf(Looper.getMainLooper()).idle()
        val main = launch(MainActivity::class.java, shadowOf(loading).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.lorlazoBt).performClick()
        lateinit var next: Intent
        waitFor { shadowOf(main).nextStartedActivity?.also { next = it } != null }
        assertEquals(LorlazoGtfsSectionActivity::class.java.name, next.component?.className)
        return launch(LorlazoGtfsSectionActivity::class.java, next).also { idle() }
    }

    protected fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        lateinit var next: Intent
        waitFor { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        assertEquals(type.name, next.component?.className)
        return launch(type, next)
    }

    protected fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Picks [name] in a station field as a tap on its suggestion does. */
    protected fun pick(field: AutoCompleteTextView, name: String) {
        field.setText(name)
        waitFor { field.adapter.count > 0 }
        val position = (0 until field.adapter.count).first { field.adapter.getItem(it).toString().contains(name) || texts(field.adapter.getView(it, null, FrameLayout(field.context))).contains(name) }
        field.onItemClickListener.onItemClick(null, null, position, 0)
        idle()
    }

    protected fun station(name: String) = rail.stations.single { it.name == name }

    /** Home → the rail section → its scheduled-routes tab. */
    protected fun scheduledTab(): Pair<LorlazoGtfsSectionActivity, View> {
        val section = openSection()
        section.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.scheduledItem
        idle()
        return section to section.supportFragmentManager.findFragmentByTag("ScheduledTab")!!.requireView()
    }

    /** Picks the two stations in the scheduled tab: the trips screen opens and lists the trips. */
    protected fun openTrips(section: Activity, tab: View, from: String, to: String): LorlazoScheduledTimesActivity {
        val origin = tab.findViewById<AutoCompleteTextView>(R.id.originActv)
        val destination = tab.findViewById<AutoCompleteTextView>(R.id.destinationActv)
        origin.setText("")
        destination.setText("")
        pick(origin, from)
        pick(destination, to)
        val trips = follow(section, LorlazoScheduledTimesActivity::class.java)
        waitFor { (trips.findViewById<RecyclerView>(R.id.rvScheduledTimes).adapter?.itemCount ?: 0) > 0 }
        return trips
    }

    // ---- Compose screens, read through their semantics ----

    protected fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The (merged) semantics nodes of every Compose root under [view], laid out as they stand now. */
    protected fun nodes(view: View): List<SemanticsNode> {
        Snapshot.sendApplyNotifications()
        idle()
        return composeRoots(view).flatMap { it.measureAndLayoutForTest(); it.semanticsOwner.getAllSemanticsNodes(true) }
    }

    protected fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    protected fun composeTexts(view: View) = nodes(view).flatMap { it.texts() }

    protected fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** The station names the search's open suggestion menu lists (a Compose popup window of its own). */
    protected fun suggestions(): List<String>? = WindowManagerGlobal.getInstance().windowViews
        .filter { it.javaClass.simpleName == "PopupLayout" && it.isAttachedToWindow }
        .takeIf { it.isNotEmpty() }
        ?.flatMap { popup -> nodes(popup).filter { SemanticsActions.OnClick in it.config }.map { it.texts().first() } }

    /** Types [text] in the stop favourites tab's station search. */
    protected fun search(tab: View, text: String) {
        lateinit var field: SemanticsNode
        waitFor { nodes(tab).firstOrNull { SemanticsActions.SetText in it.config }?.also { field = it } != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /** Searches [text] and taps the suggestion [name]: the station's times screen opens. */
    protected fun openStation(section: LorlazoGtfsSectionActivity, text: String, name: String): LorlazoGtfsStopTimesActivity {
        search(section.supportFragmentManager.findFragmentByTag("StopFavoritesTab")!!.requireView(), text)
        waitFor { suggestions()?.contains(name) == true }
        val popup = WindowManagerGlobal.getInstance().windowViews.last { it.javaClass.simpleName == "PopupLayout" }
        click(nodes(popup).single { SemanticsActions.OnClick in it.config && it.texts().firstOrNull() == name })
        return follow(section, LorlazoGtfsStopTimesActivity::class.java)
    }

}
