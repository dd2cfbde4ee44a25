package quavira

import android.app.Application
import android.os.Looper
import app.analytics.Analytics
import app.analytics.EventLogger
import app.directions.LanguageProvider
import app.directions.ReverseGeocoder
import app.location.DirectionsClient
import app.planner.LocationName
import app.planner.PlannerConfig
import app.transit.data.Authenticator
import app.transit.data.LocationProvider
import app.transit.data.PermissionsProvider
import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import result.Ok
import result.Result2
import standin.directions.DirectionsServer
import java.lang.reflect.Proxy

/**
 * The trip planner's view model with the real DirectionsClient against the stand-in directions
 * server on localhost; device location, permissions and sign-in are plain fakes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuaviRaViewModelTest {

    private val server = DirectionsServer()
    private val events = mutableListOf<String>()

    private val zaragoza = PlannerConfig(
        language = "es",
        country = "ES",
        locationBias = GeoPoint(41.6488, -0.8891),
        cfgBounds = Bounds(neLat = "41,72", neLng = "-0.80", swLat = "41.60", swLng = "-0.98"),
    )
    private val plazaDeEspana = GeoPoint(41.6508, -0.8810)
    private val lasFuentes = GeoPoint(41.6479, -0.8622)

    @Before
    fun setUp() {
        server.start()
        Analytics.setEventLogger(object : EventLogger {
            override fun log(eventName: String) {
                events.add(eventName)
            }

            override fun logEventParam(eventName: String, eventParam: String) {
                events.add("$eventName:$eventParam")
            }
        })
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** A fake of interface [T] answering the named members from [answers]; others fail. */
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

    private fun inArea(args: Array<Any?>): Boolean {
        val p = args[0] as GeoPoint
        val b = args[1] as Bounds
        fun String.d() = replace(",", ".").toDouble()
        return p.lat <= b.neLat.d() && p.lat >= b.swLat.d() && p.lng <= b.neLng.d() && p.lng >= b.swLng.d()
    }

    private fun viewModel(permission: Boolean, location: GeoPoint?, saved: MutableList<Pair<GeoPoint, GeoPoint>> = mutableListOf()) =
        QuaviRaViewModel(
            quaviRaProvider = DirectionsClient(
                RuntimeEnvironment.getApplication(), server.baseUrl,
                fake<Authenticator>("fetchIdToken" to { _ -> Ok("id-token") })
            ),
            permissionsProvider = fake<PermissionsProvider>(
                "isGranted" to { _ -> permission },
                "requestPermission" to { _ ->
                    if (permission) PermissionsProvider.PermissionState.Granted else PermissionsProvider.PermissionState.Denied
                },
            ),
            geocoderProvider = object : ReverseGeocoder {
                override suspend fun reverseGeocode(lat: Double, lng: Double): Result2<String, String> = Ok("Plaza de España")
            },
            locationProvider = fake<LocationProvider>(
                "currentLocation" to { _ -> location },
                "isWithinBounds" to { args -> inArea(args) },
                "saveRoutePoints" to { args -> saved.add(args[0] as GeoPoint to args[1] as GeoPoint); Unit },
            ),
            langProvider = object : LanguageProvider {
                override fun getLanguageCode() = "es"
            },
            configuration = zaragoza,
        )

    /** Runs the main looper until [done] holds (the directions call runs on an IO thread). */
    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < until) { "timed out" }
            Thread.sleep(10)
        }
    }

    @Test
    fun originIsTheCurrentLocationAndDestinationGivesTransitDirections() {
        val saved = mutableListOf<Pair<GeoPoint, GeoPoint>>()
        val vm = viewModel(permission = true, location = plazaDeEspana, saved = saved)
        waitFor { !vm.state.value.isLoading }
        assertEquals(plazaDeEspana, vm.state.value.originGeoPoint)
        assertEquals(LocationName.NamedLocation("Plaza de España"), vm.state.value.originName)
        assertTrue(vm.state.value.showMyLocation)

        vm.setDestination(lasFuentes, "Las Fuentes")
        waitFor { !vm.state.value.isLoading }
        val directions = vm.state.value.uiDirections!!
        // the walks to and from the stops are under 200 m, so only the bus ride is left
        assertEquals(listOf("TRANSIT"), directions.steps.map { it.travelMode })
        val ride = directions.steps.single()
        assertEquals("Plaza de España", ride.transitDetails!!.stopDeparture!!.name)
        assertEquals("Las Fuentes", ride.transitDetails!!.stopArrival!!.name)
        assertEquals(0L, directions.durationSecs % 60)
        assertTrue(directions.durationSecs >= ride.duration.value)
        assertEquals(LocationName.NamedLocation("Las Fuentes"), directions.destination)
        assertEquals(listOf(plazaDeEspana to lasFuentes), saved)
        assertTrue(events.containsAll(listOf("mp_section_start", "mp_destination_success", "mp_search", "mp_success")))
    }

    @Test
    fun destinationOutsideTheServiceAreaIsRefused() {
        val vm = viewModel(permission = true, location = plazaDeEspana)
        waitFor { !vm.state.value.isLoading }
        vm.setDestination(GeoPoint(40.4168, -3.7038), "Madrid")
        waitFor { vm.state.value.isError }
        assertTrue(events.contains("mp_out_of_bounds"))
        assertNull(vm.state.value.destinationGeoPoint)
        assertNull(vm.state.value.uiDirections)
        assertTrue(server.requests.isEmpty())
        // the origin falls back to the current location again; with a location at hand at once,
        // its CenterMap replaces the OutOfServiceArea event in the (latest-only) event flow
        waitFor { vm.state.value.originGeoPoint == plazaDeEspana }
        assertEquals(QuaviRaViewModel.UiEvent.CenterMap(plazaDeEspana), lastEvent(vm))
    }

    @Test
    fun withoutPermissionNothingIsSetAndMyLocationAsksForIt() {
        val vm = viewModel(permission = false, location = plazaDeEspana)
        waitFor { !vm.state.value.isLoading }
        assertNull(vm.state.value.originGeoPoint)
        vm.setOriginToMyLocation()
        waitFor { vm.events.value != null }
        assertEquals(QuaviRaViewModel.UiEvent.LocationPermissionIsRequired, lastEvent(vm))
    }

    @Test
    fun swappingSearchesAgainTheOtherWay() {
        val vm = viewModel(permission = true, location = plazaDeEspana)
        waitFor { !vm.state.value.isLoading }
        vm.setDestination(lasFuentes, "Las Fuentes")
        waitFor { vm.state.value.uiDirections != null }
        vm.swapOriginAndDestination()
        waitFor { !vm.state.value.isLoading && vm.state.value.uiDirections != null }
        assertEquals(LocationName.NamedLocation("Las Fuentes"), vm.state.value.originName)
        val ride = vm.state.value.uiDirections!!.steps.single { it.travelMode == "TRANSIT" }
        assertEquals("Plaza de España", ride.transitDetails!!.stopArrival!!.name)
        assertEquals(2, server.requests.size)
    }

    private fun lastEvent(vm: QuaviRaViewModel) = vm.events.value?.getContent()
}
