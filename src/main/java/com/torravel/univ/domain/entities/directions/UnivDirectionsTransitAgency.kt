/*
 * Transit agency of a line: the name is required; URL and phone are optional.
 */
package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.Serializable

@Serializable
data class UnivDirectionsTransitAgency(
    val name: String,
    val url: String? = null,
    val phone: String? = null,
)
