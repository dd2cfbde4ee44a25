/*
 * Holds a Host reference and defines no behaviour of its own.
 */
package com.alrofen.transit.shared.mvp.presenter

class ViewHolder(
    private val view: Host
) {
    interface Host

    companion object {

    }
}
