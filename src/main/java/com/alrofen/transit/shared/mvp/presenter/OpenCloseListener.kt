package com.alrofen.transit.shared.mvp.presenter

/**
 * Callbacks for open and close events, implemented by OpenCloseHandler.
 */
interface OpenCloseListener {
    fun onOpen()
    fun onClose()
}
