package com.alrofen.transit.shared.mvp.presenter

/**
 * Implements OpenCloseListener by recording the open state and then running the optional callbacks
 * set by setActions; before setActions is called, onOpen and onClose only update the state.
 */
class OpenCloseHandler : OpenCloseListener {
    // Callbacks pour différentes actions lors de l'ouverture/fermeture
    private var onOpenAction: (() -> Unit)? = null
    private var onCloseAction: (() -> Unit)? = null
    private var isOpen = false

    fun setActions(onOpenAction: () -> Unit, onCloseAction: () -> Unit) {
        this.onOpenAction = onOpenAction
        this.onCloseAction = onCloseAction
    }

    fun isOpen(): Boolean = isOpen

    /**
     * Changes the flag without running either callback.
     */
    fun setOpen(open: Boolean) {
        this.isOpen = open
    }

    override fun onOpen() {
        setOpen(true)
        onOpenAction?.invoke()
    }

    override fun onClose() {
        setOpen(false)
        onCloseAction?.invoke()
    }
}
