/*
 * Completes a cross-fade in TramSectionActivity: at animation end it hides and detaches the
 * outgoing view if there is one, records the incoming view as visible and clears the animating
 * flag so tab taps work again.
 */
package com.alrofen.transit.tram.lib.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class HideViewListener(
    private val view: View?,
    private val activity: TramSectionActivity,
    private val nextView: View,
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        view?.let {
            view.visibility = View.INVISIBLE
            activity.binding.container.removeView(it)
        }
        activity.setVisibleView(nextView)
        activity.animating = false
    }
}
