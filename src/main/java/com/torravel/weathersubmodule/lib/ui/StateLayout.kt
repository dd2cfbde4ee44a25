package com.torravel.weathersubmodule.lib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import common.CommonStrings

/**
 * A frame that shows either its content or an error message in place of the content. The error
 * message is added on the first showError() call.
 */
class StateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var errorView: TextView? = null

    fun showContent() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (child === errorView) View.GONE else View.VISIBLE
        }
    }

    fun showError() {
        val error = errorView ?: TextView(context).apply {
            setText(CommonStrings.error_generic)
            gravity = Gravity.CENTER
            errorView = this
            addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (child === error) View.VISIBLE else View.GONE
        }
    }
}
