/*
 * Manages the user's list of favorite bus stops. loadStops keeps every known stop in favorites
 * and, on each emission, calls loadFavorites. That call turns the stored favorite ids into
 * StopInfo objects in saved order and puts them in stops, the list the view shows. Removing or
 * reordering edits stops and saves its ids back, and save failures are only logged. Tutorials are
 * re-evaluated whenever the list changes or the tutorials helper opens or closes.
 */
package app.bus.presenter

import com.alrofen.transit.bus.mvp.domain.entities.BusStopFavorite
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.shared.mvp.presenter.OpenCloseHandler
import com.alrofen.transit.shared.mvp.presenter.OpenCloseListener
import itemlist.ItemListView
import itemlist.LineListCallbacks
import itemlist.ReorderHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.Navigator
import logging.Logger
import app.transit.data.Authenticator
import app.transit.data.BusStaticDataProvider
import app.transit.data.FavoriteRepository

class BusStopsPresenter(val view: BusStopsView,
                        private val busStaticDataProvider: BusStaticDataProvider,
                        private val busStopFavoritesProvider: FavoriteRepository<BusStopFavorite>,
                        private val authenticator: Authenticator
) : BasePresenter(view), OpenCloseListener, LineListCallbacks {

    interface BusStopsView : BasePresenter.BaseView, ItemListView<StopInfo> {
        fun showStops(stops: List<StopInfo>)
        fun clearTutorials()
        fun showReorderTutorial()
        fun notifyStopRemoved(position: Int)
        fun hideTutorials()
        fun showAddStopTutorial()
        val navigator : Navigator
    }

    /**
     * Favorite stops in display order; the positions passed to the list callbacks index into this
     * list.
     */
    val stops = mutableListOf<StopInfo>()
    private val tutorialsHelper = OpenCloseHandler()
    private val dragHelper = ReorderHelper<StopInfo>(view)
    /**
     * Holds every stop from observeStops and serves as the lookup table for favorite ids, not as
     * the favorites themselves.
     */
    val favorites = mutableListOf<StopInfo>()

    fun getTutorialsEnabled() : Boolean {
        return tutorialsHelper.isOpen()
    }

    /**
     * position must be a valid index into stops or removeAt throws; the whole remaining list is
     * saved, not just the removal.
     */
    fun removeStop(position: Int) {
        stops.removeAt(position)
        view.setItems(stops)
        configureTutorialsVisibility()
        val ids = stops.map{ s -> BusStopFavorite(s.id) }
        busStopFavoritesProvider.saveFavorites(ids, authenticator.getUid()).subscribe({}, { Logger.log("failed to save favorites") })
    }

    fun openStopByCode(code: String) {
        launch{
            // Short pause before navigating to the stop
            delay(200)
            view.navigator.openStopTimes(code)
        }
    }

    /**
     * Each emission of all stops starts another loadFavorites subscription, so favorite ids are
     * resolved again against the fresh stop list.
     */
    fun loadStops() {
        setTutorialCallbacks(::configureTutorialsVisibility, ::configureTutorialsVisibility)
        viewDisposables.add(busStaticDataProvider.observeStops().subscribe{ stops ->
            favorites.clear()
            favorites.addAll(stops)
            view.showStops(stops)
            loadFavorites()
        })
    }

    fun loadFavorites() {
        // mapNotNull drops stored ids with no matching stop: saved [B, Z, A] with known stops A
        // and B gives [B, A].
        lifecycleDisposables.add(busStopFavoritesProvider.observeFavorites(authenticator.getUid()).map{ favoriteStopCodes->
            favoriteStopCodes.mapNotNull{stop -> favorites.firstOrNull { it.id == stop.id }}
        }.subscribe{ stops ->
            if (this.stops != stops) {
                this.stops.clear()
                this.stops.addAll(stops)
            }else {
                Logger.debug("not necessary to update favorites")
            }
            // Runs whether or not stops changed, so the view and tutorials are refreshed on every
            // emission.
            refreshStopsView()
        })

    }

    fun setTutorialCallbacks(onOpen: () -> Unit, onClose: () -> Unit) {
        tutorialsHelper.setActions(onOpen, onClose)
    }

    private fun refreshStopsView() {
        view.setItems(stops)
        configureTutorialsVisibility()
    }

    override fun onItemClick(position: Int) {
        openStopByCode(stops[position].id)
    }

    override fun onItemMove(oldPos: Int, newPos: Int) {
        dragHelper.onItemMove(oldPos, newPos)
    }

    override fun onItemMoved(oldPos: Int, newPos: Int) {
        // Swaps rather than shifts: moving 0 to 2 in [A, B, C] gives [C, B, A], while adjacent
        // positions give the same result either way. The new order is then saved.
        java.util.Collections.swap(stops, oldPos, newPos)
        view.setItems(stops)

        val ids = stops.map{ s -> BusStopFavorite(s.id) }
        busStopFavoritesProvider.saveFavorites(ids, authenticator.getUid()).subscribe({}, { Logger.log("failed to save favorites") })
    }

    /**
     * Only notifies the view; the entry leaves stops when removeStop is called.
     */
    override fun onItemRemoved(position: Int) {
        view.notifyStopRemoved(position)
    }

    override fun onOpen() {
        tutorialsHelper.onOpen()
    }

    /**
     * Subscribes again on each start, alongside any subscriptions from loadStops.
     */
    override fun onStart() {
        loadFavorites()
    }

    override fun onClose() {
        tutorialsHelper.onClose()
    }

    override fun onStartDrag(adapterPosition: Int) {
        dragHelper.onStartDrag(adapterPosition)
    }

    override fun onEndDrag(adapterPosition: Int) {
        dragHelper.onEndDrag(adapterPosition)
    }

    /**
     * Clearing and hiding first means no tutorial stays visible with 1 or 3 or more stops, or
     * while tutorialsHelper reports open.
     */
    fun configureTutorialsVisibility() {
        view.clearTutorials()

        view.hideTutorials()
        // The add tutorial shows with no stops, the reorder tutorial with exactly two
        if (!getTutorialsEnabled()) {
            if (stops.size == 0) {
                view.showAddStopTutorial()
            } else if (stops.size == 2) {
                view.showReorderTutorial()
            }
        }
    }
}
