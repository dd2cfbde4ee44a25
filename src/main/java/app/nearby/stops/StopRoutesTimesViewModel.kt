/*
 * Drives a stop's arrival screen: depending on the stop's configuration it fetches real-time
 * arrivals, a real-time image, scheduled times, or one real-time source paired with scheduled
 * times, and publishes each phase as a ViewState. Construction reads the three config flags, looks
 * up the favorite status and starts the first load, and onViewStateChanged later refetches
 * whatever the current state lacks. Paired loads run the scheduled fetch concurrently, record the
 * real-time outcome in viewState first and merge it with the scheduled outcome when that arrives.
 * Favorite clicks write through FavoritesProvider and set flags in a ViewEvents StateFlow, which
 * the two refresh methods clear, and list callbacks go to a LineListDragHelper.
 */
package app.nearby.stops

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivStopRoutesRealTimes2
import com.torravel.univ.domain.entities.UnivStopRoutesScheduledTimes
import com.torravel.univ.domain.entities.UnivUiStop
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import app.transit.data.Authenticator
import app.transit.data.TimeProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import linelist.LineListCallbacks
import linelist.LineListDragHelper
import logging.Logger
import univ.mapping.toFavorite
import providers.ConfigurationsProvider
import app.providers.FavoritesProvider
import providers.ScheduleRepository
import providers.StaticDataProvider
import providers.StopRoutesRealTimesImageProvider
import providers.StopRoutesRealTimesProvider
import timing.SuspendTask
import result.Err
import result.Ok
import result.Result2
import univ.ui.UnivUiStopRouteRealTimes
import univ.ui.UnivUiStopRouteScheduledTime

/**
 * uiStop fixes the stop id and configuration used by every fetch and lookup below; ratingsProvider
 * is the task run one second after a favorite flag is cleared.
 */
