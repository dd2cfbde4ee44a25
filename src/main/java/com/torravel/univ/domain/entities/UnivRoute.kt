/*
 * Describes a route under short JSON keys shared by Moshi and kotlinx.serialization. The id is
 * kept as a plain string and wrapped into typed values only when it is read.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JsonClass(generateAdapter = true)
@Serializable
data class UnivRoute(
    @Json(name = "t")
    @SerialName("t")
    val type: Int,
    @Json(name = "i")
    @SerialName("i")
    val agencyAndIdString: String,
    @Json(name = "h")
    @SerialName("h")
    val humanId: String,
    @Json(name = "c")
    @SerialName("c")
    val colorHex: String,
    @Json(name = "n")
    @SerialName("n")
    val name: String,
    @Json(name = "mts")
    @SerialName("mts")
    val modelTrips: List<UnivModelTrip>
) {

    /**
     * Flattens a composed id into its agencyAndId string, so callers holding a UnivAgencyAndId can
     * build a route directly.
     */
    constructor(
        type: Int,
        composedId: UnivAgencyAndId,
        humanId: String,
        colorHex: String,
        name: String,
        modelTrips: List<UnivModelTrip>
    ) : this(
        type,
        composedId.agencyAndId,
        humanId,
        colorHex,
        name,
        modelTrips
    )

    /**
     * Built anew on every read from the parsed id's agency and this route's type.
     */
    val agencyAndType: UnivAgencyAndType
        get() = UnivAgencyAndType(agencyAndId.agency, type)

    /**
     * This has no backing field, so neither serializer writes it, and each access wraps the stored
     * string again.
     */
    val agencyAndId: UnivAgencyAndId
        get() = UnivAgencyAndId(
            agencyAndIdString
        )
}
