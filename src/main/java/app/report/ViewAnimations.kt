/*
 * Extension helpers that build ValueAnimators for a view's alpha or for its ConstraintLayout
 * circle angle and radius, plus fade-in and visibility shortcuts. The create functions return
 * animators without starting them, so callers must start them. Each update listener reads the
 * animated value and writes it to the view. The angle and radius listeners also call requestLayout
 * so the new constraint takes effect.
 */
package app.report

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator as MotionInterpolator

fun View.createAlphaAnimator(
    duration: Long,
    startAlpha: Float = 0f, endAlpha: Float = 1f
): ValueAnimator {
    // Timing is linear, so with a duration of 400 ms the alpha reaches 0.5 at 200 ms for the
    // default 0 to 1 range.
    val valueAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha)
    valueAnimator.interpolator = LinearInterpolator()
    valueAnimator.duration = duration
    valueAnimator.addUpdateListener {
        updateAlpha(
            this,
            it
        )
    }
    return valueAnimator
}

private fun updateAlpha(
    view: View,
    valueAnimator: ValueAnimator
) {
    val alpha = valueAnimator.animatedValue as Float
    view.alpha = alpha
}

fun View.createAngleAnimator(
    duration: Long, startAngle: Int,
    endAngle: Int
): ValueAnimator {
    // The animator steps in whole integers, so the angle moves in whole degrees along the
    // fast-out-slow-in curve.
    val valueAnimator = ValueAnimator.ofInt(startAngle, endAngle)
    valueAnimator.interpolator = MotionInterpolator()
    valueAnimator.duration = duration
    valueAnimator.addUpdateListener {
        updateAngle(
            this,
            it
        )
    }
    return valueAnimator
}

private fun updateAngle(
    view: View,
    valueAnimator: ValueAnimator
) {
    val angle = valueAnimator.animatedValue as Int
    // The cast throws ClassCastException unless the view's layout params are
    // ConstraintLayout.LayoutParams, so the view must sit in a ConstraintLayout.
    val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
    layoutParams.circleAngle = angle.toFloat()
    view.requestLayout()
}

fun View.createRadiusAnimator(
    duration: Long, startRadius: Int,
    endRadius: Int, context: Context
): ValueAnimator {
    val valueAnimator = ValueAnimator.ofInt(startRadius, endRadius)
    valueAnimator.interpolator = MotionInterpolator()
    valueAnimator.duration = duration
    valueAnimator.addUpdateListener(
        ValueAnimator.AnimatorUpdateListener { animator ->
            updateRadius(
                this,
                context,
                animator
            )
        }
    )
    return valueAnimator
}

private fun updateRadius(
    view: View, context: Context,
    valueAnimator: ValueAnimator
) {
    val radius = valueAnimator.animatedValue as Int
    val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
    // The animated radius is passed through context.dpToPx before it is stored as the circle
    // radius.
    layoutParams.circleRadius = context.dpToPx(radius.toFloat())
    view.requestLayout()
}

fun View.fadeIn(
    durationMillis: Long = 400,
    animInterpolator: TimeInterpolator = AccelerateInterpolator()
) {
    // A view that is already visible is left untouched. Otherwise alpha is set to zero before
    // show, so the view does not flash at full opacity.
    if (visibility != View.VISIBLE) {
        alpha = 0f
        show()
        val fadeInAnimator = ValueAnimator.ofFloat(0f, 1f)
        fadeInAnimator.duration = durationMillis
        fadeInAnimator.interpolator = animInterpolator
        fadeInAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { valueAnimator ->
            updateFadeInAlpha(
                this,
                valueAnimator
            )
        })
        fadeInAnimator.start()
    }
}

private fun updateFadeInAlpha(
    view: View,
    valueAnimator: ValueAnimator
) {
    val alpha = valueAnimator.animatedValue as Float
    view.alpha = alpha
}

/**
 * GONE removes the view from layout, while makeInvisible keeps its space.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

/** The same as [View.hide], for callers that pass the view in. */
@JvmName("hideView")
fun hide(view: View) = view.hide()

/** The same as [View.show], for callers that pass the view in. */
@JvmName("showView")
fun show(view: View) = view.show()
