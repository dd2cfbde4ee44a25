/*
 * Drives a weather map's layer and time step from a base epoch rounded down to a three-hour
 * boundary. Each step is an hour offset, so every published state carries epoch = base + 3600 ×
 * step. Playback runs in viewModelScope and emits a step every two seconds, flagging the state as
 * playing until the last step. Layer changes, pauses and seeks publish a paused state for the
 * current step.
 */
package app.weather.ui

import androidx.lifecycle.viewModelScope
import app.transit.data.TimeProvider
import com.torravel.weathersubmodule.domain.entities.MapLayerType
import java.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import logging.Logger
import mvi.BaseViewModel

class MapViewModel(private val timeProvider: TimeProvider) : BaseViewModel<MapState, MapEvent>() {
    private var playbackJob: Job? = null
    private var step = 0
    private var layerType: MapLayerType = MapLayerType.ConvectivePrecipitation
    private val stepSeconds = 3600
    /**
     * Example: the boundary is 10800 seconds, so epoch 20000 becomes 20000 − (20000 % 10800) =
     * 20000 − 9200 = 10800.
     */
    private val currentEpoch = timeProvider.currentInstant().epochSecond.let {
        //round to 3hours
        it - (it % (3 * 3600))
    }

    init {
        Logger.d("Rounded currentEpoch: $currentEpoch ${Instant.ofEpochSecond(currentEpoch)}")
        updateState(MapState.Data(layerType, step, currentEpoch, false))
    }

    fun reset() {
        sendEvent(MapEvent.Reset)
    }

    fun changeLayer(mapLayerType: MapLayerType) {
        layerType = mapLayerType
        // Keeps the current step and its epoch and publishes isPlaying false.
        updateState(MapState.Data(layerType, step, currentEpoch + stepSeconds * step, false))
    }

    fun togglePlayback() {
        // While a job exists and has not completed, this call pauses instead of starting.
        if (playbackJob != null && playbackJob?.isCompleted != true) {
            // Pausing keeps the step reached so far, so the paused state shows that step's epoch.
            playbackJob?.cancel()
            updateState(MapState.Data(layerType, step, currentEpoch + stepSeconds * step, false))
            return
        }

        playbackJob = viewModelScope.launch {
            var counter = -1
            // The steps climb to 24 and then return to 0, so playback ends back on the base time.
            val steps = listOf(3, 6, 9, 12, 15, 18, 21, 24, 0)
            flow {
                emit(0)
                steps.forEach {
                    delay(2000)
                    emit(it)
                }
            }.collect {
                // counter starts at -1 and is post-incremented on each emission. It reaches
                // steps.size (9) only on the tenth emission, the final 0, which makes that state
                // the one published with isPlaying false.
                Logger.d("Collect step $it ${counter++}")
                step = it
                updateState(
                    MapState.Data(
                        layerType,
                        step,
                        currentEpoch + stepSeconds * step,
                        counter != steps.size
                    )
                )

            }
        }
    }

    /**
     * Any step is accepted, for example step 30 gives base + 108000 seconds.
     */
    fun seekStep(step: Int) {
        this.step = step
        updateState(
            MapState.Data(layerType, step, currentEpoch + stepSeconds * step, false)
        )
    }
}
