/*
 * Couples an origin and a destination AutoCompleteTextView so that a callback receives both picked
 * items of type T once each field holds one and the two differ. setup must run first. It stores
 * the views, context, layout and mappers, then installs listeners that save a dropdown pick as
 * originItem or destinationItem, clear that item when its field empties, and answer certain editor
 * actions with a failure toast. setItems reads what setup stored and gives each field an adapter
 * over the items.
 */
package app.map.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.report.hideKeyboard
import com.alrofen.transit.shared.lib.ui.AutocompleteCustomArrayAdapter

class RouteAutoCompleteBinder<T> {

    internal lateinit var originActv: AutoCompleteTextView
    internal lateinit var destinationActv: AutoCompleteTextView
    lateinit var context: Context
    lateinit var viewMapper: (View, T) -> View
    lateinit var toStringConverter: (T) -> String
    /**
     * Stays -1 until setup stores the caller's dropdown layout, which setItems then hands to both
     * adapters.
     */
    private var layoutResId: Int = -1

    /**
     * A null item means the field has no picked entry; both items must be non-null for
     * onClickAction to run.
     */
    var originItem: T? = null
    var destinationItem: T? = null

    /**
     * Setup check of results and method calls with results.
     *
     * @param context [Context]
     * @param failMessage Message that displays on failure or wrong input. Ex: Fill both autoCompleteEditTests.
     * @param sameItemsFailMessge Message that displays if both autoCompleteEditTests have the same input/items.
     * @param layoutResId custom dropdown layout *listItemLayout* of the autocomplete menu
     * @param viewMapper mapper to assign values per element
     * @param onClickAction Method implementation to call with the two inputs/items.
     */
    fun setup(
        context: Context,
        origin: AutoCompleteTextView,
        destination: AutoCompleteTextView,
        failMessage: String,
        sameItemsFailMessge: String,
        layoutResId: Int,
        viewMapper: (View, T) -> View,
        toStringConverter: (T) -> String,
        onClickAction: (T, T) -> Unit
    ) {
        // Setup the ui elements.
        originActv = origin
        destinationActv = destination
        this.context = context
        this.viewMapper = viewMapper
        this.layoutResId = layoutResId
        this.toStringConverter = toStringConverter

        // Autocomplete TextViews
        originActv.setOnEditorActionListener { v, actionId, event ->
            if (actionId == 6 || actionId == 0 || (event?.keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Pressing one of these editor actions only shows the failure toast and consumes
                // the event, because typed text alone never sets an item. Any other action returns
                // false and keeps its default handling.
                Toast.makeText(context, failMessage, Toast.LENGTH_SHORT).show()
                true
            } else false
        }
        // The item comes from the adapter at the clicked position and is cast unchecked to T. It
        // is stored before the pair check below.
        originActv.setOnItemClickListener { _, _, p2, _ ->
            originItem = originActv.adapter.getItem(p2) as T
            // Move the cursor to the start.
            originActv.setSelection(0)
            // hide keyboard
            if (context is AppCompatActivity) {
                hideKeyboard(context)
            }
            // Warn about identical items or call onClickAction
            originItem?.let { aff ->
                destinationItem?.let { dest ->
                    if (aff != dest)
                        // Example: picking origin A with no destination does nothing; picking
                        // destination B afterwards calls onClickAction(A, B); picking A in both
                        // fields shows the same-items toast. Equality uses T's equals.
                        onClickAction(aff, dest)
                    else Toast.makeText(context, sameItemsFailMessge, Toast.LENGTH_SHORT).show()
                }
            }
        }
        originActv.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Only an empty field clears its item. Editing the text without emptying it
                    // keeps the earlier pick, so a later pick in the other field can still fire
                    // with it.
                    if (s.isNullOrEmpty()) {
                        originItem = null
                    }
                }
            }
        )
        destinationActv.setOnEditorActionListener { v, actionId, event ->
            if (actionId == 6 || actionId == 0 || (event?.keyCode == KeyEvent.KEYCODE_ENTER)) {
                Toast.makeText(context, failMessage, Toast.LENGTH_SHORT).show()
                true
            } else false
        }
        // Mirrors the origin listener, so the action fires from whichever field is picked second,
        // always with origin as the first argument.
        destinationActv.setOnItemClickListener { _, _, p2, _ ->
            destinationItem = destinationActv.adapter.getItem(p2) as T
            destinationActv.setSelection(0)
            // hide keyboard
            if (context is AppCompatActivity) {
                hideKeyboard(context)
            }
            // Warn about identical items or call onClickAction
            originItem?.let { aff ->
                destinationItem?.let { dest ->
                    if (aff != dest)
                        onClickAction(aff, dest)
                    else Toast.makeText(context, sameItemsFailMessge, Toast.LENGTH_SHORT).show()
                }
            }
        }
        destinationActv.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (s.isNullOrEmpty()) {
                        destinationItem = null
                    }
                }
            }
        )
    }

    /**
     * Set item collection to lookup for
     */
    fun setItems(items: Array<T>) {
        // Each field gets its own adapter over a shallow copy of the array, so later writes to the
        // caller's array do not reach them. Calling this again replaces both adapters but keeps
        // originItem and destinationItem.
        originActv.setAdapter(
            AutocompleteCustomArrayAdapter(
                context,
                layoutResId,
                items.copyOf(),
                viewMapper,
                toStringConverter
            )
        )
        destinationActv.setAdapter(
            AutocompleteCustomArrayAdapter(
                context,
                layoutResId,
                items.copyOf(),
                viewMapper,
                toStringConverter
            )
        )
    }
}
