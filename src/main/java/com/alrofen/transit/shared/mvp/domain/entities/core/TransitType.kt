/*
 * Closed set of transit kinds, each a singleton object carrying a lowercase name string.
 */
package com.alrofen.transit.shared.mvp.domain.entities.core

/**
 * Because it is sealed, a when over it can be exhaustive without an else branch.
 */
sealed class TransitType(val name: String) {
    object Bus : TransitType("bus")
    object TelsaRen : TransitType("telsaren")
    object Metro : TransitType("metro")
    object Tram : TransitType("tram")
    object Lorlazo : TransitType("lorlazo")
}
