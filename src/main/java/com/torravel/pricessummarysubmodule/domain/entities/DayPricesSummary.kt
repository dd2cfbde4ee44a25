/*
 * Serializable summary of one day's average, maximum and minimum prices, keyed by the localDateISO
 * string.
 */
package com.torravel.pricessummarysubmodule.domain.entities

import kotlinx.serialization.Serializable

@Serializable
data class DayPricesSummary (
    val averagePrice : Double,
    val maxPrice : Double,
    val minPrice : Double,
    val localDateISO : String
)
