/*
 * One arrival: line ids, destination, display time text and a real-time flag.
 */
package com.alrofen.zaragoza.bustranviacercanias.domain.telsaren

data class TelsaRenArrivalTimeZgz(
	val lineId: String,
	val displayedLineId: String,
	val destination: String,
	val realtime: Boolean,
	val timeRepresentation: String
)
