package app.nearby.stops

import app.transit.staticdata.ScheduleRepository
import app.transit.staticdata.StaticDataProvider
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivStopRoutesScheduledTimes
import com.torravel.univ.domain.entities.UnivUiStop
import result.Err
import result.Ok
import result.Result2
import univ.ui.UnivUiStopRouteScheduledTime

class StopRoutesTimesViewModel {

    private val staticDataProvider: StaticDataProvider = Dependencies.staticDataProvider
    private val stopRoutesScheduledTimesProvider: ScheduleRepository = Dependencies.stopRoutesScheduledTimesProvider
    private val stopRoutesRealTimesStateProvider = Dependencies.stopRoutesRealTimesStateProvider
    private val timeProvider: TimeProvider = Dependencies.getTimeProvider()

    private lateinit var uiStop: UnivUiStop

    /**
     * Must run before andTimes or andCreate: uiStop is lateinit, and reading it unset throws
     * UninitializedPropertyAccessException.
     */
    fun withStop(uiStop: UnivUiStop): RoutesLoadStep {
        this.uiStop = uiStop
        return RoutesLoadStep(this)
    }

    class RoutesLoadStep(private val owner: StopRoutesTimesViewModel) {
        /**
         * Loads nothing. It only moves the chain on to the times step.
         */
        suspend fun andRoutes(): TimesLoadStep {
            return TimesLoadStep(owner)
        }
    }

    class TimesLoadStep(private val owner: StopRoutesTimesViewModel) {
        suspend fun andTimes(): Result2<UnivStopRoutesScheduledTimes, String> {
            return Finally.Instance.handleWithResult {
                owner.stopRoutesScheduledTimesProvider.getStopRoutesScheduledTimes(
                    owner.uiStop.stop.agencyAndId,
                    owner.uiStop.config
                )
            }
        }
    }

    public class ScheduledTimesBuilder(
        private val times: UnivStopRoutesScheduledTimes,
        private val owner: StopRoutesTimesViewModel
    ) {
        suspend fun andCreate(): List<UnivUiStopRouteScheduledTime> =
            times.stopInRouteScheduledTimesList.flatMapTo(ArrayList<UnivUiStopRouteScheduledTime>()) { stopInRoute ->
                val zone = owner.timeProvider.now(owner.stopRoutesRealTimesStateProvider.zone)
                // Midnight in the realtime provider's zone. Arrival offsets are added to it, so
                // 30600 s gives 08:30 today.
                val startOfDay = zone.withHour(0).withMinute(0).withSecond(0)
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
                    // Sorts in place across all routes by time. flatMapTo builds a mutable
                    // ArrayList, so this is allowed.
                    results.sortWith(RouteTimeComparator())
                }
                results
            }
    }

    /**
     * Compares only zonedDateTime. sortWith is stable, so equal times keep their flattened order.
     */
    class RouteTimeComparator : Comparator<UnivUiStopRouteScheduledTime> {
        override fun compare(a: UnivUiStopRouteScheduledTime, b: UnivUiStopRouteScheduledTime): Int {
            return compareValues(a.zonedDateTime, b.zonedDateTime)
        }
    }
}
