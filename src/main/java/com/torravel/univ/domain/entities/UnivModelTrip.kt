/*
 * Holds one trip record, mapping short JSON keys to readable property names. The same keys are
 * declared for both kotlinx.serialization and Moshi, so both libraries use the same compact form.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivModelTrip(
    @SerialName("ri")
    @Json(name = "ri")
    val routeAgencyAndIdString: String,

    @SerialName("d")
    @Json(name = "d")
    val directionId: Int,

    @SerialName("h")
    @Json(name = "h")
    val head: String,

    @SerialName("sis")
    @Json(name = "sis")
    val stopsAgencyAndIdStrings: List<String>,

    @SerialName("shi")
    @Json(name = "shi")
    val shapeAgencyAndId: String?
) {
    /**
     * Computed on every access, so each read builds a new list of UnivAgencyAndId objects from the
     * stored strings.
     */
    val stopsAgencyAndIds: List<UnivAgencyAndId>
        get() = stopsAgencyAndIdStrings.map { UnivAgencyAndId(it) }
}
