/*
 * Pairs a list of items with a date held as a plain string.
 */
package com.alrofen.transit.shared.mvp.domain.entities.core

data class DatedList<T>(
    val dateString: String,
    val list: List<T>
)
