/*
 * Sets up an AutoCompleteTextView for picking items of type T. configure stores the values the
 * adapter needs and attaches the editor and item-click listeners. bindItems later turns an item
 * array into an AutocompleteCustomArrayAdapter built from those stored values. configure must run
 * before bindItems, because every lateinit field is set there. Typed text is never accepted as a
 * choice; only a tapped suggestion reaches onClickAction.
 */
package app.map.ui

import android.content.Context
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.View
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.view.inputmethod.EditorInfo.IME_NULL
import android.widget.AutoCompleteTextView
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT
import com.alrofen.transit.shared.lib.ui.AutocompleteCustomArrayAdapter
import java.util.Comparator

class AutocompleteSetup<T> : AutocompleteConfigurator<T> {
    lateinit var autoCompleteTextView: AutoCompleteTextView
    lateinit var context: Context

    lateinit var viewMapper: (view: View?, t: T) -> View

    /**
     * Holds -1 until configure stores the caller's layout, which bindItems hands to the adapter.
     */
    private var layoutResId = -1

    lateinit var toStringConverter: (T) -> String

    private var sortingComparator: Comparator<T>? = null

    override fun configure(
        context: Context,
        autoCompleteTextView: AutoCompleteTextView,
        failMessage: String,
        layoutResId: Int,
        viewMapper: (view: View?, t: T) -> View,
        toStringConverter: (T) -> String,
        onClickAction: (T) -> Unit,
        sortingComparator: Comparator<T>?
    ) {
        this.autoCompleteTextView = autoCompleteTextView
        this.context = context
        this.viewMapper = viewMapper
        this.layoutResId = layoutResId
        this.toStringConverter = toStringConverter
        this.sortingComparator = sortingComparator

        // The Done action, IME_NULL (the id used when a hardware Enter triggers the action) or any
        // Enter key event shows failMessage and returns true, which consumes the action. Any other
        // action returns false and keeps the default handling.
        autoCompleteTextView.setOnEditorActionListener { _, actionId, event ->
            when {
                actionId == IME_ACTION_DONE ||
                        actionId == IME_NULL ||
                        event?.keyCode == KEYCODE_ENTER -> {
                    Toast.makeText(context, failMessage, LENGTH_SHORT).show()
                    true
                }

                else -> false
            }
        }

        // The position indexes whichever adapter is currently set, not the array passed to
        // bindItems.
        autoCompleteTextView.setOnItemClickListener { _, _, position, _ ->
            val item = autoCompleteTextView.adapter.getItem(position)
            // Moves the cursor to index 0 before the click action runs.
            autoCompleteTextView.setSelection(0)
            onClickAction(item as T)
        }
    }

    /**
     * Each call builds and installs a fresh adapter from the stored values, replacing any earlier
     * one. A null comparator is passed through unchanged.
     */
    fun bindItems(items: Array<out T?>) {
        val adapter = AutocompleteCustomArrayAdapter(
            context,
            layoutResId,
            @Suppress("UNCHECKED_CAST") (items as Array<T>), viewMapper, toStringConverter, sortingComparator
        )
        autoCompleteTextView.setAdapter(adapter)
    }
}
