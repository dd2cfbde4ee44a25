package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Icons are scheme-relative URLs ("//host/path").
 */
@Serializable
data class UnivDirectionsTransitVehicle(
    val name: String? = null,
    val type: String? = null,
    val icon: String? = null,
    @SerialName("local_icon") val localIcon: String? = null,
)
