/*
 * Shows one transit line on a map in two directions. loadLineMap subscribes to the repository's
 * map data for "L1", stores each emission in lineMapInfo and redraws the current direction.
 * toggleDirection flips the flag and redraws. List clicks index into the current direction's stop
 * list, and drag callbacks pass straight to a ReorderHelper. lineMapInfo is lateinit, so
 * rendering, clicks, lineInfo and selectedIndex need the first emission to have arrived, or they
 * throw UninitializedPropertyAccessException.
 */
package app.tram

import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.LineMapInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.shared.mvp.presenter.LineSelectionView
import itemlist.ItemListView
import itemlist.LineListCallbacks
import itemlist.ReorderHelper
import app.transit.data.TransitDataRepository as TramStaticDataProvider
import contract.TramNavigator

class LineMapPresenter(val view: LineMapView, private val tramStaticDataProvider: TramStaticDataProvider)
    : BasePresenter(view), LineListCallbacks, LineSelectionView {

    lateinit var lineMapInfo: LineMapInfo
    private val stopAdapter = ReorderHelper<StopInfo>(view)
    /**
     * Starts true so the first load draws direction A, and only toggleDirection changes it.
     */
    var isDirectionA = true
        private set

    /**
     * Both branches make the same calls for one direction: tab, map reset, path with its bounds,
     * stop markers, destination and stop list. The destination is the opposite direction's origin,
     * so direction A shows originB.
     */
    private fun showDirection(directionA: Boolean) {
        if (directionA) {
            view.selectDirectionATab()
            view.resetMapForDirectionA()
            view.showDirectionAPath(lineMapInfo.linePathGeojsonA, lineMapInfo.pathBoundsA)
            view.showDirectionAStops(lineMapInfo.stopsA)
            view.showDestination(lineMapInfo.lineInfo.originB)
            view.setItems(emptyList())
            view.setItems(lineMapInfo.stopsA)
        } else {
            view.selectDirectionBTab()
            view.resetMapForDirectionB()
            view.showDirectionBPath(lineMapInfo.linePathGeojsonB, lineMapInfo.pathBoundsB)
            view.showDirectionBStops(lineMapInfo.stopsB)
            view.showDestination(lineMapInfo.lineInfo.originA)
            view.setItems(emptyList())
            view.setItems(lineMapInfo.stopsB)
        }
    }

    override fun onItemClick(position: Int) {
        // position indexes the list last passed to setItems, which is the current direction's
        // stops, so a position outside that list throws IndexOutOfBoundsException.
        val stop = if (isDirectionA) lineMapInfo.stopsA[position] else lineMapInfo.stopsB[position]
        view.showStopDetails(stop, isDirectionA)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) = stopAdapter.onItemMove(fromPosition, toPosition)

    override fun onItemMoved(fromPosition: Int, toPosition: Int) = stopAdapter.onItemMoved(fromPosition, toPosition)

    override fun onItemRemoved(position: Int) = stopAdapter.onItemRemoved(position)

    override val isEnabled get() = isDirectionA

    override val lineInfo: LineInfo get() = lineMapInfo.lineInfo

    /**
     * Returns the number of stops in the current direction, for example 14 when direction B is
     * shown and has 14 stops.
     */
    override val selectedIndex get() = if (isDirectionA) lineMapInfo.stopsA.size else lineMapInfo.stopsB.size

    override fun onStartDrag(position: Int) = stopAdapter.onStartDrag(position)

    override fun onEndDrag(position: Int) = stopAdapter.onEndDrag(position)

    fun toggleDirection() {
        isDirectionA = !isDirectionA
        showDirection(isDirectionA)
    }

    fun onNavigateToStop(stopInfo: StopInfo) {
        view.navigator.openLineTimes(stopInfo.id)
    }

    fun loadLineMap() {
        viewDisposables.add(tramStaticDataProvider.observeLineMap("L1")
                .subscribe { lineMapInfo ->
                    this.lineMapInfo = lineMapInfo
                    // Redraws with the existing flag, so a later emission keeps whichever
                    // direction the user last chose.
                    showDirection(isDirectionA)
                    view.showLineInfo(this.lineMapInfo.lineInfo)
                })
    }

    interface LineMapView : BaseView, ItemListView<StopInfo> {
        val navigator: TramNavigator
        fun showStopDetails(stopInfo: StopInfo, isDirectionA: Boolean)
        fun showDirectionBPath(linePathGeojson: String, pathBounds: Bounds)
        fun showLineInfo(lineInfo: LineInfo)
        fun showDirectionBStops(stopsB: List<StopInfo>)
        fun resetMapForDirectionA()
        fun showDirectionAStops(stopsA: List<StopInfo>)
        fun showDirectionAPath(linePathGeojson: String, pathBounds: Bounds)
        fun resetMapForDirectionB()
        fun selectDirectionATab()
        fun selectDirectionBTab()
        fun showDestination(destination: String)
    }

}
