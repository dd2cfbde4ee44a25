/*
 * Drives the weather screen under Robolectric, always entering through the main screen's weather
 * widget so that WeatherHolderActivity gets the intent the app builds. The tests compare what the
 * screen shows with a forecast fetched directly from the weather server. They also schedule and
 * cancel the notification worker under WorkManager with faked battery and network state, and
 * answer the location prompt in PermissionsActivity. Others check the back-press rating prompt
 * against a stored instant and open the weather map from the mini map. Companion helpers poll the
 * main looper, collect texts by view id across a view tree and parse degree labels; Koin is
 * stopped after each test.
 */
package com.torravel.weathersubmodule.lib.ui

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import org.robolectric.shadows.ShadowDialog
import com.alrofen.transit.shared.lib.ui.PermissionsActivity
import android.graphics.BitmapFactory
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Tile
import com.google.android.material.slider.Slider
import org.robolectric.shadows.ShadowPopupMenu
import java.util.concurrent.TimeUnit
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.widget.FrameLayout
import androidx.work.WorkManager
import com.torravel.rating.lib.ui.RatingActivity
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import standin.StandInServers
import java.net.URL
import java.time.ZoneId
import com.torravel.weather.domain.entities.WeatherData
import kotlinx.serialization.json.Json
import java.time.ZonedDateTime
import kotlin.math.abs

/** The weather screen, reached from the home widget, with the stand-in weather server. */
@RunWith(RobolectricTestRunner::class)
class WeatherScreenTest {

    companion object {
        /**
         * The servers run for the whole class; every test reaches the screen through
         * weatherScreenIntent, which needs them to load the home widget.
         */
        @BeforeClass @JvmStatic fun startServers() = StandInServers.startAll()
        @AfterClass @JvmStatic fun stopServers() = StandInServers.stopAll()

        /** Launcher → main → home's weather widget → the intent it starts. */
        fun weatherScreenIntent(): Intent {
            val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup()
            ShadowLooper.idleMainLooper()
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(loading.get()).nextStartedActivity).setup()
            val widget = main.get().findViewById<View>(R.id.weatherWidget)
            // The click waits until the max temperature leaves its "-°" placeholder, that is until
            // the widget has its forecast.
            waitFor { widget.findViewById<TextView>(R.id.maxTemperatureText).text.toString() != "-°" }
            widget.performClick()
            return shadowOf(main.get()).nextStartedActivity
        }

        /**
         * Polls done every 20 ms and throws "timed out" after 15 s; the looper is idled after each
         * sleep so posted callbacks run.
         */
        fun waitFor(done: () -> Boolean) {
            val until = System.currentTimeMillis() + 15_000
            while (!done()) {
                check(System.currentTimeMillis() < until) { "timed out" }
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
            }
        }

