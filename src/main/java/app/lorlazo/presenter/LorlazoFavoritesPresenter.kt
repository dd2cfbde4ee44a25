/*
 * Presenter for the list of saved favorite routes. It keeps them in memory in `routes`, shows them
 * in the view, and saves the whole list again after each removal or drag move.
 * `loadRoutesAndStops` sets today's date and installs the expand/collapse actions. It then
 * subscribes to stops, and each stops emission refills `stops` and calls `loadFavorites`, which
 * rebuilds `routes` from the stored favorites using the current `stops`. `onStart` also calls
 * `loadFavorites`, so routes can be built before any stops have arrived. Which empty or hint view
 * appears depends on the list size and on the expansion state held by `expandableHelper`.
 */
package app.lorlazo.presenter

import app.analytics.Analytics
import app.lorlazo.dates.DateParser
import itemlist.ItemListView
import itemlist.LineListCallbacks
import itemlist.ReorderHelper
import logging.Logger
import app.transit.data.Authenticator
import app.transit.data.BusStaticDataProvider
import app.transit.data.FavoriteRepository
import app.transit.data.NetworkStatusProvider
import app.transit.data.TimeProvider
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoRoute
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledFavorite
import com.alrofen.transit.lorlazo.mvp.domain.entities.toLorlazoRoute
import com.alrofen.transit.lorlazo.mvp.domain.entities.toFavorite
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.shared.mvp.presenter.OpenCloseHandler
import com.alrofen.transit.shared.mvp.presenter.OpenCloseListener
import org.joda.time.DateTime
import transit.realtime.ScheduleSearchListener
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.Collections
import java.util.concurrent.TimeUnit

