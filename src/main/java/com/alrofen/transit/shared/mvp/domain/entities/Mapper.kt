package com.alrofen.transit.shared.mvp.domain.entities

/**
 * Maps one type into another.
 */
abstract class Mapper<in F, out T> {

    abstract fun mapFrom(from: F): T
}
