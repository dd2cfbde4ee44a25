/*
 * Map events: a plain reset, or opening the map at coordinates given as strings.
 */
package app.weather.ui

import mvi.UiEvent

sealed class MapEvent : UiEvent {
    object Reset: MapEvent()

    data class OpenMap(val latitude: String, val longitude: String) : MapEvent()
}
