/*
 * Holds one decoded result record from serialized data, with optional text fields, an optional
 * geometry and two optional counts.
 */
package com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.entities

import kotlinx.serialization.Serializable

/**
 * Decoding fails when id is missing because only id lacks a default; absent counts stay null, not
 * zero.
 */
@Serializable
data class ResultItem(
    val lastUpdated: String? = null,
    val estado: String? = null,
    val about: String? = null,
    val icon: String? = null,
    val description: String? = null,
    val geometry: Geometry? = null,
    val id: String,
    val title: String? = null,
    val anclajesDisponibles: Int? = null,
    val bicisDisponibles: Int? = null,
)
