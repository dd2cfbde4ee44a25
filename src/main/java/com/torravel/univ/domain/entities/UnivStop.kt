package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The keys "t" and "g" hold lat and lng here too, the same as in UnivShapePoint.
 */
@Serializable
@JsonClass(generateAdapter = true)
data class UnivStop(
    @Json(name = "i")
    @SerialName("i")
    val agencyAndIdString: String,

    @Json(name = "h")
    @SerialName("h")
    val humanId: String,

    @Json(name = "n")
    @SerialName("n")
    val name: String,

    @Json(name = "t")
    @SerialName("t")
    val lat: String,

    @Json(name = "g")
    @SerialName("g")
    val lng: String,
) {
    /**
     * This property has no backing field, so each read builds a new UnivAgencyAndId from
     * agencyAndIdString.
     */
    val agencyAndId: UnivAgencyAndId get() = UnivAgencyAndId(agencyAndIdString)

    val id: UnivAgencyAndId get() = agencyAndId
}
