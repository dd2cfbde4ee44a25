/*
 * Shows a user's favorite bus lines as a list that can be reordered and trimmed, keeping the full
 * line catalog in allLines and the displayed, ordered favorites in favoriteLines. loadAllLines
 * fetches the catalog in a coroutine and then calls loadFavorites, which turns the stored favorite
 * ids into catalog entries. onStart also calls loadFavorites, and while allLines is empty every
 * stored favorite is dropped. Removals and drag moves change favoriteLines first, redraw, and then
 * save the whole list as BusLineFavorite ids under the current uid. Empty-state and tutorial
 * visibility are worked out again after each change and whenever the tutorial handler opens or
 * closes.
 */
package app.bus.presenter

import com.alrofen.transit.bus.mvp.domain.entities.BusLineFavorite
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.shared.mvp.presenter.OpenCloseHandler
import com.alrofen.transit.shared.mvp.presenter.OpenCloseListener
import itemlist.ItemListView
import itemlist.LineListCallbacks
import itemlist.ReorderHelper
import navigation.Navigator
import logging.Logger
import app.transit.data.Authenticator
import app.transit.data.BusStaticDataProvider
import app.transit.data.FavoriteRepository
import app.transit.data.NetworkStatusProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Collections

/**
 * Controls favorites lines list.
 */
class BusLineFavoritesPresenter(
    val view: View,
    val busStaticDataProvider: BusStaticDataProvider,
    private val busLineFavoritesProvider: FavoriteRepository<BusLineFavorite>,
    private val transformerProvider: NetworkStatusProvider,
    private val authenticator: Authenticator
) : BasePresenter(view), LineListCallbacks,
    OpenCloseListener {

    interface View : BasePresenter.BaseView,
        ItemListView<LineInfo> {
        val navigator: Navigator

        fun showLines(lines: List<LineInfo>)
        fun hideEmptyState()
        fun showEmptyState()
        fun showTutorial()
        fun hideTutorial()
        fun removeLineAt(position: Int)
    }

    private val dragHelper = ReorderHelper<LineInfo>(view)
    private val tutorialsPresenter = OpenCloseHandler()
    /**
     * Positions coming from the view index straight into this list, so it must stay in the order
     * last passed to setItems.
     */
    val favoriteLines: MutableList<LineInfo> = ArrayList()
    /**
     * Catalog used to resolve favorite ids; only loadAllLines fills it.
     */
    val allLines: MutableList<LineInfo> = ArrayList()

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Business Logic

    private fun refreshView() {
        view.setItems(favoriteLines)
        configureTutorialsVisibility()
    }

    fun navigateToLine(lineInfo: LineInfo) {
        launch {
            // Waits 200 ms before opening the map, so onItemClick returns at once and the
            // navigation happens later in the coroutine.
            delay(200L)
            view.navigator.openLineMap(lineInfo.id)
        }
    }

    fun removeLine(position: Int) {
        // removeAt throws if position is outside 0 until size.
        favoriteLines.removeAt(position)
        view.setItems(favoriteLines)
        configureTutorialsVisibility()
        // Stores the favorites list
        val favs = favoriteLines.map {
            BusLineFavorite(it.id)
        }.toList()

        // The whole remaining list is saved, not just the removed id: removing position 1 from [A,
        // B, C] stores [A, C]. A failed save is only logged, and the local list stays changed.
        busLineFavoritesProvider.saveFavorites(
            favs,
            authenticator.getUid()
        ).subscribe({}, { Logger.log("failed to save favorites") })
    }

    fun loadAllLines() {
        // Both opening and closing the tutorial handler run configureTutorialsVisibility again.
        setTutorialCallbacks(this::configureTutorialsVisibility, this::configureTutorialsVisibility)

        // Loads line data
        launch {
            val lines = busStaticDataProvider.loadLines()
            // Clearing before addAll replaces the catalog, so repeated loads don't duplicate
            // lines.
            allLines.clear()
            allLines.addAll(lines)
            view.showLines(lines)

            // Then loads favorites
            loadFavorites()
        }
    }

    /**
     * Each call adds another subscription to lifecycleDisposables.
     */
    fun loadFavorites() {
        // Loads the favorites list
        lifecycleDisposables.add(
            busLineFavoritesProvider.observeFavoritesSingle(
                authenticator.getUid()
            ).map {
                // Stored favorites whose id has no line in allLines are skipped.
                it.mapNotNull { fv ->
                    allLines.firstOrNull{ l ->
                        l.id == fv.id
                    }
                }
            }
                .subscribe{

                    // List equality compares elements in order, so the same lines in a new order
                    // count as a change; refreshView runs either way.
                    if(favoriteLines != it) {
                        // Not the same, keep the new data
                        favoriteLines.clear()
                        favoriteLines.addAll(it)
                    } else {
                        Logger.log("not necessary to update favorites")
                    }

                    refreshView()
                }
        )
    }

    override fun onItemClick(position: Int) {
        navigateToLine(favoriteLines[position])
    }

    override fun onItemMove(oldPosition: Int, newPosition: Int) {
        dragHelper.onItemMove(oldPosition, newPosition)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // swap exchanges only the two slots: moving 0 to 2 on [A, B, C] gives [C, B, A], not [B,
        // C, A], and that is the order saved.
        Collections.swap(favoriteLines, fromPosition, toPosition)
        view.setItems(favoriteLines)
        // Stores order
        val favs = favoriteLines.map {
            BusLineFavorite(it.id)
        }.toList()

        busLineFavoritesProvider.saveFavorites(
            favs,
            authenticator.getUid()
        ).subscribe({}, { Logger.log("failed to save favorites") })
    }

    override fun onItemRemoved(position: Int) {
        // Only the row is removed here; favoriteLines and the stored favorites change only through
        // removeLine.
        view.removeLineAt(position)
    }

    override fun onStart() {
        loadFavorites()
    }

    override fun onOpen() {
        tutorialsPresenter.onOpen()
    }

    override fun onClose() {
        tutorialsPresenter.onClose()
    }

    override fun onStartDrag(adapterPosition: Int) {
        dragHelper.onStartDrag(adapterPosition)
    }

    override fun onEndDrag(adapterPosition: Int) {
        dragHelper.onEndDrag(adapterPosition)
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Gestures and Animations Tutorial

    fun setTutorialCallbacks(onOpen: () -> Unit, onClose: () -> Unit) {
        tutorialsPresenter.setActions(onOpen, onClose)
    }

    // Shows the empty state or the tutorial depending on the number of favorites
    fun configureTutorialsVisibility() {
        view.hideEmptyState()
        // Both are hidden first, so at most one of them shows afterwards.
        view.hideTutorial()

        // While the tutorial handler is open, neither the empty state nor the tutorial is shown.
        if (!isTutorialsOpen()) {
            if (favoriteLines.size == 0) {
                view.showEmptyState()
            } else if (favoriteLines.size == 2) {
                // The tutorial appears only for exactly two favorites; with one, three or more,
                // nothing is shown.
                view.showTutorial()
            }
        }
    }

    fun isTutorialsOpen(): Boolean =
        tutorialsPresenter.isOpen()
}
