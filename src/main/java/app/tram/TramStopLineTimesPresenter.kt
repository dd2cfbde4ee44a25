/*
 * loadStop must be called first. It saves the stop id, shows the stop info, reads the favourite
 * state and starts the first arrival load. onStart and the refresh button reload arrivals for that
 * saved id only. Favourite presses add the stop or ask the view to confirm removal. Every
 * subscription goes into viewDisposables, and isFavorite mirrors the last icon shown.
 */
package app.tram

import app.map.ui.DialogActions
import app.map.ui.FavoriteControl
import app.transit.data.Authenticator
import app.transit.data.FavoriteRepository
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.tram.mvp.domain.entities.TramLineTimes
import com.alrofen.transit.tram.mvp.domain.entities.TramStopFavorite
import com.alrofen.transit.tram.mvp.domain.entities.TramStopInfo
import contract.TramProvider
import logging.Logger

/**
 * Real-time arrivals at one tram stop, refreshed on demand, and the stop's favourite state under
 * the current uid.
 */
class TramStopLineTimesPresenter(
    val view: View,
    private val tramProvider: TramProvider,
    private val authenticator: Authenticator,
    private val tramStopFavoritesProvider: FavoriteRepository<TramStopFavorite>,
) : BasePresenter(view) {

    /**
     * Null until loadStop is called; every action returns early while it is null.
     */
    private var stopId: String? = null
    /**
     * False until the favourites read succeeds, so a press before then tries to add the stop.
     */
    private var isFavorite = false

    interface View : BaseView, DialogActions, FavoriteControl {
        fun showLineTimes(items: List<TramLineTimes>)
        fun showStopInfo(tramStopInfo: TramStopInfo)
        fun showLoading()
        fun hideLoading()
        fun showErrorMessage()
    }

    fun loadStop(stopId: String) {
        this.stopId = stopId
        viewDisposables.add(tramProvider.findStop(stopId).subscribe(
            { view.showStopInfo(it) },
            { Logger.error("tram stop $stopId not found", it) },
        ))
        // Sets the icon from whether any of the uid's favourites has this stop id; later changes
        // come only from the add and remove results below.
        viewDisposables.add(tramStopFavoritesProvider.observeFavoritesSingle(authenticator.getUid()).subscribe(
            { favorites -> updateFavorite(favorites.any { it.id == stopId }) },
            { Logger.error("tram favorites not read", it) },
        ))
        loadTimes()
    }

    private fun loadTimes() {
        val id = stopId ?: return
        // Loading is shown on every call and hidden in both outcomes, so a failed load doesn't
        // leave the indicator up.
        view.showLoading()
        viewDisposables.add(tramProvider.realTimeForStop(id).subscribe(
            {
                view.hideLoading()
                view.showLineTimes(it.tramLineTimes)
            },
            {
                Logger.error("tram times of $id failed", it)
                view.hideLoading()
                view.showErrorMessage()
            },
        ))
    }

    /**
     * Before loadStop this does nothing, because stopId is still null.
     */
    override fun onStart() = loadTimes()

    fun onRefreshPressed() = loadTimes()

    /**
     * A favourite asks the view to confirm its removal; otherwise the stop is added at once.
     */
    fun onFavoritePressed() {
        val id = stopId ?: return
        if (isFavorite) {
            view.confirmRemoval()
        } else {
            // The flag and icon change only after the store succeeds; on error they stay as they
            // were.
            viewDisposables.add(tramStopFavoritesProvider.addFavorite(TramStopFavorite(id), authenticator.getUid()).subscribe(
                {
                    updateFavorite(true)
                    view.showFavoriteAddedMessage()
                },
                {
                    Logger.error("tram favorite not added", it)
                    view.showFavoriteErrorMessage()
                },
            ))
        }
    }

    /**
     * Pairs with confirmRemoval in onFavoritePressed. Success only swaps the icon; a message is
     * shown only on failure.
     */
    fun onRemoveFavoriteConfirmed() {
        val id = stopId ?: return
        viewDisposables.add(tramStopFavoritesProvider.removeFavorite(id, authenticator.getUid()).subscribe(
            { updateFavorite(false) },
            {
                Logger.error("tram favorite not removed", it)
                view.showFavoriteErrorMessage()
            },
        ))
    }

    /**
     * Keeps the flag and the icon in step; every favourite change in this class goes through here.
     */
    private fun updateFavorite(favorite: Boolean) {
        isFavorite = favorite
        if (favorite) view.showFavoriteIcon() else view.showNotFavoriteIcon()
    }
}
