/*
 * Loads the static list of lines, turns the result into a Loading, Success or Error view state,
 * and turns taps on the list into navigation events. Each value set on refreshTrigger (on init and
 * on refresh) makes lines start a new getLines call. It also makes mutableViewState switch to a
 * new mediator that posts Loading and then maps that result. Drag, move and delete callbacks are
 * passed straight to dragHelper, while a tap reads the current state to find the line to open.
 */
package app.telsaren.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import navigation.ContextBoundStore.NavigationEvent
import lists.LineListCallbacks
import lists.LineListDragHelper
import app.transit.data.TransitDataProvider as TelsaRenDataProvider
import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import mvi.Event

class TelsaRenLinesViewModel(
    val staticDataProvider: TelsaRenDataProvider
) : ViewModel(), LineListCallbacks {

    val events: LiveData<Event<NavigationEvent>>
        get() = mutableEvents
    private val mutableEvents = MutableLiveData<Event<NavigationEvent>>()
    private val dragHelper = LineListDragHelper()

    private val refreshTrigger = MutableLiveData<Event<Unit>>()
    /**
     * Values come only from the mediator that buildLinesState returns for the latest trigger.
     */
    private val mutableViewState =
        refreshTrigger.switchMap { buildLinesState() } as MutableLiveData<ViewState>
    /**
     * Each trigger creates a new liveData block, so every refresh calls getLines again. The block
     * runs once the mediator observing it becomes active.
     */
    private val lines: LiveData<Result<List<LineInfo>>> = refreshTrigger.switchMap {
        liveData {
            emit(staticDataProvider.getLines())
        }
    }

    val viewState: LiveData<ViewState>
        get() = mutableViewState

    /**
     * Placed after the property initializers, so refreshTrigger, mutableViewState and lines exist
     * before the first trigger.
     */
    init {
        triggerRefresh()
    }

    sealed class ViewState {
        data class Success(val lines: List<LineInfo>) : ViewState()
        object Loading : ViewState()
        object Error : ViewState()
    }

    private fun buildLinesState(): MediatorLiveData<ViewState> {
        return MediatorLiveData<ViewState>().apply {
            // Because postValue is used, if the result is posted before Loading reaches the main
            // thread, only the later value is delivered.
            postValue(ViewState.Loading)
            addSource(lines) { result -> postValue(
                when (result) {
                    is Result.Success -> {
                        ViewState.Success(result.data)
                    }
                    is Result.Error -> ViewState.Error
                }
            )}
        }
    }

    private fun triggerRefresh() {
        refreshTrigger.value = Event(Unit)
    }

    override fun onStopSelected(position: Int) {
        // Expects the state to be Success, since rows come from that list, and position indexes
        // that same list.
        selectLine((mutableViewState.value as ViewState.Success).lines[position])
    }

    override fun onMoveCompleted(oldPosition: Int, newPosition: Int) {
        dragHelper.onMoveCompleted(oldPosition, newPosition)
    }

    override fun onItemMoved(oldPosition: Int, newPosition: Int) {
        dragHelper.onItemMoved(oldPosition, newPosition)
    }

    override fun onDeleteRequested(position: Int) {
        dragHelper.onDeleteRequested(position)
    }

    override fun onDragStarted(adapterPosition: Int) {
        dragHelper.onDragStarted(adapterPosition)
    }

    override fun onDragEnded(adapterPosition: Int) {
        dragHelper.onDragEnded(adapterPosition)
    }

    fun selectLine(line: LineInfo) {
        // Only the line's id goes into the OpenLine event.
        mutableEvents.value = Event(NavigationEvent.OpenLine(line.id))
    }

    private val navigation = MutableLiveData<Event<TelsaRenStopFavoritesViewModel.Effect>>()

    fun refresh() {
        // Re-fetches the lines and shows Loading until the new result arrives.
        triggerRefresh()
    }
}
