/*
 * Drives the gas station screens under Robolectric against a local fuel-price server that
 * StandInServers runs for the class, covering list order, directions, price history, map markers
 * and the offline retry. Most tests first run openedBefore so LoadingActivity signs the user in.
 * They then build GasStationsActivity from an explicit intent, idle the main looper and refuse the
 * location prompt through refuseLocation. Expected values come from GasStationsServer itself, so
 * the assertions follow its data rather than fixed names. setUp gives the active network Wi-Fi
 * before every test, and tearDown stops Koin so no test reuses another's Koin context.
 */
package app.gas

import android.app.Activity
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.alrofen.transit.shared.lib.ui.PermissionsActivity
import com.torravel.submodulegas.lib.ui.activities.GasStationsActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import java.time.ZoneOffset
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.alrofen.zaragoza.bustranviacercanias.R
import com.github.mikephil.charting.charts.LineChart
import com.torravel.submodulegas.lib.ui.activities.GasPricesHistoricActivity
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.StandInServers
import standin.gas.GasStationsServer
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

/** The gas stations screens against the fuel-price stand-in (its own stations around Zaragoza). */
@RunWith(RobolectricTestRunner::class)
class GasStationsTest {

    /**
     * The servers start once before the first test of the class and stop after the last; JvmStatic
     * exposes these as the static methods JUnit requires for BeforeClass and AfterClass.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = StandInServers.startAll()

        @AfterClass
        @JvmStatic
        fun stopServers() = StandInServers.stopAll()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A separate GasStationsServer instance used only to compute expected stations and prices; it
     * is not the server the app talks to.
     */
    private val stations = GasStationsServer()

