/*
 * Two singleton directions, A and B, each carrying its own string name.
 */
package com.alrofen.transit.shared.mvp.domain.entities.core

sealed class Direction(val name: String) {
    object DirA : Direction("dira")
    object DirB : Direction("dirb")
}
