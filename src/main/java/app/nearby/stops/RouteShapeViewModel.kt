/*
 * Loads the trip shapes of one route and publishes them as Loading, Empty or Success states
 * through LiveData, with one-shot UI events on a separate stream. A load first reads the agency
 * configuration for the posters flag, then the route, then that route's shapes. The loaded list
 * and the current index are shared by the loader, the shape switcher and the stop click handler.
 * Drag callbacks from the stop list go to a LineListDragHelper, and every location contract member
 * delegates to an inner LocationViewModel.
 */
package app.nearby.stops

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.LocationProvider
import providers.ConfigurationsProvider
import providers.StaticDataProvider
import mvi.Event
import linelist.LineListCallbacks
import linelist.LineListDragHelper
import app.ui.viewmodel.LocationContract
import app.ui.viewmodel.LocationViewModel
import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.domain.entities.UnivUiTripShape
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import result.Err as Failure
import result.Ok

class RouteShapeViewModel(
  private val composedRouteId: UnivAgencyAndId,
  private val routeType: RouteType,
  private val staticDataProvider: StaticDataProvider,
  private val configurationsProvider: ConfigurationsProvider,
  locationProvider: LocationProvider,
) : ViewModel(), LineListCallbacks, LocationContract {

  /**
   * Receives every drag and long-press callback from the stop list; this class keeps no drag state
   * of its own.
   */
  private val listAdapter = LineListDragHelper()
  private val locationPresenter = LocationViewModel(locationProvider)

  private val _model = MutableLiveData<State>()
  val model: LiveData<State> get() = _model

  private val _events = MutableLiveData<Event<UiEvent>>()
  val events: LiveData<Event<UiEvent>> get() = _events

  /**
   * Holds the shapes from the last successful load; the list object is cleared and refilled in
   * place, never replaced.
   */
  private var shapes: MutableList<UnivUiTripShape> = mutableListOf()
  /**
   * Position in shapes of the shape being shown; advanceShape and onItemClick both read it.
   */
  private var index: Int = 0
  private var hasPosters: Boolean = false

  /**
   * Starts loading and binds the location presenter to viewModelScope as soon as the view model is
   * created.
   */
  init {
    getDataShapes()

    start(viewModelScope)
  }

  private fun getDataShapes() {
    viewModelScope.launch {
      _model.value = State.Loading

      val config = configurationsProvider.getConfiguration(
        UnivAgencyAndType(
          composedRouteId.agency,
          routeType.value
        )
      )

      // Set before the shapes are fetched, so every Success emitted afterwards carries the same
      // posters flag.
      hasPosters = config.hasGarlaLioPosters

      val responseRoute = staticDataProvider
        .getRoute(
          UnivAgencyAndType(
            composedRouteId.agency,
            routeType.value
          ),
          composedRouteId
        )

      // Chains the two lookups: a failed route lookup or a failed shape lookup passes through as a
      // Failure, and only two successes yield the list of UI trip shapes.
      val responseShapes = when (responseRoute) {
        is Ok -> {
          val route: UnivRoute = responseRoute.value
          when (
            val responseData = staticDataProvider
              .getRouteShapes(
                routeAndAgencyAndType = route.agencyAndType,
                routeAndAgencyAndId = route.agencyAndId
              )
          ) {
            is Ok -> Ok(responseData.value.uiTripShapes)
            is Failure -> responseData
          }
        }
        is Failure -> responseRoute
      }

      if (responseShapes is Ok) {
        val dataShapes = responseShapes.value
        // An empty list and a failure both end in Empty, so the screen shows the same state for
        // both and can offer a retry through reload.
        if (dataShapes.isEmpty()) {
          _model.value = State.Empty
        } else {
          shapes.clear()
          shapes.addAll(dataShapes)

          _model.value = State.Success(shapes[index], hasMultipleShapes(), hasPosters)
        }
      }
      if (responseShapes is Failure) {
        _model.value = State.Empty
      }
    }
  }

  private fun hasMultipleShapes(): Boolean {
    return shapes.size > 1
  }

  fun start(coroutineScope: CoroutineScope) {
    locationPresenter.bindScope(coroutineScope)
  }

  fun stop() {
    locationPresenter.fetchLocation()
  }

  fun navigateToPosters() {
    _events.value = Event(UiEvent.NavigateToPosters(composedRouteId))
  }

  fun reload() {
    getDataShapes()
  }

  fun pressStop(uiStop: UnivUiStop) {
    _events.value = Event(UiEvent.StopPressed(uiStop))
  }

  /**
   * Emits Loading at once, waits 500 ms, then shows the next shape; with 3 shapes the index goes 0
   * to 1, 1 to 2, and 2 back to 0.
   */
  fun advanceShape() {
    viewModelScope.launch {
      _model.postValue(State.Loading)

      delay(500)

      // Wraps around to the first shape after the last one
      index = if (index + 1 == shapes.size) 0 else ++index

      _model.value = State.Success(shapes[index], hasMultipleShapes(), hasPosters)
    }
  }

  sealed class State {
    object Empty : State()
    object Loading : State()
    data class Success(
      val uiShape: UnivUiTripShape,
      val hasMultipleShapes: Boolean,
      val hasPosters: Boolean
    ) : State()
  }

  /**
   * Each event is wrapped in Event before it is posted, so the observer can treat it as something
   * to handle once rather than as lasting state.
   */
  sealed class UiEvent {
    data class CenterSelectedStop(val uiStop: UnivUiStop) : UiEvent()
    data class StopPressed(val uiStop: UnivUiStop) : UiEvent()
    data class NavigateToPosters(val composedRouteId: UnivAgencyAndId) : UiEvent()
  }

  /**
   * The position is taken as an index into the stops of the shape currently shown, so it follows a
   * switch made by advanceShape.
   */
  override fun onItemClick(position: Int) {
    val uiStop = shapes[index].stops[position]

    _events.value = Event(UiEvent.CenterSelectedStop(uiStop))
  }

  override fun onLocationDenied() {
    locationPresenter.onLocationDenied()
  }

  override fun onItemMoving(oldPosition: Int, newPosition: Int) {
    listAdapter.onItemMoving(oldPosition, newPosition)
  }

  override fun onItemMoved(oldPosition: Int, newPosition: Int) {
    listAdapter.onItemMoved(oldPosition, newPosition)
  }

  override fun onLocationError() {
    this.locationPresenter.onLocationError()
  }

  override fun onItemLongPress(position: Int) {
    listAdapter.onItemLongPress(position)
  }

  /**
   * Location data, events and permission all come straight from the inner presenter, so observers
   * see its LiveData instances.
   */
  override val locationLiveData: LiveData<GeoPoint>
    get() = this.locationPresenter.locationLiveData

  override fun refreshLocation() {
    this.locationPresenter.refreshLocation()
  }

  override fun startLocationUpdates(coroutineScope: CoroutineScope, defaultCenter: GeoPoint, threshold: Float) =
    locationPresenter.startLocationUpdates(coroutineScope, defaultCenter, threshold)

  override val eventsLiveData: LiveData<Event<LocationContract.LocationEvent>>
    get() = this.locationPresenter.eventsLiveData

  override val hasPermission: LiveData<Boolean>
    get() = this.locationPresenter.hasPermission

  override val locationSource: LiveData<GeoPoint>
    get() = this.locationPresenter.locationSource

  override fun onDragEnded(adapterPosition: Int) {
    listAdapter.onDragEnded(adapterPosition)
  }

  override fun onDragStarted(adapterPosition: Int) {
    listAdapter.onDragStarted(adapterPosition)
  }

  /**
   * Another view of model; both names expose the same LiveData.
   */
  val state: LiveData<State> get() = model

  /**
   * Retry runs the full load again, including the configuration lookup.
   */
  fun onRetryPressed() = reload()
}
