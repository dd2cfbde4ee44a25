/*
 * Closed pair of temperature scales, so matching on it can be exhaustive.
 */
package com.torravel.weathersubmodule.domain.entities

sealed class TemperatureUnit {
    object Celsius : TemperatureUnit()
    object Fahrenheit : TemperatureUnit()
}
