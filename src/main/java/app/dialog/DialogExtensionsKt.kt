/*
 * Returns a dialog's action button by the button kind's index in its buttons layout, and throws
 * IllegalStateException when the dialog has no buttons layout.
 */
package app.dialog

import com.afollestad.materialdialogs.internal.button.DialogActionButton
import com.afollestad.materialdialogs.WhichButton as DialogAction
import com.afollestad.materialdialogs.MaterialDialog as DialogWrapper

fun DialogWrapper.getActionButton(which: DialogAction): DialogActionButton {
    return view.buttonsLayout
        ?.actionButtons
        ?.get(index = which.index) ?: error(message = "The dialog does not have an attached buttons layout.")
}
