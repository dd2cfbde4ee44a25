/*
 * Binds a home-screen widget to a stop. `loadStops` sends the stop list to the view, and
 * `selectStop` saves a record pairing the chosen stop's id with the widget id, then shows that
 * stop on the widget.
 */
package app.lorlazo.presenter

import app.transit.data.BusStaticDataProvider
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoRealTimeWidget
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import transit.realtime.RealTimeWidgetStore

class LorlazoWidgetStopPresenter(val view: LorlazoWidgetStopPresenter.LorlazoWidgetStopView,
                                   private val lorlazoStaticDataProvider: BusStaticDataProvider,
                                   private val lorlazoRealTimeRealTimeWidgetProvider: RealTimeWidgetStore)
    : BasePresenter(view) {

    fun selectStop(stopInfo: StopInfo, appWidgetId: Int) {
        val lorlazo = LorlazoRealTimeWidget(stopInfo.id,appWidgetId)
        // The save result is not checked here, and the view is updated immediately after.
        lorlazoRealTimeRealTimeWidgetProvider.saveWidget(lorlazo)
        view.showWidgetStop(appWidgetId, stopInfo)
    }

    interface LorlazoWidgetStopView : BasePresenter.BaseView {

        fun showWidgetStop(appWidgetId: Int, stopInfo: StopInfo)

        fun showStops(stops: List<StopInfo>)

    }

    fun loadStops() {
        // Stream errors are ignored, so the view keeps whatever list it last showed.
        viewDisposables.add(lorlazoStaticDataProvider.observeStops().subscribe({ it -> view.showStops(it) }, { _ -> }))
    }

}
