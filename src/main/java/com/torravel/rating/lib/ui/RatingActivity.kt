/*
 * Hosts the in-app review flow without any content of its own. The injected SuspendTask is cast to
 * RatingManager, and the flow starts from its reviewInfo. When the flow completes, the manager's
 * completionListener is notified and the activity finishes. The activity also finishes at once
 * when no reviewInfo is available.
 */
package com.torravel.rating.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.Task
import logging.Logger as BreadCrumbs
import org.koin.android.ext.android.inject
import rating.RatingManager
import timing.SuspendTask

/**
 * No content activity used in order to handle google store rating flow
 */
class RatingActivity : AppCompatActivity() {

    companion object {

        fun launch(context: Context) {
            context.startActivity(
                Intent(context, RatingActivity::class.java).apply {
                    // NEW_TASK lets callers start this activity from a non-Activity context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }
    }

    /**
     * This must be a RatingManager, because onCreate casts it and throws ClassCastException for
     * any other implementation.
     */
    private val ratingsProvider: SuspendTask by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.apply {
            // The window takes no touches, and input passes to whatever is behind it.
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }

        BreadCrumbs.breadCrumb("RatingActivity created")

        (ratingsProvider as RatingManager).apply {
            // reviewInfo must be prepared by RatingManager beforehand. When it is null, the lambda
            // after the elvis operator is invoked and closes the activity.
            reviewInfo?.let{
                reviewManager.
                    launchReviewFlow(this@RatingActivity, it).
                    addOnCompleteListener { task -> onReviewFlowCompleted(this, this@RatingActivity, task) }
            } ?: {
                finish()
            }.invoke()
        }

    }

    private fun onReviewFlowCompleted(
        ratingsProviderImplementation: RatingManager,
        activity: RatingActivity,
        task: Task<Void>
    ) {
        BreadCrumbs.breadCrumb("RatingActivity launchReviewFlowCompleted")
        // The listener is called whether or not the task succeeded, since the task's result is
        // never inspected.
        ratingsProviderImplementation.completionListener?.onRatingCompleted()
        activity.finish()

    }
}
