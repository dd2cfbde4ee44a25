package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The line of a transit step. [name] is the line's short name ("21"), which the step row shows in
 * its route badge; [longName] is the full name ("Delicias – Las Fuentes").
 */
@Serializable
data class UnivDirectionsTransitLine(
    @SerialName("short_name") val name: String? = null,
    @SerialName("name") val longName: String? = null,
    val color: String? = null,
    @SerialName("text_color") val textColor: String? = null,
    val vehicle: UnivDirectionsTransitVehicle? = null,
    val agencies: List<UnivDirectionsTransitAgency>? = null,
)
