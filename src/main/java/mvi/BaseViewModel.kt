/*
 * Base ViewModel that exposes UI state and one-shot events, both set by subclasses, as read-only
 * StateFlows that start as null.
 */
package mvi

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class BaseViewModel <S: UiState, E: UiEvent>: ViewModel() {

    private val stateFlow = MutableStateFlow<S?>(null)
    private val eventFlow = MutableStateFlow<Event<E>?>(null)
    private val loading = MutableStateFlow(false)

    val states: StateFlow<S?> by lazy { stateFlow }
    val events: StateFlow<Event<E>?> by lazy { eventFlow }
    private val isLoading by lazy { loading }


    protected fun sendEvent(event: E) {
        // A new Event wrapper is never equal to the previous one, so StateFlow emits even a
        // repeated event.
        eventFlow.value = Event(event)
    }

    protected fun updateState(state: S) {
        stateFlow.value = state
    }

}
