/*
 * Base view that binds a presenter to a lifecycle it observes and to window attachment. Once
 * registered as a lifecycle observer, ON_PAUSE maps to the presenter's onStop, later ON_RESUME
 * events map to onStart, and ON_DESTROY maps to destroy. Subclasses get one onFirstAttach hook.
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import kotlin.jvm.JvmOverloads

/**
 * A [ConstraintLayout] meant to control lifecycle, implementing presenter view
 * and lifecycle observer
 */
abstract class CustomConstraintLayoutView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleObserver, BasePresenter.BaseView {

    /**
     * Base presenter implemented by view
     */
    abstract val basePresenter : BasePresenter
    private var attachPending = true
    /**
     * Ignores the first ON_RESUME, so onStart only runs on resumes that follow an earlier one,
     * pairing with the onStop sent on each pause.
     */
    private var skipFirstResume = true

    /**
     * Called once in view lifecycle after first attachment
     */
    abstract fun onFirstAttach()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        basePresenter.destroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause() {
        basePresenter.onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume() {
        if(skipFirstResume) skipFirstResume = false
        else basePresenter.onStart()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // onAttachedToWindow can run again after a detach, so this flag limits onFirstAttach to
        // one call per instance.
        if(attachPending) {
            attachPending = false
            onFirstAttach()
        }
    }
}
