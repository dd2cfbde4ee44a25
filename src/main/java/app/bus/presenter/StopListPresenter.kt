/*
 * Presents the stop list. loadStops subscribes to the stop stream and shows each emitted list,
 * with the subscription held in the view's disposables. openStop navigates to the stop times
 * screen using only the stop's id.
 */
package app.bus.presenter

import navigation.Navigator
import app.transit.data.BusStaticDataProvider
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter

class StopListPresenter(
	val view: StopListView,
	private val navigator: Navigator,
	private val busStaticDataProvider: BusStaticDataProvider
) : BasePresenter(view) {

	fun openStop(busStopInfo: StopInfo) {
		navigator.openStopTimes(busStopInfo.id)
	}

	fun loadStops() {
		viewDisposables.add(
			busStaticDataProvider.observeStops()
				.subscribe { view.showStops(it) }
		)
	}

	interface StopListView : BasePresenter.BaseView {
		fun showStops(items: List<StopInfo>)
	}

}
