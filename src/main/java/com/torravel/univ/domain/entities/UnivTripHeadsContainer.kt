/*
 * Groups a config, a date string and a String-to-String map into one value that
 * kotlinx.serialization and Moshi can both serialize.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivTripHeadsContainer(
    val config: UnivAgencyAndType,
    val dateString: String,
    val tripsToHeadsMap: Map<String, String>
)
