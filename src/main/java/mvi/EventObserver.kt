/*
 * LiveData observer that runs the callback only for Event content that has not been read yet.
 */
package mvi

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {

    override fun onChanged(value: Event<T>) {
        value.getContent()?.let { event -> onEventUnhandledContent(event) }
    }

}
