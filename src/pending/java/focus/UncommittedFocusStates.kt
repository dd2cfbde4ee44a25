package focus

import Q.d_2
import androidx.compose.ui.focus.FocusTargetNode
import focus.p_2

/**
 * Holds focus states that are not committed yet, together with the callbacks that run when the
 * pending changes are flushed.
 */
class UncommittedFocusStates {

    /**
     * Set by getPendingFocusChangeTransaction and reset to false by both flushCallbacks and
     * unfocusAll.
     */
    private var pending = false

    private val focusStates = LinkedHashMap<FocusTargetNode, p_2>()
    private val callbacks = d_2<() -> Unit>(arrayOfNulls<() -> Unit>(16), 0)

    var FocusTargetNode.uncommittedFocusState: p_2?
        get() = focusStates[this]
        set(value) {
            // A null value throws IllegalStateException, so nodes without a pending state just
            // read null.
            focusStates[this] = checkNotNull(value) { "requires a non-null focus state" }
        }

    private fun getPendingFocusChangeTransaction() {
        pending = true
    }

    // Runs every queued callback, then drops the callbacks and the uncommitted states.
    private fun flushCallbacks() {
        val size = callbacks.p()
        val content = callbacks.o()
        for (i in 0 until size) {
            (content[i] as () -> Unit)()
        }
        callbacks.j()
        // Cleared only after every callback has run, so callbacks can still read the uncommitted
        // states.
        focusStates.clear()
        pending = false
    }

    private fun unfocusAll() {
        focusStates.keys.forEach { it.S1() }
        // Cleared only after S1 has been called on every stored node.
        focusStates.clear()
        pending = false
    }
}
