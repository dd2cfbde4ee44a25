/*
 * Shows bus stops on a map tab and opens a stop's times screen when one is picked. Location work
 * goes to a LocationPresenter delegate, which runs on this presenter's coroutine context from
 * construction onwards. The lifecycle callbacks are passed on to that delegate. refreshStops loads
 * the stops from the static data provider in a coroutine and hands them to the view.
 */
package com.alrofen.transit.bus.mvp.presenter

import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.LifeCyclePresenter
import com.alrofen.transit.shared.mvp.presenter.LocationPresenter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import navigation.Navigator
import app.transit.data.BusStaticDataProvider
import app.transit.data.LocationProvider

class BusStopsMapsTabPresenter constructor(
    val view: BusStopsMapsTabView,
    private val navigator: Navigator,
    val busStaticDataProvider: BusStaticDataProvider,
    private val locationProvider: LocationProvider
) : LifeCyclePresenter() {

    interface BusStopsMapsTabView : LocationPresenter.LocationView {
        fun showStops(stops: List<StopInfo>)
    }

    private val lifeCycleDelegate: LocationPresenter

    init {
        // This must be assigned before the initCoroutineContext call below, because that override
        // uses the delegate.
        lifeCycleDelegate = LocationPresenter(view, locationProvider)

        // Share this presenter's coroutine context with the location delegate
        this.initCoroutineContext(this.coroutineContext)
    }

    override fun initCoroutineContext(coroutineContext: CoroutineContext) {
        lifeCycleDelegate.setSharedCoroutineContext(coroutineContext)
    }

    fun navigateToStop(busStopInfo: StopInfo) {
        // Only the stop id is passed, so the stop-times screen works from the id alone.
        navigator.openStopTimes(busStopInfo.id)
    }

    // region Lifecycle Methods
    override fun onCreate() {
        lifeCycleDelegate.loadLocation()
    }

    override fun onStart() {
        lifeCycleDelegate.onPause()
    }

    override fun onResume() {
        lifeCycleDelegate.onResume()
    }

    override fun onPause() {
        lifeCycleDelegate.onPause()
    }
    // endregion

    // Loads the stops after a short delay and shows them on the view.
    fun refreshStops() {
        launch {
            delay(500)
            // await suspends the coroutine until the Rx source emits.
            val stops = busStaticDataProvider.observeStops().await()
            view.showStops(stops)
        }

        // This runs right after the launch, before the delayed load ends, and only when location
        // permission is granted.
        if(locationProvider.hasLocationPermission())
            view.showLoading()
    }
}
