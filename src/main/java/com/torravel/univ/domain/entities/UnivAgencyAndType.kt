package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Agency id paired with a numeric type.
 */
@JsonClass(generateAdapter = true)
@Serializable
data class UnivAgencyAndType(
    @SerialName("a") @Json(name = "a") val agencyId: String, // A stands for agencyId
    @SerialName("t") @Json(name = "t") val type: Int, // T stands for type
) {
    /**
     * Stores only type.value. The RouteType itself is not kept, and JSON carries the Int.
     */
    constructor(agencyId: String, type: RouteType) : this(
        agencyId,
        type.value
    )
}
