/*
 * One stop's response: id, title, position, optional destinations and update time.
 */
package com.alrofen.zaragoza.bustranviacercanias.domain.bus

data class TuzsaBusStopTimesResponse(
	val lastUpdated: String? = null,
	val destinos: List<DestinosItem>? = null,
	val geometry: Geometry,
	val id: String,
	val title: String
)
