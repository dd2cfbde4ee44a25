/*
 * Passes three kinds of screen requests through one LiveData stream: show posters, show shapes, or
 * show a stop's route times. Each request is a value of a sealed event type. Every show method
 * assigns LiveData.value directly, so it must be called on the main thread.
 */
package app.nearby.stops

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.domain.entities.RouteType

class GarlaLioEventsViewModel : ViewModel() {

    /**
     * Holds only the latest event, so an observer that attaches later receives that last value
     * again.
     */
    private val events = MutableLiveData<GarlaLioEvent>()

    fun getEvents(): LiveData<GarlaLioEvent> = events

    fun showGarlaLioPosters(routeId: UnivAgencyAndId, routeType: RouteType) {
        events.value = GarlaLioEvent.ShowGarlaLioPosters(routeId, routeType)
    }

    fun showGarlaLioShapes(routeId: UnivAgencyAndId, routeType: RouteType) {
        events.value = GarlaLioEvent.ShowGarlaLioShapes(routeId, routeType)
    }

    fun showStopRouteTimes(uiStop: UnivUiStop) {
        events.value = GarlaLioEvent.ShowStopRouteTimes(uiStop)
    }

    /**
     * Both route events carry the same id and route type pair, and the stop event carries a whole
     * UnivUiStop.
     */
    sealed class GarlaLioEvent {
        data class ShowGarlaLioPosters(
            val routeId: UnivAgencyAndId,
            val routeType: RouteType,
        ) : GarlaLioEvent()

        data class ShowGarlaLioShapes(
            val routeId: UnivAgencyAndId,
            val routeType: RouteType,
        ) : GarlaLioEvent()

        data class ShowStopRouteTimes(
            val uiStop: UnivUiStop,
        ) : GarlaLioEvent()
    }
}
