package com.alrofen.transit.bike.lib.ui

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ads.AdUnitId
import ads.AdsConfiguration
import ads.banner.CollapsibleAdViewModel
import adsconfig.AdsConfigurationProvider
import adunits.AdUnitIdProvider
import app.transit.data.Authenticator
import app.welrinia.BikeStationRepository
import app.welrinia.bikeModule
import bike2.FavoritesRepository
import bikes.BikeServiceNames
import com.alrofen.transit.bike.R
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationFavorite
import com.alrofen.transit.shared.mvp.domain.entities.User
import com.alrofen.transit.shared.mvp.domain.entities.auth.DeleteUserError
import com.alrofen.transit.shared.mvp.domain.entities.auth.GoogleUserAccountInfo
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.BikeProvider2
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import result.Err
import result.Ok
import result.Result2
import standin.bike.BikeStationServer
import timing.SuspendTask

/** The bike section against the stand-in station server and the in-memory favourites store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BikeSectionActivityTest {

    private val now = Instant.parse("2026-03-02T07:10:00Z")
    private val server = BikeStationServer(clock = { now })
    private val uid = "bike-section-user-" + System.nanoTime()

    /** Signed in as [uid]; only the uid is read by the bike screens. */
    private inner class SignedIn : Authenticator {
        override fun getUid2() = uid
        override fun isSignedIn() = true
        override suspend fun signInAnonymously2(): Result2<User, String> = Err("not used")
        override suspend fun fetchIdToken(): Result2<String, String> = Ok("token-$uid")
        override fun getUserFlow(): StateFlow<User?> = MutableStateFlow(null)
        override suspend fun deleteUser(): Result2<Unit, DeleteUserError> = Ok(Unit)
        override suspend fun reauthenticateUser(): Result2<GoogleUserAccountInfo, String> = Err("not used")
        override fun isAnonymous() = true
        override suspend fun signInOrLinkGoogleAccount(): Result2<User, String> = Err("not used")
        override fun getCurrentUser(): User? = null
    }

    /** No ads in this test. */
    private object NoAds : AdsConfigurationProvider, AdUnitIdProvider {
        override suspend fun shouldShowAds() = false
        override suspend fun getAdsConfig() = AdsConfiguration(false, false, false)
        override fun getAdUnitId(placement: AdUnitId) = ""
        override fun getCollapsibleRatio() = 0L
    }

    @Before
    fun setUp() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            properties(mapOf(BikeProvider2.BIKE_BASE_URL_PROPERTY to server.baseUrl))
            modules(
                module {
                    single { FirebaseFirestore.getInstance() }
                    single<Authenticator> { SignedIn() }
                    single<SuspendTask> { SuspendTask { } }
                    single<BikeStationRepository> { BikeProvider2(androidContext(), false) }
                    single(named(BikeServiceNames.BIKE_SERVICE_NAME)) { "Bizi" }
                    viewModel { (placement: AdUnitId) -> CollapsibleAdViewModel(placement, NoAds, NoAds) }
                },
                bikeModule,
            )
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.close()
    }

    /** Runs the main looper until [done] or 10 s have passed (the station server answers on another thread). */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun favouritesShowBikesAndDocksFreeInTheUsersOrder() {
        runBlocking {
            FavoritesRepository().addFavorite(BikeStationFavorite("3"), uid)
            FavoritesRepository().addFavorite(BikeStationFavorite("1"), uid)
        }
        val activity = Robolectric.buildActivity(BikeSectionActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.favoritedStopsRv)
        waitUntil { list.childCount == 2 }
        assertEquals(2, list.childCount)
        val expected = server.page(0, 100, now).result!!
        listOf("003" to 0, "001" to 1).forEach { (humanId, row) ->
            val item = list.getChildAt(row)
            val station = expected.single { it.id == humanId }
            assertEquals("$humanId ", item.findViewById<TextView>(R.id.stationHumanId).text.toString())
            assertEquals(station.title, item.findViewById<TextView>(R.id.stationDescription).text.toString())
            assertEquals(station.bicisDisponibles.toString(), item.findViewById<TextView>(R.id.availableBikes).text.toString())
            assertEquals(station.anclajesDisponibles.toString(), item.findViewById<TextView>(R.id.availableDocks).text.toString())
        }
        assertEquals("Bizi bikes", activity.supportActionBar?.title.toString())
    }
}
