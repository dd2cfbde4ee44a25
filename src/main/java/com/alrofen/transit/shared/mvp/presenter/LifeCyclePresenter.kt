/*
 * Lifecycle observer that is also a coroutine scope: coroutines launched from it run on the main
 * dispatcher under one Job, which is cancelled when the observed owner reaches ON_DESTROY;
 * subclasses override the create, start, resume and pause hooks.
 */
package com.alrofen.transit.shared.mvp.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Gestion des lifecycle events par presenter
 */
open class LifeCyclePresenter : LifecycleObserver, CoroutineScope {

    /**
     * Once onViewDestroy cancels this Job, it stays cancelled, so later launches from this scope
     * do not run.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onViewDestroy() {
        job.cancel()
    }

    /** Lets a subclass hand this scope's context to delegates. */
    open fun initCoroutineContext(coroutineContext: CoroutineContext) {}

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun onCreate() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun onStart() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onPause() {}
}
