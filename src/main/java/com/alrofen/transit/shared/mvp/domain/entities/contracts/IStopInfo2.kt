package com.alrofen.transit.shared.mvp.domain.entities.contracts

/**
 * A stop with its position (as strings) and the ids of the lines calling there.
 */
interface IStopInfo2 {
    val id: String
    val humanId: String
    val description: String
    val lat: String
    val lng: String
    val lineIds: List<String>
}
