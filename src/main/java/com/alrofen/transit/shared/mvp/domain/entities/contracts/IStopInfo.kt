package com.alrofen.transit.shared.mvp.domain.entities.contracts

/**
 * A stop as StopInfo gives it: id, human id, description, coordinates and its lines.
 */
interface IStopInfo : IIdentifiable, IHumanIdentifiable, IDescriptible, ILocalizable {
    val lineIds: List<String>
    val humanLineIds: List<String>?
}
