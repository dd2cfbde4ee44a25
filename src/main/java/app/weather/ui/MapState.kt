/*
 * The only map state, holding the layer, the playback step, that step's epoch second and whether
 * playback runs.
 */
package app.weather.ui

import com.torravel.weathersubmodule.domain.entities.MapLayerType
import mvi.UiState

sealed class MapState : UiState {
    data class Data(
        val layerType: MapLayerType,
        val step: Int,
        val epochSecond: Long,
        val isPlaying: Boolean
    ) : MapState()
}
