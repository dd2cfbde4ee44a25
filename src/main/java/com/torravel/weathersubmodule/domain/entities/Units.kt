/*
 * Bundles each measurement system as a singleton holding its code, text labels for wind, distance
 * and precipitation units, and a TemperatureUnit. The four objects take their codes from private
 * constants in the companion.
 */
package com.torravel.weathersubmodule.domain.entities

sealed class Units (
    val code: String,
    val windUnits: String,
    val distanceUnits: String,
    val precipitationUnits: String,
    val temperatureUnit: TemperatureUnit,
) {
    object SI : Units(
        code = Companion.SI,
        windUnits = "m/s",
        distanceUnits = "km",
        precipitationUnits = "mm",
        temperatureUnit = TemperatureUnit.Celsius,
    )
    object UK : Units(
        code = Companion.UK,
        windUnits = "mph",
        distanceUnits = "m",
        precipitationUnits = "mm",
        temperatureUnit = TemperatureUnit.Celsius,
    )
    /**
     * US shares its wind and distance labels with UK but uses inches and Fahrenheit.
     */
    object US : Units(
        code = Companion.US,
        windUnits = "mph",
        distanceUnits = "m",
        precipitationUnits = "in",
        temperatureUnit = TemperatureUnit.Fahrenheit,
    )
    object CA : Units(
        code = Companion.CA,
        windUnits = "km/h",
        distanceUnits = "km",
        precipitationUnits = "mm",
        temperatureUnit = TemperatureUnit.Celsius,
    )

    /**
     * The constants are private, so outside code reaches these strings only through each object's
     * code property.
     */
    companion object {
        private const val SI: String = "si"
        private const val UK: String = "uk"
        private const val US: String = "us"
        private const val CA: String = "ca"
    }
}