class StopRoutesTimesViewModel(
	private val uiStop: UnivUiStop,
	private val authenticator: Authenticator,
	private val favoritesProvider: FavoritesProvider,
	private val staticDataProvider: StaticDataProvider,
	private val stopRoutesScheduledTimesProvider: ScheduleRepository,
	private val stopRoutesRealTimesProvider: StopRoutesRealTimesProvider,
	private val stopRoutesRealTimesImageProvider: StopRoutesRealTimesImageProvider,
	private val timeProvider: TimeProvider,
	private val appConfigurationsProvider: ConfigurationsProvider,
	private val ratingsProvider: SuspendTask,
) : ViewModel(), LineListCallbacks {

	companion object {
		/**
		 * Delay before ratingsProvider runs in refreshAfterDelay and refreshAfterDelayOnce.
		 */
		private const val ONE_SECOND_MS = 1_000L
	}

	/**
	 * Receives every LineListCallbacks call unchanged.
	 */
	private val dragHelper = LineListDragHelper()

	/**
	 * The three flags are read once at construction and together decide which loader
	 * loadInitialState runs; later config changes do not affect this instance.
	 */
	private val hasRealTimes = appConfigurationsProvider.getConfig(uiStop.config).hasRealTimes
	private val hasImage = appConfigurationsProvider.getConfig(uiStop.config).hasImage
	private val hasScheduled = appConfigurationsProvider.getConfig(uiStop.config).hasScheduled

	//region Data
	sealed class FavoriteState {
		/**
		 * Holds the favorite returned by the provider lookup, or the one built from uiStop after a
		 * click.
		 */
		data class Favorite(val favorite: UnivFavorite) : FavoriteState()
		object NotFavorite : FavoriteState()
		/**
		 * Starting value until the lookup finishes, and the value after a failed lookup;
		 * onFavoriteClicked ignores clicks in this state.
		 */
		object FavoriteError : FavoriteState()
	}

	/**
	 * Exposed as read-only LiveData seeded with the constructor stop.
	 */
	val stopData: LiveData<UnivUiStop> = MutableLiveData(uiStop)

	/**
	 * The getter hands out the private MutableLiveData typed as LiveData, so observers cannot
	 * write to it.
	 */
	val favoriteStates: LiveData<FavoriteState>
		get() {
			return favoriteState
		}

	/**
	 * Pair states name the real-time part (list or image) first and the scheduled part second,
	 * e.g. PairSuccessRealErrorScheduled means real times arrived and scheduled times failed. The
	 * two Requested states mark both halves of a paired load failing, and onViewStateChanged
	 * answers them by rerunning the whole pair.
	 */
	sealed class ViewState {
		object RealTimesError : ViewState()
		object ImageError : ViewState()
		object ScheduledError : ViewState()
		object RealTimesLoading : ViewState()
		object ImageLoading : ViewState()
		object ScheduledLoading : ViewState()
		object RealTimesAndScheduledRequested : ViewState()
		object ImageAndScheduledRequested : ViewState()
		/**
		 * Interim state after the image fetch failed while the scheduled fetch is still pending;
		 * onViewStateChanged treats it as in progress.
		 */
		object ImageErrorAfterScheduled : ViewState()
		data class PairErrorRealImageSuccessScheduled(
			val stopRouteScheduledTimeList: List<UnivUiStopRouteScheduledTime>,
		) : ViewState()

		object PairErrorRealImageLoading : ViewState()
		data class PairErrorRealSuccessScheduled(
			val stopRouteScheduledTimeList: List<UnivUiStopRouteScheduledTime>,
		) : ViewState()

		object PairLoadingRealImage : ViewState()
		data class PairLoadingRealImageSuccessScheduled(
			val stopRouteScheduledTimeList: List<UnivUiStopRouteScheduledTime>,
		) : ViewState()

		object PairLoadingRealScheduled : ViewState()
		data class PairLoadingRealSuccessScheduled(
			val stopRouteScheduledTimeList: List<UnivUiStopRouteScheduledTime>,
		) : ViewState()

		data class PairSuccessRealErrorScheduled(
			val stopRoutesRealTimesList: List<UnivUiStopRouteRealTimes>,
		) : ViewState()
		/**
		 * equals and hashCode are overridden because a data class compares ByteArray properties by
		 * reference; contentEquals and contentHashCode make two states with the same image bytes
		 * equal.
		 */
		data class PairSuccessRealImageErrorScheduled(
			val stopRoutesRealTimesImage: ByteArray,
		) : ViewState() {
			override fun equals(other: Any?): Boolean {
				if (this === other) return true
				if (javaClass != other?.javaClass) return false
				other as PairSuccessRealImageErrorScheduled
				if (!stopRoutesRealTimesImage.contentEquals(other.stopRoutesRealTimesImage)) return false
				return true
			}

			override fun hashCode(): Int {
				return stopRoutesRealTimesImage.contentHashCode()
			}
		}
		data class PairSuccessRealImageLoadingScheduled(
			val stopRoutesRealTimesImage: ByteArray,
		) : ViewState() {
			override fun equals(other: Any?): Boolean {
				if (this === other) return true
				if (javaClass != other?.javaClass) return false
				other as PairSuccessRealImageLoadingScheduled
				if (!stopRoutesRealTimesImage.contentEquals(other.stopRoutesRealTimesImage)) return false
				return true
			}

			override fun hashCode(): Int {
				return stopRoutesRealTimesImage.contentHashCode()
			}
		}
		/**
		 * Combines both properties with the factor 31, as a generated data class hashCode would.
		 */
		data class PairSuccessRealImageSuccessScheduled(
			val stopRoutesRealTimesImage: ByteArray,
			val stopRouteScheduledTimeList: List<UnivUiStopRouteScheduledTime>,
		) : ViewState() {
			override fun equals(other: Any?): Boolean {
				if (this === other) return true
				if (javaClass != other?.javaClass) return false
				other as PairSuccessRealImageSuccessScheduled
				if (!stopRoutesRealTimesImage.contentEquals(other.stopRoutesRealTimesImage)) return false
				if (stopRouteScheduledTimeList != other.stopRouteScheduledTimeList) return false
				return true
			}

			override fun hashCode(): Int {
				return stopRoutesRealTimesImage.contentHashCode() * 31 + stopRouteScheduledTimeList.hashCode()
			}
		}
		data class PairSuccessRealLoadingScheduled(
			val stopRoutesRealTimesList: List<UnivUiStopRouteRealTimes>,
		) : ViewState()
		data class PairSuccessRealSuccessScheduled(
			val stopRoutesRealTimesList: List<UnivUiStopRouteRealTimes>,
			val stopRouteScheduledTimeList: List<UnivUiStopRouteScheduledTime>,
		) : ViewState()
		data class SuccessOnlyRealTimes(
			val stopRoutesTimesList: List<UnivUiStopRouteRealTimes>
		) : ViewState()

		data class SuccessOnlyRealTimesImage(
			val stopRoutesTimesImage: ByteArray,
		) : ViewState() {
			override fun equals(other: Any?): Boolean {
				if (this === other) return true
				if (javaClass != other?.javaClass) return false
				other as SuccessOnlyRealTimesImage
				if (!stopRoutesTimesImage.contentEquals(other.stopRoutesTimesImage)) return false
				return true
			}

			override fun hashCode(): Int {
				return stopRoutesTimesImage.contentHashCode()
			}
		}

		data class SuccessOnlyScheduledTimes(
			val stopRouteScheduledTimeList: List<UnivUiStopRouteScheduledTime>,
		) : ViewState()
	}

	/**
	 * A getter rather than a stored value, so it reads viewState on each access even though
	 * viewState is declared below.
	 */
	val viewStateLiveData: LiveData<ViewState> get() = viewState

	/**
	 * Starts at FavoriteError so clicks made before the lookup completes have no effect.
	 */
	private val favoriteState = MutableLiveData<FavoriteState>(FavoriteState.FavoriteError)
	private val viewState = MutableLiveData<ViewState>()
	/**
	 * Holds both one-shot flags; update applies copy so setting one flag keeps the other as it is.
	 */
	private val viewEvents = MutableStateFlow(ViewEvents())
	val viewEventsFlow: StateFlow<ViewEvents> = viewEvents.asStateFlow()

	/**
	 * Runs after the property initializers above it, so favoriteState, viewState and viewEvents
	 * already exist when the loaders write to them; moving this block above them would leave those
	 * properties unset.
	 */
	init {
		appConfigurationsProvider.getConfig(uiStop.config).hasRealTimes
		// Both calls launch coroutines and return without waiting, so the favorite lookup and the
		// first load run side by side.
		updateFavorite()
		loadInitialState()
	}

	/**
	 * Toggles between Favorite and NotFavorite; the local state and the event flag switch right
	 * after the provider call, without reading any result from it.
	 */
	fun onFavoriteClicked() {
		// An is check is needed because Favorite carries a payload, while NotFavorite is an object
		// and can be matched with ==.
		if (favoriteState.value is FavoriteState.Favorite) {
			favoritesProvider.removeFavorite(authenticator.getUid(), uiStop.toFavorite())
			favoriteState.value = FavoriteState.NotFavorite
			viewEvents.update { it.copy(showFavoriteRemoved = true) }
		} else if (favoriteState.value == FavoriteState.NotFavorite) {
			favoritesProvider.addFavorite(authenticator.getUid(), uiStop.toFavorite())
			favoriteState.value = FavoriteState.Favorite(uiStop.toFavorite())
			viewEvents.update { it.copy(showFavoriteAdded = true) }
		}
	}

	data class ViewEvents(
		val showFavoriteAdded: Boolean = false,
		val showFavoriteRemoved: Boolean = false,
	)

	/**
	 * Requires a current state: each loader sets one synchronously before launching, so this holds
	 * once loadInitialState has chosen a branch. The current state then decides what to fetch
	 * again.
	 */
	fun onViewStateChanged() {
		val currentState = viewState.value!!
		/**
		 * Paired states that already hold one half keep it and refetch only the other: a scheduled
		 * list is reused when real times failed or both succeeded, and a real-time list or image
		 * is reused when scheduled times failed.
		 */
		when (currentState) {
			// In-progress states do nothing, so a refresh during a load does not start a second
			// request.
			ViewState.RealTimesLoading, ViewState.ScheduledLoading, ViewState.ImageLoading,
			ViewState.PairLoadingRealScheduled, ViewState.PairLoadingRealImage,
			ViewState.PairErrorRealImageLoading, ViewState.ImageErrorAfterScheduled,
			is ViewState.PairLoadingRealSuccessScheduled, is ViewState.PairSuccessRealLoadingScheduled,
			is ViewState.PairLoadingRealImageSuccessScheduled, is ViewState.PairSuccessRealImageLoadingScheduled -> {
				// A request is still in progress, nothing to reload
			}
			// Single-source states reload from scratch, on error and on success alike.
			ViewState.RealTimesError, is ViewState.SuccessOnlyRealTimes -> loadRealTimesOnly()
			ViewState.ScheduledError, is ViewState.SuccessOnlyScheduledTimes -> loadScheduledOnly()
			ViewState.ImageError, is ViewState.SuccessOnlyRealTimesImage -> loadImageOnly()
			is ViewState.PairErrorRealSuccessScheduled -> {
				showScheduledWithRealTimes(currentState.stopRouteScheduledTimeList)
			}
			is ViewState.PairSuccessRealSuccessScheduled -> showScheduledWithRealTimes(currentState.stopRouteScheduledTimeList)
			is ViewState.PairSuccessRealErrorScheduled -> showRealTimesWithScheduled(currentState.stopRoutesRealTimesList)
			// Both halves failed, so the whole pair is requested again.
			ViewState.RealTimesAndScheduledRequested -> loadRealTimesAndScheduled()
			ViewState.ImageAndScheduledRequested -> loadImageAndScheduled()
			is ViewState.PairErrorRealImageSuccessScheduled -> showScheduledWithImage(currentState.stopRouteScheduledTimeList)
			is ViewState.PairSuccessRealImageSuccessScheduled -> showScheduledWithImage(currentState.stopRouteScheduledTimeList)
			is ViewState.PairSuccessRealImageErrorScheduled -> showRealTimesImageWithScheduled(currentState.stopRoutesRealTimesImage)
		}.exhaustive
	}


	/**
	 * Clears showFavoriteAdded, then runs ratingsProvider after one second; refreshAfterDelayOnce
	 * does the same for showFavoriteRemoved. Each call launches its own coroutine, cancelled along
	 * with viewModelScope.
	 */
	fun refreshAfterDelay() {
		viewEvents.update { it.copy(showFavoriteAdded = false) }
		viewModelScope.launch {
			delay(ONE_SECOND_MS)
			ratingsProvider.run()
		}
	}

	fun refreshAfterDelayOnce() {
		viewEvents.update { it.copy(showFavoriteRemoved = false) }
		viewModelScope.launch {
			delay(ONE_SECOND_MS)
			ratingsProvider.run()
		}
	}
	//endregion

	//region Calculation of times
	private fun loadRealTimesAndScheduled() {
		// Set before launching so onViewStateChanged treats the pair as in progress straight away.
		viewState.value = ViewState.PairLoadingRealScheduled
		viewModelScope.launch {
			// async starts the scheduled fetch in the same scope, so it can progress while the
			// real-time fetch below is suspended; routesLoadStep ends in fetchScheduledTimes.
			val scheduledRequest = async { routesLoadStep(this@StopRoutesTimesViewModel) }


			val realTimesRequest =
				stopRoutesRealTimesProvider.fetchStopRealTimes(uiStop.stop.agencyAndId, uiStop.config)

			// The real-time outcome is stored in viewState first, and the scheduled branch below
			// reads it back to build the combined state: real Ok with scheduled Err gives
			// PairSuccessRealErrorScheduled, real Err with scheduled Ok gives
			// PairErrorRealSuccessScheduled, and both Err gives RealTimesAndScheduledRequested.
			when (realTimesRequest) {
				is Ok -> {
					// Mapping switches to Dispatchers.IO; if the scheduled fetch finishes
					// meanwhile, its result waits in the Deferred until await.
					val realTimesUiResult = loadRealTimeRoutes(realTimesRequest.value)
					viewState.value = ViewState.PairSuccessRealLoadingScheduled(realTimesUiResult)
				}

				is Err -> {
					// After a real-time failure the state waits for the scheduled outcome. The
					// final state is then PairErrorRealSuccessScheduled or RealTimesAndScheduledRequested,
					// and a later refresh retries real times.
					viewState.value = ViewState.ScheduledLoading
				}
			}


			// await suspends until the scheduled fetch completes, so the real-time state written
			// above is in place by the time it is read.
			when (val scheduledTimesRequest = scheduledRequest.await()) {
				is Err -> {
					// The branch depends only on what viewState holds at this point; any state
					// other than PairSuccessRealLoadingScheduled is read as a real-time failure.
					val currentState = viewState.value
					if (currentState is ViewState.PairSuccessRealLoadingScheduled) {
						viewState.value = ViewState.PairSuccessRealErrorScheduled(
							currentState.stopRoutesRealTimesList
						)
					} else {
						viewState.value = ViewState.RealTimesAndScheduledRequested
					}
				}

				is Ok -> {
					val currentState = viewState.value
					if (currentState is ViewState.PairSuccessRealLoadingScheduled) {
						val scheduledTimes = scheduledTimesRequest.value
						val scheduledUiResult = loadScheduledRoutes(scheduledTimes)
						viewState.value = ViewState.PairSuccessRealSuccessScheduled(
							currentState.stopRoutesRealTimesList, scheduledUiResult
						)
					} else {
						val stopRoutesScheduledTimes = scheduledTimesRequest.value
						val scheduledTimesUiResult = loadScheduledRoutes(stopRoutesScheduledTimes)
						viewState.value = ViewState.PairErrorRealSuccessScheduled(scheduledTimesUiResult)
					}
				}
			}
		}
	}

	/**
	 * Same flow as loadRealTimesAndScheduled with the image provider in place of real-time
	 * arrivals; timesLoadStep also ends in fetchScheduledTimes.
	 */
	private fun loadImageAndScheduled() {
		viewState.value = ViewState.PairLoadingRealImage
		viewModelScope.launch {
			val scheduledRequest = async { timesLoadStep(this@StopRoutesTimesViewModel) }


			val realTimesRequest =
				stopRoutesRealTimesImageProvider.fetchStopImage(uiStop.stop.agencyAndId, uiStop.config)

			when (realTimesRequest) {
				is Ok -> {
					val realTimesBytes = realTimesRequest.value
					viewState.value = ViewState.PairSuccessRealImageLoadingScheduled(realTimesBytes)
				}

				is Err -> {
					// Not a PairSuccessRealImageLoadingScheduled, so the scheduled result below
					// yields ImageAndScheduledRequested on Err or
					// PairErrorRealImageSuccessScheduled on Ok.
					viewState.value = ViewState.ImageErrorAfterScheduled
				}
			}


			when (val scheduledTimesRequest = scheduledRequest.await()) {
				is Err -> {
					val currentState = viewState.value
					if (currentState is ViewState.PairSuccessRealImageLoadingScheduled) {
						viewState.value = ViewState.PairSuccessRealImageErrorScheduled(
							currentState.stopRoutesRealTimesImage
						)
					} else {
						viewState.value = ViewState.ImageAndScheduledRequested
					}
				}

				is Ok -> {
					val currentState = viewState.value
					if (currentState is ViewState.PairSuccessRealImageLoadingScheduled) {
						val scheduledTimes = scheduledTimesRequest.value
						val scheduledUiResult = loadScheduledRoutes(scheduledTimes)
						viewState.value = ViewState.PairSuccessRealImageSuccessScheduled(
							currentState.stopRoutesRealTimesImage, scheduledUiResult
						)
					} else {
						val stopRoutesScheduledTimes = scheduledTimesRequest.value
						val scheduledTimesUiResult = loadScheduledRoutes(stopRoutesScheduledTimes)
						viewState.value = ViewState.PairErrorRealImageSuccessScheduled(scheduledTimesUiResult)
					}
				}
			}
		}
	}

	//endregion


	//region Loading data

	private fun updateFavorite() {
		// postValue hands the result to the main thread later, so favoriteState can still read
		// FavoriteError just after this coroutine ends.
		viewModelScope.launch {
			// The lookup key is the stop id plus the config type, with null for the third field.
			val favorite = UnivFavorite(uiStop.stop.agencyAndId, uiStop.config.type, null)
			val result = favoritesProvider.getFavorite(authenticator.getUid(), favorite)
			when (result) {
				is Err -> favoriteState.postValue(FavoriteState.FavoriteError)
				is Ok -> {
					val value = result.value
					when (value) {
						is FavoritesProvider.FavoriteLookup.Found ->
							favoriteState.postValue(FavoriteState.Favorite(value.favorite))
						FavoritesProvider.FavoriteLookup.NotFound ->
							favoriteState.postValue(FavoriteState.NotFavorite)
					}.exhaustive
				}
			}
		}
	}

	/**
	 * Checks run in order and the first match wins: real times plus image without scheduled loads
	 * real times only, and all three flags load real times with scheduled. When all three flags
	 * are false, nothing loads and viewState stays unset.
	 */
	private fun loadInitialState() {
		if (!hasRealTimes && !hasImage && hasScheduled) {
			loadScheduledOnly()
		} else if (hasRealTimes && !hasScheduled) {
			loadRealTimesOnly()
		} else if (hasImage && !hasScheduled) {
			loadImageOnly()
		} else if (hasRealTimes && hasScheduled) {
			loadRealTimesAndScheduled()
		} else if (hasImage && hasScheduled) {
			loadImageAndScheduled()
		}
	}

	/**
	 * Keeps a real-time list already shown and refetches only scheduled times, calling the
	 * provider directly instead of through the load steps.
	 */
	private fun showRealTimesWithScheduled(e: List<UnivUiStopRouteRealTimes>) {
		viewState.value = ViewState.PairSuccessRealLoadingScheduled(e)
		viewModelScope.launch {
			val scheduledLoad = stopRoutesScheduledTimesProvider.fetchScheduledTimes(uiStop.stop.agencyAndId, uiStop.config)
			when (scheduledLoad) {
				is Ok -> {
					val scheduledRoutesUi = loadScheduledRoutes(scheduledLoad.value)
					viewState.value = ViewState.PairSuccessRealSuccessScheduled(e, scheduledRoutesUi)
				}
				is Err -> {
					viewState.value = ViewState.PairSuccessRealErrorScheduled(e)
				}
			}
		}
	}

	/**
	 * Image counterpart of showRealTimesWithScheduled: the image bytes stay on screen while
	 * scheduled times are fetched again.
	 */
	private fun showRealTimesImageWithScheduled(e: ByteArray) {
		viewState.value = ViewState.PairSuccessRealImageLoadingScheduled(e)
		viewModelScope.launch {
			val scheduledLoad = stopRoutesScheduledTimesProvider.fetchScheduledTimes(uiStop.stop.agencyAndId, uiStop.config)
			when (scheduledLoad) {
				is Ok -> {
					val scheduledRoutesUi = loadScheduledRoutes(scheduledLoad.value)
					viewState.value = ViewState.PairSuccessRealImageSuccessScheduled(e, scheduledRoutesUi)
				}
				is Err -> {
					viewState.value = ViewState.PairSuccessRealImageErrorScheduled(e)
				}
			}
		}
	}

	/**
	 * Keeps the scheduled list and refetches real times; on failure the same scheduled list is
	 * shown with the real-time error state.
	 */
	private fun showScheduledWithRealTimes(e: List<UnivUiStopRouteScheduledTime>) {
		viewState.value = ViewState.PairLoadingRealSuccessScheduled(e)
		viewModelScope.launch {
			val realTimesLoad = stopRoutesRealTimesProvider.fetchStopRealTimes(uiStop.stop.agencyAndId, uiStop.config)
			when (realTimesLoad) {
				is Ok -> {
					val realTimesRoutesUi = loadRealTimeRoutes(realTimesLoad.value)
					viewState.value = ViewState.PairSuccessRealSuccessScheduled(realTimesRoutesUi, e)
				}
				is Err -> {
					viewState.value = ViewState.PairErrorRealSuccessScheduled(e)
				}
			}
		}
	}
	/**
	 * Keeps the scheduled list and refetches the image, pairing the new bytes with the old list on
	 * success.
	 */
	private fun showScheduledWithImage(e: List<UnivUiStopRouteScheduledTime>) {
		viewState.value = ViewState.PairLoadingRealImageSuccessScheduled(e)
		viewModelScope.launch {
			val realTimesLoad = stopRoutesRealTimesImageProvider.fetchStopImage(
				uiStop.stop.agencyAndId, uiStop.config
			)
			when (realTimesLoad) {
				is Ok -> {
					val realTimesImageUi = realTimesLoad.value
					viewState.value = ViewState.PairSuccessRealImageSuccessScheduled(realTimesImageUi, e)
				}

				is Err -> {
					viewState.value = ViewState.PairErrorRealImageSuccessScheduled(e)
				}
			}
		}
	}

	/**
	 * Runs on Dispatchers.IO and reads now once, so every arrival shares one base: with now at
	 * 10:00:00 and arrivalTimeSeconds 90, the arrival becomes 10:01:30.
	 */
	private suspend fun loadRealTimeRoutes(
		y: UnivStopRoutesRealTimes2
	) = withContext(Dispatchers.IO) {
		// Current time in the configured time zone; arrivals are offsets from it.
		val startTime = timeProvider.nowIn(
			appConfigurationsProvider.getTimeZone()
		)

		mutableListOf<UnivUiStopRouteRealTimes>().apply {
			// One output entry per stopInRoute, in input order with no sorting. A route missing
			// from static data is replaced by one built from the stop-in-route id and head, so its
			// arrivals are still listed.
			y.stopInRouteRealTimesList.forEach { stopInRoute ->
				val route: UnivRoute = when (val routeResult = staticDataProvider.getRoute(
					uiStop.config, stopInRoute.routeAgencyAndId
				)) {
					is Ok -> routeResult.value
					is Err -> UnivRoute(
						uiStop.config.type,
						stopInRoute.routeAgencyAndId,
						stopInRoute.routeAgencyAndId.id,
						"000000",
						stopInRoute.head,
						listOf(),
					)
				}


				this.add(
					UnivUiStopRouteRealTimes(
						route,
						stopInRoute.head,
						stopInRoute.realTimeArrivalDataList.map { arrivalData ->
							val time = startTime.plusSeconds(arrivalData.arrivalTimeSeconds)

							// The extras are optional
							val mapSpecificExtras = arrivalData.extras ?: mapOf()

							// Each arrival becomes a pair of absolute time and its extras, with
							// null extras turned into an empty map.
							Pair(
								time,
								mapSpecificExtras,
							)
						},
					)
				)


			}
		}
	}

	/**
	 * Delegates to ScheduledTimesBuilder on Dispatchers.IO; the builder also does the route
	 * lookups.
	 */
	private suspend fun loadScheduledRoutes(
		stopRoutesScheduledTimes: UnivStopRoutesScheduledTimes,
	): List<UnivUiStopRouteScheduledTime> = withContext(Dispatchers.IO) {
		buildScheduledTimes(stopRoutesScheduledTimes, this@StopRoutesTimesViewModel)
	}


	/**
	 * Sets RealTimesLoading before launching, then ends in SuccessOnlyRealTimes or RealTimesError.
	 */
	private fun loadRealTimesOnly() {
		viewState.value = ViewState.RealTimesLoading

		viewModelScope.launch {
			val requestResult = stopRoutesRealTimesProvider.fetchStopRealTimes(uiStop.stop.agencyAndId, uiStop.config)
			when (requestResult) {
				is Ok -> {
					val realTimesUiResult = loadRealTimeRoutes(requestResult.value)
					viewState.value = ViewState.SuccessOnlyRealTimes(realTimesUiResult)
				}
				is Err -> {
					viewState.value = ViewState.RealTimesError
				}
			}
		}
	}

	/**
	 * Image bytes are stored as returned, with no mapping step.
	 */
	private fun loadImageOnly() {
		viewState.value = ViewState.ImageLoading

		viewModelScope.launch {
			val requestResult = stopRoutesRealTimesImageProvider.fetchStopImage(
				uiStop.stop.agencyAndId, uiStop.config
			)

			when (requestResult) {
				is Ok -> {
					viewState.value = ViewState.SuccessOnlyRealTimesImage(requestResult.value)
				}
				is Err -> viewState.value = ViewState.ImageError
			}
		}
	}

	private fun loadScheduledOnly() {
		viewState.value = ViewState.ScheduledLoading
		viewModelScope.launch {
			val requestResult = stopRoutesScheduledTimesProvider.fetchScheduledTimes(uiStop.stop.agencyAndId, uiStop.config)
			when (requestResult) {
				is Ok -> {
					val mapStopRouteScheduledTimes = loadScheduledRoutes(requestResult.value)
					viewState.value = ViewState.SuccessOnlyScheduledTimes(mapStopRouteScheduledTimes)
				}
				is Err -> {
					// The error is logged before switching to ScheduledError.
					Logger.log(requestResult.error)
					viewState.value = ViewState.ScheduledError
				}
			}
		}
	}

	//endregion


	//region Sorting routes

	override fun onItemClick(position: Int) {
		dragHelper.onItemClick(position)
	}

	override fun onItemMoving(oldPosition: Int, newPosition: Int) {
		dragHelper.onItemMoving(oldPosition, newPosition)
	}

	override fun onItemMoved(oldPosition: Int, newPosition: Int) {
		dragHelper.onItemMoved(oldPosition, newPosition)
	}

	override fun onItemLongPress(position: Int) {
		dragHelper.onItemLongPress(position)
	}

	override fun onDragStarted(adapterPosition: Int) {
		dragHelper.onDragStarted(adapterPosition)
	}

	override fun onDragEnded(adapterPosition: Int) {
		dragHelper.onDragEnded(adapterPosition)
	}

	//endregion

	//region Loading steps


    /**
     * The steps read the stop this view model was created with.
     */
    fun withStop(uiStop: UnivUiStop): RoutesLoadStep {
        // RoutesLoadStep only wraps the owner; the chain does no work until andTimes.
        return RoutesLoadStep(this)
    }

    /**
     * Both load steps build the same chain, which ends in fetchScheduledTimes for the constructor
     * stop.
     */
    private suspend fun routesLoadStep(owner: StopRoutesTimesViewModel) = owner.withStop(uiStop).andRoutes().andTimes()

    private suspend fun timesLoadStep(owner: StopRoutesTimesViewModel) = owner.withStop(uiStop).andRoutes().andTimes()

    private suspend fun buildScheduledTimes(times: UnivStopRoutesScheduledTimes, owner: StopRoutesTimesViewModel) =
        ScheduledTimesBuilder(times, owner).andCreate()

    /**
     * Nested rather than inner, so it reaches the private members of the owner through the
     * reference passed in.
     */
    class RoutesLoadStep(private val owner: StopRoutesTimesViewModel) {
        suspend fun andRoutes(): TimesLoadStep {
            return TimesLoadStep(owner)
        }
    }

    class TimesLoadStep(private val owner: StopRoutesTimesViewModel) {
        /**
         * Returns the provider result unchanged: Ok with the scheduled times or Err with a String.
         */
        suspend fun andTimes(): Result2<UnivStopRoutesScheduledTimes, String> {
            return owner.stopRoutesScheduledTimesProvider.fetchScheduledTimes(
                    owner.uiStop.stop.agencyAndId,
                    owner.uiStop.config
                )
        }
    }

    public class ScheduledTimesBuilder(
        private val times: UnivStopRoutesScheduledTimes,
        private val owner: StopRoutesTimesViewModel
    ) {
        /**
         * For each stop-in-route, scheduled seconds since midnight become times on today's date,
         * those older than five minutes are dropped, and the surviving entries of all routes go
         * into one ArrayList sorted by time.
         */
        suspend fun andCreate(): List<UnivUiStopRouteScheduledTime> =
            times.stopInRouteScheduledTimesList.flatMapTo(ArrayList<UnivUiStopRouteScheduledTime>()) { stopInRoute ->
                val zone = owner.timeProvider.nowIn(owner.appConfigurationsProvider.getTimeZone())
                // Hours, minutes and seconds are zeroed on today's date; offsets past 86400 roll
                // into the next day, e.g. 90000 s gives 01:00 tomorrow.
                val startOfDay = zone.withHour(0).withMinute(0).withSecond(0)
                // The fallback route uses stopInRoute.type, where loadRealTimeRoutes uses
                // uiStop.config.type.
                val route = when (val result = owner.staticDataProvider.getRoute(
                    owner.uiStop.config,
                    stopInRoute.routeAgencyAndId
                )) {
                    is Ok -> result.value
                    is Err -> UnivRoute(
                        stopInRoute.type,
                        stopInRoute.routeAgencyAndId,
                        stopInRoute.routeAgencyAndId.id,
                        "000000",
                        stopInRoute.head,
                        emptyList()
                    )
                }

                // Example with now at 14:03: 50400 s maps to 14:00, which is after 13:58, and is
                // kept; 50100 s maps to 13:55 and is dropped.
                val results = stopInRoute.arrivalTimeSecondsSinceMidnightList
                    .map {
                        startOfDay.plusSeconds(it.toLong())
                    }.filter {
                        // Keep departures from up to five minutes ago
                        it.isAfter(
                            zone.minusSeconds(5 * 60)
                        )
                    }.map {
                        UnivUiStopRouteScheduledTime(
                            route,
                            stopInRoute.head,
                            it
                        )
                    }
                results
            }.let { results ->
                if (results.size > 1) { // No need to sort...
                    // sortWith is stable, so entries with equal times keep their route order from
                    // the flattening above.
                    results.sortWith(RouteTimeComparator())
                }
                results
            }
    }

    /**
     * Orders by zonedDateTime ascending through its compareTo.
     */
    class RouteTimeComparator : Comparator<UnivUiStopRouteScheduledTime> {
        override fun compare(a: UnivUiStopRouteScheduledTime, b: UnivUiStopRouteScheduledTime): Int {
            return compareValues(a.zonedDateTime, b.zonedDateTime)
        }
    }
	//endregion
}
