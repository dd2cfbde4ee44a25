/*
 * Pairs an app widget id with a stop id, stopHumanId and description.
 */
package com.alrofen.transit.telsaren.domain.entities

data class TelsaRenWidget(
    val appWidgetId: Int,
    val stopId: String,
    val stopHumanId: String,
    val description: String
)
