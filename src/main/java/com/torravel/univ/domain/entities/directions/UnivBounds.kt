/*
 * A rectangular area given by its north-east and south-west corners.
 */
package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.Serializable

@Serializable
data class UnivBounds(
    val northeast: UnivLatLngLiteral,
    val southwest: UnivLatLngLiteral,
)