        /**
         * Walks the tree depth first in child order and collects the text of every TextView with
         * that id. Rows in a list share ids, so for nextHoursRv this gives one label per laid-out
         * row, in row order.
         */
        fun texts(root: View, id: Int): List<String> {
            val found = mutableListOf<String>()
            fun walk(v: View) {
                if (v.id == id && v is TextView) found += v.text.toString()
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            return found
        }

        /**
         * Takes the last word before the first degree sign: "Feels like 21°" gives "Feels like
         * 21", then "21", then 21, and "-3°" gives -3; text without a number there throws
         * NumberFormatException.
         */
        fun degrees(text: CharSequence) = text.toString().substringBefore('°').substringAfterLast(' ').toInt()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun nowHoursDaysMonthAndSunAgreeWithTheForecast() {
        val intent = weatherScreenIntent()
        assertEquals(WeatherHolderActivity::class.java.name, intent.component?.className)
        val controller: ActivityController<WeatherHolderActivity> =
            Robolectric.buildActivity(WeatherHolderActivity::class.java, intent).setup().visible()
        val activity = controller.get()
        val days = activity.findViewById<RecyclerView>(R.id.nextDaysRv)
        waitFor { (days.adapter?.itemCount ?: 0) > 0 }
        // A few more idle rounds after the days list fills let the remaining sections bind before
        // they are read.
        repeat(5) { Thread.sleep(50); ShadowLooper.idleMainLooper() }

        val now = degrees(activity.findViewById<TextView>(R.id.nowTemperatureTv).text)
        val feelsLike = degrees(activity.findViewById<TextView>(R.id.nowFeelsLikeTv).text)
        assertTrue("$now / $feelsLike", abs(now - feelsLike) <= 10)
        // "Next hours" opens at the current hour of Zaragoza, whose temperature is close to now's.
        val hours = activity.findViewById<RecyclerView>(R.id.nextHoursRv)
        // The hour labels are the hour without a leading zero followed by "h", for example "9h",
        // matched against Madrid's current hour.
        assertEquals(24, hours.adapter!!.itemCount)
        val hour = ZonedDateTime.now(ZoneId.of("Europe/Madrid")).hour
        val labels = texts(hours, R.id.timeText)
        // texts sees only laid-out rows, so indexOf gives -1 when the current hour's row is not
        // among them, and the next assertion fails.
        val index = labels.indexOf("${hour}h")
        assertTrue("$hour in $labels", index >= 0)
        val hourTemperature = degrees(texts(hours, R.id.temperatureText)[index])
        assertTrue("now $now, at ${hour}h $hourTemperature", abs(now - hourTemperature) <= 4)

        // The next hour's rain shows when the forecast has any.
        val forecast = URL("${System.getProperty("weather_base_url")}weather?lat=41.6488&lng=-0.8891&appId=zgz&lang=en")
            .openConnection().apply { setRequestProperty("Authorization", "Bearer test") }.getInputStream()
            .use { Json.decodeFromString(WeatherData.serializer(), it.readBytes().decodeToString()) }
        // Rain counts when any of the first 60 minute entries has an intensity above zero; a
        // missing intensity counts as 0.
        val rain = forecast.nextMinutesData!!.list!!.take(60).any { (it.precipIntensity ?: 0.0) > 0.0 }
        assertEquals(rain, activity.findViewById<View>(R.id.nextMinutesLayout).visibility == View.VISIBLE)
        // The minute list holds 121 items whether or not the rain section is shown.
        assertEquals(121, activity.findViewById<RecyclerView>(R.id.nextMinutesRv).adapter!!.itemCount)

        // Today's max and min bracket now; 14 days; the month grid holds them.
        val max = degrees(activity.findViewById<TextView>(R.id.todayTempMaxTv).text)
        val min = degrees(activity.findViewById<TextView>(R.id.todayTempMinTv).text)
        // The range is inclusive, so now may equal the min or the max.
        assertTrue("$min <= $now <= $max", now in min..max)
        assertEquals(14, days.adapter!!.itemCount)
        val month = activity.findViewById<RecyclerView>(R.id.monthRv)
        // The month grid must hold at least the 14 forecast days.
        assertTrue(month.adapter!!.itemCount >= 14)
        // The sunrise the app works out is the forecast's, give or take a minute or two.
        val sunrise = activity.findViewById<TextView>(R.id.sunriseTv).text.toString()
        val forecastSunrise = activity.findViewById<TextView>(R.id.todaySunriseTv).text.toString()
        // "7:42" gives 7 × 60 + 42 = 462; take(2) drops anything after the minutes, such as " AM".
        fun minutes(hhmm: String) = hhmm.substringBefore(':').trim().toInt() * 60 + hhmm.substringAfter(':').take(2).toInt()
        assertTrue("$sunrise vs $forecastSunrise", abs(minutes(sunrise) - minutes(forecastSunrise)) <= 3)

        // Turned: the forecast the screen already has is laid out again in columns of the content's width.
        controller.recreate()
        val turnedDays = controller.get().findViewById<RecyclerView>(R.id.nextDaysRv)
        waitFor { turnedDays.childCount > 0 }
        // A positive width means the item was given an explicit pixel width, since MATCH_PARENT
        // and WRAP_CONTENT are negative constants.
        assertTrue(turnedDays.getChildAt(0).layoutParams.width > 0)
        // Ends the activity's lifecycle before the test returns.
        controller.pause().stop().destroy()
    }

    @Test
    fun theSwitchSchedulesTheWorkerThatPostsTheForecastNotification() {
        val app = RuntimeEnvironment.getApplication()
        // Both permissions are granted before the screen opens, so the switch can be on without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        // As on a device, the app's process is named after its package (Robolectric leaves it unset); the
        // system's battery report and network callbacks are what the work's constraints wait for.
        app.applicationInfo.processName = app.packageName
        // Because the broadcast is sticky, a battery receiver registered later still gets this 80
        // of 100, discharging state as soon as it registers.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Describes an online Wi-Fi network with internet that is validated, not restricted,
        // trusted and not a VPN.
        val online = ShadowNetworkCapabilities.newInstance().also {
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN).forEach { c -> shadowOf(it).addCapability(c) }
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        // Pushes the online capabilities to every registered network callback; it is called inside
        // the poll, so callbacks registered after scheduling also receive them.
        fun networkUp() = shadowOf(connectivity).networkCallbacks.toList()
            .forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, online) }
        val controller = Robolectric.buildActivity(WeatherHolderActivity::class.java, weatherScreenIntent()).setup().visible()
        val activity = controller.get()
        val switch = activity.findViewById<SwitchCompat>(R.id.notificationSwitch)
        // On by default: the hourly work is scheduled at once.
        waitFor { switch.isEnabled }
        assertTrue(switch.isChecked)
        val now = activity.findViewById<TextView>(R.id.nowTemperatureTv).text.toString()

