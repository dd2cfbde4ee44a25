package com.alrofen.common.twitter.app.presenter

import com.alrofen.transit.shared.mvp.presenter.BasePresenter

/**
 * Presenter of the social timeline view: keeps the account handle and has the view load that
 * account's timeline once the view has started, again on each retry.
 */
class TwitterTimeLinePresenter(private val view: TimeLineView) : BasePresenter(view) {

    interface TimeLineView : BaseView {
        fun loadTimeLine(handle: String)
    }

    private var handle: String? = null
    private var started = false

    fun setHandle(handle: String) {
        this.handle = handle
        if (started) view.loadTimeLine(handle)
    }

    fun start() {
        started = true
        handle?.let(view::loadTimeLine)
    }

    fun retry() {
        handle?.let(view::loadTimeLine)
    }
}
