/*
 * One widget arrival row; time counts seconds until arrival.
 */
package com.alrofen.transit.lorlazo.mvp.domain.entities

class LorlazoLineTimes(
    val track: String?,
    val time: Long?,
    val destination: String?,
    val line: String?,
)
