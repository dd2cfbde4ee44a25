/*
 * Holds a stop's position as a plain list of coordinate numbers.
 */
package com.alrofen.zaragoza.bustranviacercanias.domain.bus

data class Geometry(
	val coordinates: List<Double>
)
