/*
 * A serializable pair of an optional summary and an optional DayData list.
 */
package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

@Serializable
data class NextDaysData(
    val summary: String?,
    val list: List<DayData>?
)
