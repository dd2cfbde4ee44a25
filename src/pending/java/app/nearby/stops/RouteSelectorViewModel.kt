/*
 * Loads the routes for a list of agency and type configurations and exposes them as Loading, Error
 * or Success state. It raises a one-shot RouteSelected event when a route is clicked or chosen
 * directly. state is built by switchMap over refreshTrigger, so each value on the trigger starts a
 * new loadRoutes block. Drag, swap, dismiss and selection callbacks from the list go straight to
 * LineListDragHelper.
 */
package app.nearby.stops

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivRoute
import linelist.LineListCallbacks
import linelist.LineListDragHelper
import providers.StaticDataProvider
import result.Err
import result.Ok

class RouteSelectorViewModel(
    private val configList: List<UnivAgencyAndType>,
    private val staticDataProvider: StaticDataProvider
) : ViewModel(), LineListCallbacks {

    private val adapter = LineListDragHelper()

    private val state: LiveData<State>
    /**
     * Seeded with one value, so the first switchMap pass runs loadRoutes once state is observed.
     */
    private val refreshTrigger = MutableLiveData(util.Event(Unit))
    private val events = MutableLiveData<util.Event<Event>>()

    init {
        // Routes are loaded again each time the trigger emits
        state = refreshTrigger.switchMap { loadRoutes() }
    }

    /**
     * Clicks do nothing unless the state is Success; the route at the clicked position becomes a
     * RouteSelected event.
     */
    override fun onItemClick(position: Int) {
        (state.value as? State.Success)?.routes
            ?.get(position)
            ?.let { selectRoute(it) }
    }

    /**
     * Drag callbacks only reach the helper and do not reorder the routes held in state.
     */
    override fun onItemMoved(oldPosition: Int, newPosition: Int) {
        adapter.onItemMoved(oldPosition, newPosition)
    }

    override fun onItemSwapped(oldPosition: Int, newPosition: Int) {
        adapter.onItemSwapped(oldPosition, newPosition)
    }

    override fun onItemDismissed(position: Int) {
        adapter.onItemDismissed(position)
    }

    override fun onItemSelected(adapterPosition: Int) {
        adapter.onItemSelected(adapterPosition)
    }

    override fun onItemCleared(adapterPosition: Int) {
        adapter.onItemCleared(adapterPosition)
    }

    sealed class State {
        object Loading : State()
        object Error : State()
        data class Success(val routes: List<UnivRoute>) : State()
    }

    sealed class Event {
        data class RouteSelected(val route: UnivRoute) : Event()
    }

    fun getState(): LiveData<State> = state

    fun getEvents(): LiveData<util.Event<Event>> = events

    fun selectRoute(route: UnivRoute) {
        // Setting the value emits even when the same route is chosen twice in a row.
        events.value = util.Event(Event.RouteSelected(route))
    }

    /**
     * Emits Loading before calling the provider, then exactly one of Success or Error for the
     * result.
     */
    private fun loadRoutes() = liveData<State> {
        emit(State.Loading)
        when (val result = staticDataProvider.getRoutes(configList)) {
            is Ok -> emit(State.Success(result.value))
            is Err -> emit(State.Error)
        }
    }
}
