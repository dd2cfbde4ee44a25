/*
 * Keeps agency and id as one underscore-joined string under key "i" for both Moshi and
 * kotlinx.serialization, splitting it on each read.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Agency and id joined by an underscore.
 */
@JsonClass(generateAdapter = true)
@Serializable
data class UnivAgencyAndId(@SerialName("i") @Json(name = "i") val agencyAndIdString: String) {
    constructor(agency: String, id: String) : this("${agency}_$id")

    val agency: String get() = agencyAndIdString.split("_")[0]
    /**
     * Only the first underscore splits, so "a_b_c" gives agency "a" and id "b_c".
     */
    val id: String get() = agencyAndIdString.removePrefix("${agency}_")

    val agencyAndId: String get() = agencyAndIdString
}
