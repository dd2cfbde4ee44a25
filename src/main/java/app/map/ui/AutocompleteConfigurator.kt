/*
 * Declares a single configure call that wires an AutoCompleteTextView with a row layout, a view
 * mapper, a string converter, a click action, an optional comparator and a message for typed
 * entries.
 */
package app.map.ui

import android.content.Context
import android.view.View
import android.widget.AutoCompleteTextView
import java.util.Comparator

interface AutocompleteConfigurator<T> {

    fun configure(
        context: Context,
        autoCompleteTextView: AutoCompleteTextView,
        failMessage: String,
        layoutResId: Int,
        viewMapper: (view: View?, t: T) -> View,
        toStringConverter: (T) -> String,
        onClickAction: (T) -> Unit,
        sortingComparator: Comparator<T>? = null
    )
}
