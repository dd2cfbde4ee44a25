/*
 * One bus destination for a line, with two optional text values.
 */
package com.alrofen.zaragoza.bustranviacercanias.domain.bus

data class DestinosItem(
	val primero: String? = null,
	val segundo: String? = null,
	val destino: String,
	val linea: String
)
