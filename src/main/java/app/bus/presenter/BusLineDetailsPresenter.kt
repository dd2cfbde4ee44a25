/*
 * Drives a bus line details screen: loadLine fetches the line's map data and the user's favorite
 * lines, then draws one direction's path, markers, stop list and destination and sets the favorite
 * icon. toggleDirection switches between the A and B data held in lineMapInfo, and the list
 * callbacks index into whichever direction is current. Favorites are added by rewriting the stored
 * list and removed through the repository, with the favorite flag kept in step with the icon. Any
 * member that reads lineMapInfo needs loadLine's coroutine to have assigned it first, or the
 * lateinit access throws.
 */
package app.bus.presenter

import com.alrofen.transit.bus.mvp.domain.entities.BusLineFavorite
import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.LineMapInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.shared.mvp.presenter.LineSelectionView
import itemlist.ItemListView
import itemlist.LineListCallbacks
import itemlist.ReorderHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import navigation.Navigator
import app.map.ui.FavoriteControl
import app.transit.data.Authenticator
import app.transit.data.BusStaticDataProvider
import app.transit.data.FavoriteRepository

class BusLineDetailsPresenter(val view: BusLineDetailsView,
                              val busStaticDataProvider: BusStaticDataProvider,
                              val busLineFavoritesProvider: FavoriteRepository<BusLineFavorite>,
                              val authenticator: Authenticator) : BasePresenter(view), LineListCallbacks, LineSelectionView {

    interface BusLineDetailsView : BasePresenter.BaseView, ItemListView<StopInfo>, FavoriteControl {
        fun showStopDetails(item: StopInfo, directionA: Boolean)
        fun showLineInfo(lineInfo: LineInfo)
        fun showMarkersB()
        fun showStopsB(stopsB: List<StopInfo>)
        fun showStopsA(stopsA: List<StopInfo>)
        fun drawPathA(geojson: String, bounds: Bounds)
        fun showMarkersA()
        fun drawPathB(geojson: String, bounds: Bounds)
        fun clearMapA()
        fun clearMapB()
        fun showDestination(text: String)
        fun getNavigator() : Navigator
        fun showRemovedMessage()
    }

    /**
     * Every drag-related list callback below is forwarded here unchanged.
     */
    private val dragHelper = ReorderHelper<StopInfo>(view)

    /**
     * True while direction A is shown; only toggleDirection changes it, and it also decides
     * isEnabled.
     */
    var directionA: Boolean = true
        private set

    /**
     * Assigned only in loadLine; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lineMapInfo: LineMapInfo

    var favorite = false

    fun toggleDirection() {
        directionA = !directionA
        updateDirection(directionA)
    }

    /**
     * Direction A shows originB as its destination and direction B shows originA. Each branch
     * clears and redraws only its own direction's map layer, then sends the view an empty list
     * before that direction's stops.
     */
    private fun updateDirection(directionA: Boolean) {
        if (directionA) {
            view.clearMapA()
            view.showMarkersA()
            view.drawPathA(lineMapInfo.linePathGeojsonA, lineMapInfo.pathBoundsA)
            view.showStopsA(lineMapInfo.stopsA)
            view.showDestination(lineMapInfo.lineInfo.originB)

            view.setItems(emptyList())
            view.setItems(lineMapInfo.stopsA)
        } else {
            view.clearMapB()
            view.showMarkersB()
            view.drawPathB(lineMapInfo.linePathGeojsonB, lineMapInfo.pathBoundsB)
            view.showStopsB(lineMapInfo.stopsB)
            view.showDestination(lineMapInfo.lineInfo.originA)

            view.setItems(emptyList())
            view.setItems(lineMapInfo.stopsB)
        }
    }

    /**
     * Removal only asks the view to confirm, so nothing changes until removeFavorite is called;
     * adding sets the flag and icon at once, before addFavorite's coroutine has saved anything.
     */
    fun toggleFavorite() {
        if (favorite) {
            view.confirmRemoval()
        } else {
            addFavorite()
            favorite = true
            updateFavoriteIcon(true)
        }
    }

    /**
     * Reads the stored list once and saves it back with this line inserted at index 0, so [X, Y]
     * becomes [L, X, Y]. If the id is already present, nothing is saved and no message is shown.
     */
    private fun addFavorite() {
        launch {
            val favorites = busLineFavoritesProvider.observeFavoritesSingle(authenticator.getUid()).await()
            val foundFavorite = favorites.firstOrNull { l -> l.id == lineMapInfo.lineInfo.id }
            if (foundFavorite == null) {
                val newFavorites = favorites.toMutableList()
                newFavorites.add(0, BusLineFavorite(lineMapInfo.lineInfo.id))
                busLineFavoritesProvider.saveFavorites(newFavorites.toList(), authenticator.getUid()).await()
                view.showFavoriteAddedMessage()
            }
        }
    }


    private fun updateFavoriteIcon(favorite: Boolean) {
        if (!favorite) {
            view.showNotFavoriteIcon()
        } else {
            view.showFavoriteIcon()
        }
    }

    /**
     * On failure the error is logged, and the early return leaves favorite and the icon still
     * showing the line as a favorite.
     */
    fun removeFavorite() {
        launch {
            try {
                busLineFavoritesProvider.removeFavorite(lineMapInfo.lineInfo.id, authenticator.getUid()).await()
            } catch (e: Exception) {
                RemoveFavoriteErrorHandler.logError(e)
                return@launch
            }
            favorite = false
            updateFavoriteIcon(favorite)
            view.showRemovedMessage()
        }
    }

    fun openStopDetails(item: StopInfo) {
        view.getNavigator().openStopTimes(item.id)
    }

    /**
     * The view is drawn before the favorite check. This method can only set favorite to true, so
     * an earlier true value survives even if the line is no longer stored.
     */
    fun loadLine(itemId: String) {
        launch {
            lineMapInfo = busStaticDataProvider.loadLineMap(itemId)
            val favorites = busLineFavoritesProvider.observeFavoritesSingle(authenticator.getUid()).await()
            updateDirection(directionA)
            view.showLineInfo(lineMapInfo.lineInfo)
            val foundFavorite = favorites.firstOrNull { l -> l.id == lineMapInfo.lineInfo.id }
            if (foundFavorite != null) {
                favorite = true
            }
            updateFavoriteIcon(favorite)
        }
    }

    /**
     * position indexes the current direction's stop list, the same list updateDirection last
     * passed to the view.
     */
    override fun onItemClick(position: Int) {
        val stopItem = if (directionA) lineMapInfo.stopsA[position] else lineMapInfo.stopsB[position]
        view.showStopDetails(stopItem, directionA)
    }

    override fun onItemMove(oldPos: Int, newPos: Int) {
        dragHelper.onItemMove(oldPos, newPos)
    }

    /**
     * Enabled only while direction A is displayed.
     */
    override val isEnabled: Boolean get() {
        return directionA
    }

    override fun onItemMoved(oldPos: Int, newPos: Int) {
        dragHelper.onItemMoved(oldPos, newPos)
    }

    override fun onItemRemoved(position: Int) {
        dragHelper.onItemRemoved(position)
    }

    /**
     * Yields the current direction's stop count, one past its last index: with B shown and 12
     * stops in B, this is 12.
     */
    override val selectedIndex: Int get() {
            return if (directionA) lineMapInfo.stopsA.size else lineMapInfo.stopsB.size
    }

    override fun onStartDrag(adapterPosition: Int) {
        dragHelper.onStartDrag(adapterPosition)
    }

    override fun onEndDrag(adapterPosition: Int) {
        dragHelper.onEndDrag(adapterPosition)
    }

    /**
     * Valid only after loadLine has set lineMapInfo.
     */
    override val lineInfo: LineInfo get() {
        return lineMapInfo.lineInfo
    }
}
