/*
 * Serializable geometry holding a type string and a list of coordinate values, both required.
 */
package com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.entities

import kotlinx.serialization.Serializable

@Serializable
data class Geometry(
    val coordinates: List<Double>,
    val type: String
)
