/*
 * Base presenter running coroutines on the main dispatcher under one Job and holding Rx
 * subscriptions in two disposable sets.
 */
package com.alrofen.transit.shared.mvp.presenter

import io.reactivex.disposables.CompositeDisposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BasePresenter(
    private val baseView: BaseView
) : CoroutineScope {
    private val job = Job()
    val viewDisposables = CompositeDisposable()
    val lifecycleDisposables = CompositeDisposable()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    interface BaseView

    fun destroy() {
        lifecycleDisposables.dispose()
        viewDisposables.dispose()
        job.cancel()
    }

    open fun onStart() {}

    fun onStop() {
        // clear, unlike dispose, leaves the set usable, so subscriptions added on a later onStart
        // still run.
        lifecycleDisposables.clear()
    }
}
