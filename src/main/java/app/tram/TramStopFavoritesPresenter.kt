/*
 * Manages a user's favorite tram stops as a reorderable list. loadStops fills allStops from the
 * tram provider and then calls loadFavorites, which subscribes to the stored favorites for the
 * current uid and resolves each one against allStops, so favorites must load after the stops.
 * Removals and reorders edit favoriteStops in place and then save the whole list back. The
 * empty-list and tutorial hints depend on favoriteStops.size and on the open state tracked by
 * favoriteListener.
 */
package app.tram

import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.shared.mvp.presenter.OpenCloseHandler
import com.alrofen.transit.shared.mvp.presenter.OpenCloseListener
import com.alrofen.transit.tram.mvp.domain.entities.TramStopFavorite
import com.alrofen.transit.tram.mvp.domain.entities.TramStopInfo
import com.alrofen.transit.tram.mvp.domain.entities.toFavorite
import com.alrofen.transit.tram.mvp.domain.entities.toTramStopInfo
import itemlist.ItemListView
import itemlist.LineListCallbacks
import itemlist.ReorderHelper
import java.util.Collections
import java.util.concurrent.TimeUnit
import logging.Logger
import app.transit.data.Authenticator
import app.transit.data.FavoriteRepository
import scheduling.TransformerProvider
import contract.TramNavigator
import contract.TramProvider
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class TramStopFavoritesPresenter(
    val view: TramStopsView,
    private val tramProvider: TramProvider,
    private val authenticator: Authenticator,
    private val tramStopFavoritesProvider: FavoriteRepository<TramStopFavorite>,
    private val transformerProvider: TransformerProvider
) : BasePresenter(view), OpenCloseListener, LineListCallbacks {

    private val favoriteListener = OpenCloseHandler()
    private val reorderHelper = ReorderHelper<TramStopInfo>(view)
    /**
     * Holds the single active favorites subscription, so repeated loadFavorites calls from
     * loadStops and onStart replace the listener rather than stack new ones.
     */
    private var favoritesDisposable: Disposable? = null

    val favoriteStops = mutableListOf<TramStopInfo>()
    val allStops = mutableListOf<TramStopInfo>()

    val isListening: Boolean
        get() = favoriteListener.isOpen()

    fun setListeningCallbacks(onOpenAction: () -> Unit, onCloseAction: () -> Unit) {
        favoriteListener.setActions(onOpenAction, onCloseAction)
    }

    private fun refreshStopList() {
        view.setItems(favoriteStops)
        configureTutorialsVisibility()
    }

    override fun onItemClick(position: Int) {
        navigateToStop(favoriteStops[position].id)
    }

    fun removeStopAt(index: Int) {
        // The removal happens locally first; if the save fails, the failure is only logged and the
        // on-screen list keeps the removal.
        favoriteStops.removeAt(index)
        view.setItems(favoriteStops)
        configureTutorialsVisibility()
        tramStopFavoritesProvider
            .saveFavorites(
                favoriteStops.map { it.toFavorite() }.toMutableList(),
                authenticator.getUid()
            )
            .subscribe({}, { Logger.log("failed to save favorites") })
    }

    fun navigateToStop(stopCode: String) {
        // Waits 200 ms on a one-item Single, applies the provided transformer, then opens line
        // times for the given stop code.
        viewDisposables.add(Single.just(1)
            .delay(200, TimeUnit.MILLISECONDS)
            .compose(transformerProvider.provideTransformer())
            .subscribe { _ ->
                view.navigator.openLineTimes(stopCode)
            })
    }

    fun loadStops() {
        setListeningCallbacks(::configureTutorialsVisibility, ::configureTutorialsVisibility)
        viewDisposables.add(tramProvider.loadStops()
            .subscribe { stops ->
                allStops.clear()
                allStops.addAll(stops)
                // distinctBy keeps the first stop for each description, so stops sharing a
                // description show once here while allStops keeps them all.
                view.showStops(stops.distinctBy { it.description })
                stops.forEach {
                    Logger.log(it.toString())
                }
                // Called only after allStops is filled, because toTramStopInfo resolves favorites
                // against it.
                loadFavorites()
            })
    }

    fun loadFavorites() {
        favoritesDisposable?.dispose()
        favoritesDisposable = tramStopFavoritesProvider.observeFavorites(authenticator.getUid())
            .map {
                it.map { f ->
                    f.toTramStopInfo(allStops)
                }
            }
            .doOnDispose { Logger.log("List favorites listening disposed") }
            .subscribe { stops ->
                if (favoriteStops != stops) {
                    // The list is replaced only when the resolved list differs by equality;
                    // refreshStopList runs either way, so the hints are always re-evaluated.
                    favoriteStops.clear()
                    favoriteStops.addAll(stops)
                } else {
                    Logger.log("not necessary to update favorites")
                }
                refreshStopList()
            }.also { lifecycleDisposables.add(it) }
    }

    fun configureTutorialsVisibility() {
        with(view) {
            hideTutorial()
            hideEmptyMessage()
            if (!isListening) {
                // Hints show only while not listening: 0 favorites shows the empty message,
                // exactly 2 shows the tutorial, and 1 or 3 leaves both hidden.
                when (favoriteStops.size) {
                    0 -> showEmptyMessage()
                    2 -> showTutorial()
                }
            }
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) =
        reorderHelper.onItemMove(fromPosition, toPosition)

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // Collections.swap exchanges the two positions, so moving from 0 to 2 in [A, B, C] gives
        // [C, B, A]; the saved favorites carry only each stop id.
        Collections.swap(favoriteStops, fromPosition, toPosition)
        refreshStopList()
        tramStopFavoritesProvider
            .saveFavorites(
                favoriteStops.map {
                    TramStopFavorite(
                        it.id
                    )
                }.toMutableList(),
                authenticator.getUid()
            )
            .subscribe({}, { Logger.log("failed to save favorites") })
    }

    override fun onItemRemoved(position: Int) {
        // Only notifies the view; favoriteStops is changed by removeStopAt.
        view.notifyItemRemoved(position)
    }

    override fun onStartDrag(position: Int) = reorderHelper.onStartDrag(position)

    override fun onEndDrag(position: Int) = reorderHelper.onEndDrag(position)

    override fun onOpen() = favoriteListener.onOpen()

    /**
     * Each start resubscribes, disposing the earlier favorites subscription first.
     */
    override fun onStart() = loadFavorites()

    override fun onClose() = favoriteListener.onClose()

    interface TramStopsView : BaseView, ItemListView<TramStopInfo> {
        val navigator: TramNavigator
        fun showStops(stops: List<TramStopInfo>)
        fun notifyItemRemoved(position: Int)
        fun hideTutorial()
        fun showTutorial()
        fun hideEmptyMessage()
        fun showEmptyMessage()
    }
}
