/*
 * Links a stop id to the widget instance that shows it.
 */
package com.alrofen.transit.lorlazo.mvp.domain.entities

data class LorlazoRealTimeWidget(
    val stopId: String,
    val appWidgetId: Int,
)