class LorlazoFavoritesPresenter(val view: LorlazoFavoritesPresenter.LorlazoFavoritesView,
                                  private val authenticator: Authenticator,
                                  private val lorlazoStaticDataProvider: BusStaticDataProvider,
                                  private val lorlazoScheduledFavoritesProvider: FavoriteRepository<LorlazoScheduledFavorite>,
                                  private val transformerProvider: NetworkStatusProvider,
                                  private val timeProvider: TimeProvider)
    : BasePresenter(view), LineListCallbacks, OpenCloseListener {

    /**
     * Drag start, end and move callbacks are passed on to this helper; only `onItemMoved` changes
     * `routes` and saves them.
     */
    private val reorderHelper = ReorderHelper(view)
    /**
     * Holds the open/closed state that `isExpanded` reads and runs the actions installed through
     * `setExpandListeners`.
     */
    private val expandableHelper = OpenCloseHandler()
    /**
     * Keeps only the latest favorites subscription so that `loadFavorites` can cancel it before
     * subscribing again.
     */
    private var favoritesDisposable: Disposable? = null


    interface LorlazoFavoritesView : BasePresenter.BaseView, ItemListView<LorlazoRoute> {

        fun showDatePicker(selectedDate: String, startDate: DateTime, endDate: DateTime)

        fun showSelectedDate(selectedDate: String)

        fun showExpandedState()

        fun showCollapsedState()

        fun showStops(stops: List<StopInfo>)

        fun hideRouteList()

        fun showTwoRoutesHint()

        fun removeItem(position: Int)

        fun hideEmptyView()

        fun showEmptyView()

        fun getNavigator(): ScheduleSearchListener

    }

    /**
     * The order of this list is the order written back to the repository on removal or move.
     */
    val routes: MutableList<LorlazoRoute> = mutableListOf()

    /**
     * Cache of the last stops emission; `loadFavorites` converts favorites with whatever this
     * holds at that moment, possibly nothing yet.
     */
    val stops: MutableList<StopInfo> = mutableListOf()

    /**
     * Stays empty until `loadRoutesAndStops` or `onDateSelected` sets it, and is the date
     * `openRoute` sends to the navigator.
     */
    var selectedDate: String = ""
        private set

    val isExpanded get() = expandableHelper.isOpen()

    fun onChangeDate() {
        Analytics.log("cerca_change_date")
        // The picker is bounded by the start and end returned for the current time.
        val (start, end) = DateParser.getDateRange(timeProvider)
        view.showDatePicker(selectedDate, start, end)
    }

    fun onDateSelected(newDate: Long) {
        selectedDate = DateParser.formatDate(newDate)
        view.showSelectedDate(selectedDate)
    }

    /**
     * The route is removed and shown as removed before the save starts; if the save fails it is
     * only logged and the in-memory list is not restored.
     */
    fun onRemoveRoute(position: Int) {
        routes.removeAt(position)
        refreshViews()
        val favorites = routes.map { it.toFavorite() }.toMutableList()
        lorlazoScheduledFavoritesProvider.saveFavorites(favorites, authenticator.getUid())
            .subscribe({}, { Logger.d("failed to save favorites") })
    }

    /**
     * Navigation runs 200 ms later through the supplied transformer; the subscription sits in
     * `viewDisposables`, so disposing that container first cancels the navigation.
     */
    fun openRoute(originId: String, destinationId: String) {
        viewDisposables.add(Single.just(1)
                .delay(200, TimeUnit.MILLISECONDS)
                .compose(transformerProvider.provideTransformer())
                .subscribe { _ ->
                    view.getNavigator().onSearchRequested(originId, destinationId, selectedDate)
                }
        )
    }

    override fun onItemRemoved(position: Int) {
        view.removeItem(position)
    }

    override fun onStart() {
        loadFavorites()
    }

    fun loadRoutesAndStops() {
        selectedDate = DateParser.getCurrentDate(timeProvider)
        view.showSelectedDate(selectedDate)
        // Opening refreshes the state before showing the expanded look, while closing shows the
        // collapsed look first, so `updateViewState` reads the new `isExpanded` in both cases.
        setExpandListeners({
            updateViewState()
            view.showExpandedState()
        }, {
            view.showCollapsedState()
            updateViewState()
        })

        // Each new stops emission triggers `loadFavorites` again, so routes are rebuilt against
        // fresh stop data.
        viewDisposables.add(lorlazoStaticDataProvider.observeStops()
                .subscribe({ it ->
                    stops.clear()
                    stops.addAll(it)
                    view.showStops(it)

                    loadFavorites()
                }, { _ -> })
        )

    }

    fun loadFavorites() {
        // Both `onStart` and every stops emission come here; disposing first keeps a single live
        // favorites subscription.
        favoritesDisposable?.dispose()
        lifecycleDisposables.add(lorlazoScheduledFavoritesProvider.observeFavorites(authenticator.getUid())
                .map { favorites ->
                    favorites.map {
                        it.toLorlazoRoute(stops)
                    }
                }
                .subscribe {
                    // Lists are compared by element equality, so an identical emission leaves
                    // `routes` untouched, though the views still refresh below.
                    if (routes != it) {
                        routes.clear()
                        routes.addAll(it)
                    } else {
                        Logger.d("not necessary to update favorites")
                    }
                    refreshViews()
                }.also { favoritesDisposable = it })

    }

    override fun onItemClick(position: Int) {
        val route = routes[position]
        openRoute(route.origin.id, route.destination.id)
    }

    override fun onStartDrag(adapterPosition: Int) {
        reorderHelper.onStartDrag(adapterPosition)

    }

    override fun onEndDrag(adapterPosition: Int) {
        reorderHelper.onEndDrag(adapterPosition)

    }

    override fun onItemMoved(oldPosition: Int, newPosition: Int) {
        // This swaps the two positions instead of moving one item: for [A, B, C] a move from 0 to
        // 2 gives [C, B, A], while a move between neighbours acts like a plain move.
        Collections.swap(routes, oldPosition, newPosition)
        refreshViews()
        val favorites = routes.map { it.toFavorite() }.toMutableList()
        lorlazoScheduledFavoritesProvider.saveFavorites(favorites, authenticator.getUid()).subscribe({}, { Logger.d("failed to save favorites") })
    }

    override fun onItemMove(oldPosition: Int, newPosition: Int) {
        reorderHelper.onItemMove(oldPosition, newPosition)
    }

    override fun onOpen() {
        expandableHelper.onOpen()
    }

    override fun onClose() {
        expandableHelper.onClose()
    }

    fun setExpandListeners(onOpenAction: () -> Unit, onCloseAction: () -> Unit) {
        expandableHelper.setActions(onOpenAction, onCloseAction)
    }

    private fun refreshViews() {
        view.setItems(routes)
        updateViewState()
    }

    /**
     * Both views are hidden first, then shown again only while collapsed: 0 routes shows the empty
     * view and exactly 2 shows the hint, while 1 or 3 routes, or any count when expanded, shows
     * neither.
     */
    fun updateViewState() {
        view.hideRouteList()
        view.hideEmptyView()
        if (!isExpanded) {
            if (routes.size == 0) {
                view.showEmptyView()
            } else if (routes.size == 2) {
                view.showTwoRoutesHint()
            }
        }
    }

}
