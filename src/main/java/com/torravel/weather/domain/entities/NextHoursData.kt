/*
 * A serializable pair of an optional summary and an optional HourData list.
 */
package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

@Serializable
data class NextHoursData(
    val summary: String?,
    val list: List<HourData>?
)
