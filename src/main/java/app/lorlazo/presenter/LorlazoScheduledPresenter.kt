/*
 * Presenter for the timetable of one origin–destination route on a given date, with a favorite
 * toggle. `loadScheduledTimes` starts two independent zips. The first builds the route from both
 * stops and checks it against stored favorites to set `isFavorite`; the second fetches the
 * timetable together with all stops and shows it. `lorlazoRoute` is filled only when the first zip
 * succeeds, so `loadRouteToDestination` and `reverseLoad` do nothing until then. `addFavorite` and
 * `removeFavorite` read that route too.
 */
package app.lorlazo.presenter

import app.analytics.Analytics
import logging.Logger
import app.map.ui.FavoriteControl
import app.transit.data.Authenticator
import app.transit.data.BusStaticDataProvider
import app.transit.data.FavoriteRepository
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoRoute
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledFavorite
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2
import com.alrofen.transit.lorlazo.mvp.domain.entities.toFavorite
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import transit.realtime.ScheduledInfoRepository
import io.reactivex.Single

class LorlazoScheduledPresenter(val view: LorlazoScheduledPresenter.LorlazoScheduledView,
                                  private val authenticator: Authenticator,
                                  private val lorlazoStaticDataProvider: BusStaticDataProvider,
                                  private val lorlazoScheduledFavoritesProvider: FavoriteRepository<LorlazoScheduledFavorite>,
                                  private val lorlazoScheduledDataProvider: ScheduledInfoRepository)
    : BasePresenter(view) {

    /**
     * Within this class it is assigned only in the first zip of `loadScheduledTimes`, after `date`
     * has been set.
     */
    lateinit var lorlazoRoute: LorlazoRoute
    lateinit var date: String
    var isFavorite: Boolean = false

    interface LorlazoScheduledView : BasePresenter.BaseView, FavoriteControl {

        fun showScheduledTimes(scheduledInfo: LorlazoScheduledInfoV2, stops: List<StopInfo>)

        fun showLoadingTimes()

        fun hideLoadingTimes()

        fun showFavoriteRemovedMessage()

    }

    /**
     * On failure only a log entry is written, so the filled icon and `isFavorite = true` set by
     * `toggleFavorite` remain.
     */
    fun addFavorite() {
        viewDisposables.add(lorlazoScheduledFavoritesProvider.addFavorite(lorlazoRoute.toFavorite(), authenticator.getUid())
            .subscribe({ view.showFavoriteAddedMessage() }, { Logger.e("Failed to add lorlazoScheduledFavorite", it) }))
    }

    /**
     * Unlike adding, the icon and flag change only after the repository confirms the removal.
     */
    fun removeFavorite() {
        viewDisposables.add(lorlazoScheduledFavoritesProvider.removeFavorite(lorlazoRoute.toFavorite().id, authenticator.getUid())
            .subscribe({
                isFavorite = false
                updateFavoriteView(isFavorite)
                view.showFavoriteRemovedMessage()
            }, { Logger.e("error onRemoveFavoriteConfirmed", it) }))
    }

    /**
     * Removal first goes through `view.confirmRemoval`, while adding updates the flag and icon
     * right away, before the add completes.
     */
    fun toggleFavorite() {
        if (isFavorite) {
            view.confirmRemoval()
        } else {
            addFavorite()
            isFavorite = true
            updateFavoriteView(isFavorite)
        }
    }

    private fun updateFavoriteView(isFavorite: Boolean) {
        if (!isFavorite) {
            view.showNotFavoriteIcon()
        } else {
            view.showFavoriteIcon()
        }
    }

    fun loadRouteToDestination() {
        if (!::lorlazoRoute.isInitialized) return
        loadScheduledTimes(lorlazoRoute.origin.id, lorlazoRoute.destination.id, date)
    }

    fun loadScheduledTimes(originId: String, destinationId: String, date: String) {

        // The parameter joins both ids with a bar, so ids "12" and "34" log as "12|34".
        Analytics.logEventParam("cerca_scheduled_route_request", "$originId|$destinationId")

        // Stored before any async work so that `loadRouteToDestination` and `reverseLoad` reuse
        // the same date.
        this.date = date

        view.showLoadingTimes()

        // Route and favorite state load separately from the timetable. Errors here are only
        // logged, leaving the route unchanged.
        viewDisposables.add(Single.zip(
                lorlazoStaticDataProvider.observeStop(originId),
                lorlazoStaticDataProvider.observeStop(destinationId),
                lorlazoScheduledFavoritesProvider.observeFavoritesSingle(authenticator.getUid()))
        { origin, destination, favorites ->
            Pair(LorlazoRoute(origin, destination), favorites)
        }.subscribe({ (r, f) ->
            lorlazoRoute = r
            // Membership depends on the equality of the favorite built from this route with the
            // stored entries.
            isFavorite = f.contains(lorlazoRoute.toFavorite())
            updateFavoriteView(isFavorite)
        }, { e -> Logger.e("error scheduled route", e) })
        )

        // `hideLoadingTimes` runs on both success and error, so the loading indicator is cleared
        // either way.
        viewDisposables.add(Single.zip(
                lorlazoScheduledDataProvider.getScheduledInfo(originId, destinationId, date),
                lorlazoStaticDataProvider.observeStops())
        { scheduled, stops ->
            Pair(scheduled, stops)
        }.subscribe({ (scheduled, stops) ->
            view.showScheduledTimes(scheduled, stops)
            view.hideLoadingTimes()
        }, { e ->
            view.hideLoadingTimes()
            Logger.e("error scheduled times", e)
        })
        )
    }

    /**
     * Origin and destination are swapped with the date unchanged; `lorlazoRoute` becomes the
     * reversed route only when the new first zip succeeds.
     */
    fun reverseLoad() {
        if (!::lorlazoRoute.isInitialized) return
        loadScheduledTimes(lorlazoRoute.destination.id, lorlazoRoute.origin.id, date)
    }

}