    @Before
    fun setUp() {
        // The repository answers from its cache only without a network.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // An empty capability set means no transport; adding TRANSPORT_WIFI makes the active
        // network count as connected. The offline test clears it and calls setUp again to restore
        // it.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Polls up to 200 rounds: each advances the paused main looper by 100 ms, checks done, then
     * sleeps 50 ms so background work can finish. It gives up silently after 20 s of looper time
     * and 10 s of sleep, so callers assert afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(50)
        }
    }

    /** The app has been opened from the launcher once, which signs the user in (the server wants a token). */
    private fun openedBefore() {
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        // The sign-in counts as done once LoadingActivity starts its next activity; the intent is
        // only peeked, so it stays queued.
        waitFor { shadowOf(loading).peekNextStartedActivity() != null }
    }

    /**
     * Opens the price history screen for one station, passing the id in STATION_ID_EXTRA, the
     * extra the list row's price button is checked to send.
     */
    private fun history(stationId: String): Activity = Robolectric.buildActivity(
        GasPricesHistoricActivity::class.java,
        Intent(app, GasPricesHistoricActivity::class.java).putExtra("STATION_ID_EXTRA", stationId),
    ).setup().get()

    /** Answers the location prompt the screen opens as a user who refuses. */
    private fun refuseLocation(screen: Activity) {
        // Drains started intents until the PermissionsActivity one, so any intents started before
        // it are consumed; first throws if none is found.
        val ask = generateSequence { shadowOf(screen).nextStartedActivity }
            .first { it.component?.className == PermissionsActivity::class.java.name }
        val prompt = Robolectric.buildActivity(PermissionsActivity::class.java, ask).setup().get()
        val request = shadowOf(prompt).lastRequestedPermission
        // Answers the prompt's last request with a single PERMISSION_DENIED; the idle afterwards
        // lets the screen react to the refusal.
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The station names of the list, top first, once it shows [first]. */
    private fun rows(list: RecyclerView, first: String): List<View> {
        // The list fills asynchronously, so this waits for the top row's name view to show first;
        // only laid-out children are returned, not every adapter item.
        waitFor { list.childCount > 0 && list.getChildAt(0).findViewById<TextView>(R.id.n).text == first }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Expected order: region "02" stations selling any of products, sorted by the cheapest of
     * those products today in UTC. A station with p95e5 at 1.60 and p95e10 at 1.55 sorts as 1.55.
     */
    private fun cheapestFirst(vararg products: String): List<String> {
        val today = LocalDate.now(ZoneOffset.UTC)
        return stations.stations.filter { it.regionId == "02" && it.products.any { p -> p in products } }
            .sortedBy { s -> s.products.filter { it in products }.minOf { stations.price(s, it, today) } }
            .map { it.name }
    }

    /**
     * A 2400dp tall screen gives the RecyclerView room to lay out at least the first two rows as
     * children.
     */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    fun stationsOfTheRegionAreListedByPriceForTheChosenFuelAndLeadToAStation() {
        // Nothing in the app routes to the screen: the system starts it from its manifest entry.
        openedBefore()
        val start = Intent().setClassName(app, GasStationsActivity::class.java.name)
        // Resolving the explicit intent proves the manifest declares the activity.
        assertEquals(GasStationsActivity::class.java.name, app.packageManager.resolveActivity(start, 0)!!.activityInfo.name)
        val screen = Robolectric.buildActivity(GasStationsActivity::class.java, start).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        refuseLocation(screen)

        // modeButton swaps the map for the fragment tagged ListScreen.
        screen.findViewById<View>(R.id.modeButton).performClick()
        waitFor { screen.supportFragmentManager.findFragmentByTag("ListScreen")?.view != null }
        val list = screen.supportFragmentManager.findFragmentByTag("ListScreen")!!.requireView() as RecyclerView
        // Unleaded means either E5 or E10, so the first two rows must be the two cheapest stations
        // across both.
        val unleaded = cheapestFirst("p95e5", "p95e10")
        val row = rows(list, unleaded[0]).first()
        assertEquals(unleaded[1], list.getChildAt(1).findViewById<TextView>(R.id.n).text.toString())

        // Directions need the maps app: without it the button does nothing.
        row.findViewById<View>(R.id.t).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // No activity handles the google.navigation scheme yet, so no ACTION_VIEW intent may have
        // started.
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivity }.none { it.action == Intent.ACTION_VIEW })
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        // Registering a VIEW filter for google.navigation makes the next click resolve to this
        // activity.
        shadowOf(screen.packageManager).addActivityIfNotPresent(maps)
        shadowOf(screen.packageManager).addIntentFilterForActivity(maps,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("google.navigation") })
        row.findViewById<View>(R.id.t).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val cheapest = stations.stations.first { it.name == unleaded[0] }
        // The navigation URI carries the station's coordinates and mode=d.
        assertEquals("google.navigation:q=${cheapest.lat},${cheapest.lng}&mode=d", shadowOf(screen).nextStartedActivity.data.toString())

        // The price button opens the history screen with this row's station id.
        row.findViewById<View>(R.id.p).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val history = shadowOf(screen).nextStartedActivity
        assertEquals(GasPricesHistoricActivity::class.java.name, history.component!!.className)
        assertEquals(cheapest.id, history.getStringExtra("STATION_ID_EXTRA"))

        // The fuel picker: diesel A re-sorts the stations by their diesel price.
        screen.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.fuelTypeMenuItem, 0)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 2, 2L) }
        shadowOf(Looper.getMainLooper()).idle()
        // Changing the fuel brings the location prompt back, refused like the first one.
        refuseLocation(screen)
        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        waitFor { toolbar.title.toString() == "Diesel A" }
        assertEquals("Diesel A", toolbar.title.toString())
        val diesel = cheapestFirst("pda")
        val price = stations.price(stations.stations.first { it.name == diesel[0] }, "pda", LocalDate.now(ZoneOffset.UTC))
        // A row not laid out yields the string "null", so waitFor keeps polling instead of
        // failing.
        fun shown(position: Int, id: Int) = list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)?.text.toString()
        // Prices are formatted with three decimals in the root locale: 1.459 shows "1.459 €/L".
        waitFor { shown(0, R.id.w) == String.format(java.util.Locale.ROOT, "%.3f €/L", price) }
        assertEquals(String.format(java.util.Locale.ROOT, "%.3f €/L", price), shown(0, R.id.w))
        assertEquals(listOf(diesel[0], diesel[1]), listOf(shown(0, R.id.n), shown(1, R.id.n)))
    }

    @Test
    fun theMapMarksEachStationInViewThatSellsTheFuel() {
        openedBefore()
        val start = Intent().setClassName(app, GasStationsActivity::class.java.name)
        val screen = Robolectric.buildActivity(GasStationsActivity::class.java, start).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        refuseLocation(screen)
        val mapScreen = screen.supportFragmentManager.findFragmentByTag("MapScreen")!!
        val fragment = mapScreen.childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        // Markers are added after the stations load, so this waits for the first one.
        waitFor { fragment.map?.markers?.isNotEmpty() == true }
        val map = fragment.map!!
        val bounds = map.projection.visibleRegion.latLngBounds
        // Only unleaded stations of region "02" inside the visible bounds should be marked;
        // comparing sets ignores marker order and duplicate positions.
        val expected = stations.stations.filter { it.regionId == "02" && it.products.any { p -> p in listOf("p95e5", "p95e10") } }
            .map { LatLng(it.lat, it.lng) }.filter { bounds.contains(it) }.toSet()
        assertEquals(expected, map.markers.map { it.position }.toSet())
    }

    @Test
    fun offlineTheStationsScreenShowsItsMessageAndRetryButtonAndARetryOnlineLoadsTheStations() {
        openedBefore()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Empty capabilities leave the active network without a transport, so the screen loads as
        // offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val screen = Robolectric.buildActivity(GasStationsActivity::class.java, Intent().setClassName(app, GasStationsActivity::class.java.name)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        refuseLocation(screen)
        val retry = screen.findViewById<View>(R.id.retryButton)
        waitFor { retry.isShown }
        assertTrue("the message shows with the retry button", retry.isShown && screen.findViewById<View>(R.id.retry).isShown)

        // Restores Wi-Fi before the retry.
        setUp() // back online
        retry.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The retry reloads the screen, which asks for location again.
        refuseLocation(screen)
        val map = screen.supportFragmentManager.findFragmentByTag("MapScreen")!!.childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        waitFor { map.map?.markers?.isNotEmpty() == true }
        assertTrue(map.map!!.markers.isNotEmpty() && !retry.isShown)
    }

    @Test
    fun priceHistoryChartsTheDailyPricesOfEachProductOfTheStation() {
        val station = stations.stations.first { it.id == "4102" }
        // Yesterday in the Europe/Madrid zone is the last day the chart holds.
        val yesterday = LocalDate.now(ZoneId.of("Europe/Madrid")).minusDays(1)
        openedBefore()
        val screen = history(station.id)
        val name = screen.findViewById<TextView>(R.id.stationNameTV)
        waitFor { name.text.isNotEmpty() }
        assertEquals(station.name, name.text.toString())
        val chart = screen.findViewById<LineChart>(R.id.priceChart)
        fun prices() = chart.data!!.dataSets.single().entries.map { it.y }
        // The fuel chosen by default is unleaded 95, which this station sells as E5 only.
        assertEquals(30, prices().size)
        assertEquals(stations.price(station, "p95e5", yesterday).toFloat(), prices().last(), 0.0001f)

        val selector = screen.findViewById<AutoCompleteTextView>(R.id.fuelTypeSelector)
        val diesel = (0 until selector.adapter.count).first { selector.adapter.getItem(it) == "Diesel A" }
        // The listener is called directly with the position of "Diesel A"; the view arguments are
        // not needed, so null is passed.
        selector.onItemClickListener.onItemClick(null, null, diesel, 0)
        // Exact float comparison, since the chart holds the same float conversion of the server's
        // price.
        waitFor { prices().last() == stations.price(station, "pda", yesterday).toFloat() }
        assertEquals(stations.price(station, "pda", yesterday.minusDays(29)).toFloat(), prices().first(), 0.0001f)

        // Station "9999" is unknown to the server, so the screen shows its error view and hides
        // the chart layout.
        val unknown = history("9999")
        waitFor { unknown.findViewById<View>(R.id.errorView).visibility == View.VISIBLE }
        assertEquals("a station the server doesn't know offers a retry", View.VISIBLE, unknown.findViewById<View>(R.id.errorView).visibility)
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.historicLayout).visibility)
    }
}
