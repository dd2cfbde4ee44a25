package com.torravel.quavira.lib.ui

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.Analytics
import app.analytics.EventLogger
import app.directions.ReverseGeocoder
import app.planner.PlannerConfig
import app.places.buildConfigMap
import app.transit.data.Authenticator
import app.transit.data.LocationProvider
import app.transit.data.PermissionsProvider
import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.alrofen.zaragoza.bustranviacercanias.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import quavira.QuaviRaViewModel
import result.Ok
import result.Result2
import standin.directions.DirectionsServer
import java.lang.reflect.Proxy

/**
 * The trip planner screen with the planner's Koin module (app.places.module) pointed at the stand-in
 * directions server; sign-in, location and permissions are plain fakes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuaviRaActivityTest {

    private val server = DirectionsServer()
    private val plazaDeEspana = GeoPoint(41.6508, -0.8810)

    private inline fun <reified T> fake(vararg answers: Pair<String, (Array<Any?>) -> Any?>): T {
        val byName = answers.toMap()
        return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            when (method.name) {
                "toString" -> "fake ${T::class.java.simpleName}"
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.get(0)
                else -> (byName[method.name] ?: throw UnsupportedOperationException(method.name))(args ?: emptyArray())
            }
        } as T
    }

    @Before
    fun setUp() {
        server.start()
        Analytics.setEventLogger(object : EventLogger {
            override fun log(eventName: String) = Unit
            override fun logEventParam(eventName: String, eventParam: String) = Unit
        })
        val config = PlannerConfig(
            language = "es", country = "ES", locationBias = GeoPoint(41.6488, -0.8891),
            cfgBounds = Bounds(neLat = "41.72", neLng = "-0.80", swLat = "41.60", swLng = "-0.98"),
        )
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            properties(buildConfigMap(server.baseUrl, "test-places-key", config))
            modules(
                app.places.module,
                module {
                    single<Authenticator> { fake("fetchIdToken" to { _ -> Ok("id-token") }) }
                    single<PermissionsProvider> {
                        fake(
                            "isGranted" to { _ -> true },
                            "requestPermission" to { _ -> PermissionsProvider.PermissionState.Granted },
                        )
                    }
                    single<LocationProvider> {
                        fake(
                            "currentLocation" to { _ -> plazaDeEspana },
                            "isWithinBounds" to { args -> (args[0] as GeoPoint).lat in 41.60..41.72 },
                            "saveRoutePoints" to { _ -> Unit },
                        )
                    }
                    // the device geocoder finds nothing here; a fixed name keeps the test readable
                    single<ReverseGeocoder> {
                        object : ReverseGeocoder {
                            override suspend fun reverseGeocode(lat: Double, lng: Double): Result2<String, String> =
                                Ok("Plaza de España")
                        }
                    }
                },
            )
            allowOverride(true)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < until) { "timed out" }
            Thread.sleep(10)
        }
    }

    @Test
    fun showsTheRouteFromTheCurrentLocationToTheChosenDestination() {
        val controller = Robolectric.buildActivity(QuaviRaActivity::class.java).setup()
        val activity = controller.get()
        val origin = activity.findViewById<TextView>(R.id.originTv)
        waitFor { origin.text.toString() == "Plaza de España" }

        // what the place search hands back
        val viewModel = activity.getViewModel<QuaviRaViewModel>()
        viewModel.setDestination(GeoPoint(41.6479, -0.8622), "Las Fuentes")

        val list = activity.findViewById<RecyclerView>(R.id.directionsRv)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Las Fuentes", activity.findViewById<TextView>(R.id.destinationTv).text.toString())
        val summary = activity.findViewById<TextView>(R.id.summaryTv)
        assertEquals(View.VISIBLE, summary.visibility)
        assertTrue(summary.text.toString(), summary.text.endsWith("km"))
        // one bus step, then the agencies header and the agency
        assertEquals(3, list.adapter!!.itemCount)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val step = list.getChildAt(0)
        assertEquals("21", step.findViewById<TextView>(R.id.routeHumanIdTv).text.toString())
        assertTrue(step.findViewById<TextView>(R.id.tvInstructions).text.toString().contains("Las Fuentes"))
        controller.pause().stop().destroy()
    }
}
