/*
 * Groups lists of calendar dates under string keys, with a config and a date string, using the
 * property names as JSON keys.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivCalendarDatesContainer(
    val calendarDatesMap: Map<String, List<UnivCalendarDate>>,
    val config: UnivAgencyAndType,
    val dateString: String
)