        // WorkManager runs it; the notification shows the same forecast as the screen.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // 2019 is the id the notification is looked up under; the poll keeps reporting the network
        // as up until the worker has posted it.
        waitFor { networkUp(); notifications.getNotification(2019) != null }
        // The notification's custom content view is inflated so its texts can be read.
        val shown = notifications.getNotification(2019).contentView.apply(app, FrameLayout(app))
        assertEquals("Zaragoza", shown.findViewById<TextView>(R.id.locationName).text.toString())
        // Must match the screen's current temperature label, read before the work ran.
        assertEquals(now, shown.findViewById<TextView>(R.id.temperature).text.toString())

        // Off: the work is cancelled; on again: scheduled again.
        fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("WeatherNotificationWorker").get()
        switch.performClick()
        assertFalse(switch.isChecked)
        // Cancelled work reaches a finished state, so the poll waits until no entry is still
        // queued or running; an empty list also passes.
        waitFor { work().all { it.state.isFinished } }
        switch.performClick()
        // Any unfinished entry means a new request was enqueued for the name.
        waitFor { work().any { !it.state.isFinished } }
        controller.pause().stop().destroy()
    }

    @Test
    fun refusingLocationShowsTheErrorOnTheNotificationCardAndKeepsTheForecast() {
        val screen = Robolectric.buildActivity(WeatherHolderActivity::class.java, weatherScreenIntent()).setup().visible().get()
        // Drains the started intents until one targets PermissionsActivity, or until none are
        // left; the intents it skips are consumed.
        fun asked() = generateSequence { shadowOf(screen).nextStartedActivity }
            .firstOrNull { it.component?.className == PermissionsActivity::class.java.name }
        var ask: Intent? = null
        // Assigned inside the lambda because a drained intent cannot be read a second time.
        waitFor { ask = asked(); ask != null }
        val prompt = Robolectric.buildActivity(PermissionsActivity::class.java, ask).setup().get()
        // The prompt's own recorded request is answered as denied through its result callback, so
        // its request code matches.
        val request = shadowOf(prompt).lastRequestedPermission
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val state = screen.findViewById<ViewGroup>(R.id.stateLayout)
        // After the refusal the notification card hides.
        waitFor { !screen.findViewById<View>(R.id.notificationLayout).isShown }
        // single fails unless exactly one child of stateLayout is shown, and that child must be
        // the error text.
        val error = (0 until state.childCount).map { state.getChildAt(it) }.single { it.isShown } as TextView
        assertEquals("Something went wrong. Please try again.", error.text.toString())
        waitFor { (screen.findViewById<RecyclerView>(R.id.nextDaysRv).adapter?.itemCount ?: 0) > 0 }
        assertTrue("the forecast stays", screen.findViewById<View>(R.id.nowTemperatureTv).isShown)

        // A tap on the error asks again.
        state.performClick()
        waitFor { asked() != null }
    }

    @Test
    fun grantingLocationWhenAskedTurnsTheNotificationSwitchOn() {
        val screen = Robolectric.buildActivity(WeatherHolderActivity::class.java, weatherScreenIntent()).setup().visible().get()
        var ask: Intent? = null
        waitFor { ask = generateSequence { shadowOf(screen).nextStartedActivity }
            .firstOrNull { it.component?.className == PermissionsActivity::class.java.name }; ask != null }
        // Built from the drained intent, so the prompt runs with the extras the screen gave it.
        val prompt = Robolectric.buildActivity(PermissionsActivity::class.java, ask).setup().get()
        val request = shadowOf(prompt).lastRequestedPermission
        // A grant through the same callback path as the refusal test.
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val switch = screen.findViewById<SwitchCompat>(R.id.notificationSwitch)
        waitFor { switch.isEnabled }
        assertTrue(switch.isChecked)
    }

    @Test
    fun openAppOnAnInstalledWeatherAppWithoutALauncherAsksToOpenItsStorePage() {
        val app = RuntimeEnvironment.getApplication()
        // The package is installed with only an ApplicationInfo and no launcher activity, so the
        // package manager knows it but has no launch intent for it.
        val kiss = CompanyApp.KissWeather.packageName
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = kiss
            applicationInfo = ApplicationInfo().apply { packageName = kiss }
        })
        val screen = Robolectric.buildActivity(WeatherHolderActivity::class.java, weatherScreenIntent()).setup().visible().get()
        waitFor { (screen.findViewById<RecyclerView>(R.id.nextDaysRv).adapter?.itemCount ?: 0) > 0 }
        // With the app installed but not launchable, the tap shows a consent dialog instead of
        // starting the app.
        screen.findViewById<View>(R.id.nowOpenAppView).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(screen.getString(R.string.openGooglePlayConsent),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun backAsksForARatingOnceAWeekHasPassedThenJustCloses() {
        val app = RuntimeEnvironment.getApplication()
        // The last prompt is stored as eight days ago, so more than a week has passed.
        app.getSharedPreferences("RATING_PREFS_FILE", Context.MODE_PRIVATE).edit()
            .putString("LAST_RATING_INSTANT", Instant.now().minus(Duration.ofDays(8)).toString()).commit()
        // Started activities are read from the application, where the rating start is recorded;
        // draining consumes them.
        fun ratingStarted() = generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == RatingActivity::class.java.name }

        // A week after the last prompt, back opens the review flow; the screen closes when it is done.
        val first = Robolectric.buildActivity(WeatherHolderActivity::class.java, weatherScreenIntent()).setup()
        // Called directly to take the activity's back path.
        first.get().onBackPressed()
        var rating: Intent? = null
        waitFor { rating = ratingStarted(); rating != null }
        // The screen stays open while the review runs.
        assertFalse(first.get().isFinishing)
        val review = Robolectric.buildActivity(RatingActivity::class.java, rating).setup()
        // The review finishes itself, and the screen finishes after it.
        waitFor { review.get().isFinishing && first.get().isFinishing }
        first.pause().stop().destroy()

        // Right after a prompt, back just closes the screen.
        val second = Robolectric.buildActivity(WeatherHolderActivity::class.java, weatherScreenIntent()).setup()
        second.get().onBackPressed()
        waitFor { second.get().isFinishing }
        assertNull(ratingStarted())
        second.pause().stop().destroy()
    }

    @Test
    fun theMiniMapOpensTheWeatherMapWithItsLayersAndTimeSteps() {
        val weather = Robolectric.buildActivity(WeatherHolderActivity::class.java, weatherScreenIntent()).setup().visible()
        val screen = weather.get()
        waitFor { (screen.findViewById<RecyclerView>(R.id.nextDaysRv).adapter?.itemCount ?: 0) > 0 }
        // The fragment is found by its "WeatherFragment2" tag, and the mini map is found by id
        // among its children.
        val fragment = screen.supportFragmentManager.findFragmentByTag("WeatherFragment2")!!
        val mini = fragment.childFragmentManager.findFragmentById(R.id.weatherMiniMap) as SupportMapFragment
        waitFor { mini.map != null }
        // Centred on latitude 41.6488, within 1e-4, the same coordinate the forecast was requested
        // for.
        assertEquals(41.6488, mini.map!!.cameraPosition.target.latitude, 1e-4)
        // A click anywhere on the mini map opens the map screen, whatever point it lands on.
        mini.map!!.performMapClick(LatLng(41.0, -1.0))
        ShadowLooper.idleMainLooper()
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(MapsHolderActivity::class.java.name, open.component?.className)

        val holder = Robolectric.buildActivity(MapsHolderActivity::class.java, open).setup().visible().get()
        val mapFragment = holder.supportFragmentManager.fragments.single { it is WeatherMapFragment }
        val support = mapFragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Waits until the map exists and at least one tile overlay has been added.
        waitFor { support.map?.tileOverlays?.isNotEmpty() == true }
        val map = support.map!!
        assertEquals(-0.8891, map.cameraPosition.target.longitude, 1e-4)
        // The current frame: one visible overlay, whose tiles the weather stand-in draws.
        val first = map.tileOverlays.single { it.isVisible }
        var tile: Tile? = null
        // getTile runs on its own thread so the main looper keeps being idled while the tile is
        // fetched; the poll ends once tile is set.
        Thread { tile = first.tileProvider!!.getTile(31, 23, 6) }.start()
        waitFor { tile != null }
        // Checks that a decodable tile 256 pixels wide came back.
        assertEquals(256, BitmapFactory.decodeByteArray(tile!!.data, 0, tile!!.data.size).width)
        val label = holder.findViewById<TextView>(R.id.timeText).text.toString()

        // Play: three hours on, a new frame shows and the slider follows.
        holder.findViewById<View>(R.id.fabPlayer).performClick()
        // Moves the looper clock two seconds so the player's steps run; the slider should then be
        // at 3.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        waitFor { holder.findViewById<Slider>(R.id.sliderTime).value == 3f }
        // Three steps on, the visible fully opaque overlay is a different object from the first
        // one.
        assertTrue(first !== map.tileOverlays.single { it.isVisible && it.transparency == 0f })
        assertTrue(label != holder.findViewById<TextView>(R.id.timeText).text.toString())
        // A second tap stops playback before the layer menu is used.
        holder.findViewById<View>(R.id.fabPlayer).performClick()

        // Another layer from the menu; soil temperature has no time steps and a closer zoom.
        holder.findViewById<View>(R.id.layerButton).performClick()
        ShadowLooper.idleMainLooper()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // The item at index 2 is the one the existing comment calls soil temperature.
        val soil = menu.getItem(2)
        // The item's public invoke method is called by reflection to select it, as a tap would.
        soil.javaClass.getMethod("invoke").invoke(soil)
        ShadowLooper.idleMainLooper()
        assertEquals(soil.title.toString(), holder.findViewById<Toolbar>(R.id.toolbar).title.toString())
        assertEquals(View.GONE, holder.findViewById<View>(R.id.sliderTime).visibility)
        // This layer sets the map's minimum zoom to 7.
        assertEquals(7f, map.minZoomPreference)
        // The first overlay is removed from the map when the layer changes.
        assertTrue(first !in map.tileOverlays)
    }
}
