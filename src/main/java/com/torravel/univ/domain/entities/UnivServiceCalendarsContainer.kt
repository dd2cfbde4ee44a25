/*
 * Groups service calendars by integer key, along with a config and a date string. flatCalendars
 * concatenates every list in map iteration order and is built once, on first access.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivServiceCalendarsContainer(
    val serviceCalendarsMap: Map<Int, List<UnivServiceCalendar>>,
    val config: UnivAgencyAndType,
    val dateString: String,
) {
  val flatCalendars: List<UnivServiceCalendar> by lazy {
    buildList {
      for (info in serviceCalendarsMap.values) {
        addAll(info)
      }
    }.toList()
  }
}
