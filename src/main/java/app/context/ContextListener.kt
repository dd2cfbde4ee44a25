package app.context

import android.content.Context

/** Told by [ContextHolder] of each context it is given. */
fun interface ContextListener {
    fun onContextChanged(context: Context)
}
