package app.context

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the current [Context], which may be null, and passes it to registered listeners
 * whenever it is set.
 */
class ContextHolder {

    @Volatile
    private var context: Context? = null

    private val listeners = CopyOnWriteArraySet<ContextListener>()

    fun addListener(listener: ContextListener) {
        // Replays the current context first, so a listener added after setContext still receives
        // it.
        context?.let(listener::onContextChanged) // communicates current context to the listener directly
        listeners.add(listener)
    }

    fun clearContext() {
        context = null
    }

    fun setContext(context: Context) {
        this.context = context
        // Iterates a snapshot, so listeners added or removed during notification don't affect this
        // pass.
        for (listener in listeners) {
            listener.onContextChanged(context)
        }
    }

    fun getContext(): Context? {
        return this.context
    }

    fun removeListener(listener: ContextListener) {
        listeners.remove(listener)
    }
}
