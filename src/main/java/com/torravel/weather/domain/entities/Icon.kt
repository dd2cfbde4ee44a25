/*
 * Defines a fixed set of singleton weather icons, each with a string id. getIconFromId looks up a
 * possibly null id in the toList registry and returns Undefined when the id is missing or unknown.
 */
package com.torravel.weather.domain.entities

sealed class Icon(val id: String) {

    object ClearSkyDay: Icon("clearSkyDay")
    object ClearSkyNight: Icon("clearSkyNight")
    object FewCloudsDay: Icon("fewCloudsDay")
    object FewCloudsNight: Icon("fewCloudsNight")
    object Cloudy: Icon("cloudy")
    object ThunderStorm: Icon("thunderstorm")
    object Rain: Icon("rain")
    object Sleet: Icon("sleet")
    object Snow: Icon("snow")
    object Fog: Icon("fog")
    object Windy: Icon("windy")
    object Undefined: Icon("undefined")

    companion object {

        fun getIconFromId(id: String?): Icon {

            id ?: return Undefined

            val list = toList()

            // Matching is exact and case-sensitive, so "Cloudy" yields Undefined.
            return list.find { it.id == id } ?: Undefined
        }

        /**
         * A new subtype must be listed here as well, or getIconFromId can never return it.
         */
        fun toList(): List<Icon> = listOf(
            ClearSkyDay,
            ClearSkyNight,
            FewCloudsDay,
            FewCloudsNight,
            Cloudy,
            ThunderStorm,
            Rain,
            Sleet,
            Snow,
            Fog,
            Windy,
            Undefined
        )
    }
}
