package app.weather.ui

import mvi.UiEvent

sealed class MapEvent : UiEvent {
    /**
     * A single object, so every Reset event is the same instance.
     */
    object Reset: MapEvent()
}
