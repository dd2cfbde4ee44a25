package com.alrofen.transit.shared.mvp.domain.entities.contracts

/**
 * A line: both terminals, the stop ids of each direction, its id, shown id and description.
 */
interface ILineInfo {
    val originA: String
    val originB: String
    val stopIdsA: List<String>
    val stopIdsB: List<String>
    val id: String
    val humanId: String
    val description: String
}
