/*
 * Holds the string ids that make up one intersection.
 */
package com.alrofen.transit.shared.mvp.domain.entities.core

data class Intersection(
    val ids: List<String>
)
