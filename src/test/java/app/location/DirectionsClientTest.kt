package app.location

import android.app.Application
import app.directions.DirectionsRepository
import app.directions.model.DirectionsOptions
import app.transit.data.Authenticator
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import result.Err
import result.Ok
import result.Result2
import standin.directions.DirectionsServer
import java.lang.reflect.Proxy

/** DirectionsClient against the stand-in directions server on localhost. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DirectionsClientTest {

    private val server = DirectionsServer()

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** An Authenticator that only hands out [token]. */
    private fun authenticator(token: Result2<String, String>): Authenticator =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Authenticator::class.java)) { _, method, _ ->
            if (method.name == "fetchIdToken") token else throw UnsupportedOperationException(method.name)
        } as Authenticator

    private fun client(token: Result2<String, String> = Ok("id-token")): DirectionsRepository =
        DirectionsClient(RuntimeEnvironment.getApplication(), server.baseUrl, authenticator(token))

    @Test
    fun transitRouteIsFetchedAndDecoded() = runBlocking {
        val result = client().getDirections(
            origin = GeoPoint(41.6585, -0.9105),
            destination = GeoPoint(41.6480, -0.8625),
            transitModes = emptyList(),
            routingPreference = DirectionsOptions.TravelMode.TRANSIT,
            langIsoCode = "es",
            departureTimeUnixTimeSeconds = 1_772_438_400L,
        )
        assertTrue(result.toString(), result is Ok)
        val route = (result as Ok).value.routes.first()
        val steps = route.legs.first().steps
        assertEquals(listOf("WALKING", "TRANSIT", "WALKING"), steps.map { it.travelMode })
        val transit = steps[1].transitDetails!!
        assertEquals("21", transit.line.name)
        assertEquals("Delicias – Las Fuentes", transit.line.longName)
        assertEquals("Las Fuentes", transit.stopArrival!!.name)
        assertEquals(600, transit.headway)
        assertEquals(1_772_438_400L, route.legs.first().departureTime!!.value)
        val request = server.requests.single()
        assertTrue(request, request.contains("o=41.6585,-0.9105") && request.contains("&rp=TRANSIT&l=es&dt=1772438400"))
    }

    @Test
    fun statusOtherThanOkAndTokenFailuresComeBackAsErrors() = runBlocking {
        val far = client().getDirections(GeoPoint(41.65, -0.88), GeoPoint(40.41, -3.70), emptyList(), DirectionsOptions.TravelMode.TRANSIT, "en", null)
        assertEquals(Err("ZERO_RESULTS"), far)
        val noToken = client(Err("signed out")).getDirections(GeoPoint(41.65, -0.88), GeoPoint(41.66, -0.89), emptyList(), DirectionsOptions.TravelMode.TRANSIT, "en", null)
        assertEquals(Err("signed out"), noToken)
        assertTrue(server.requests.size == 1)
    }
}
