package app.dialog

import com.afollestad.materialdialogs.internal.button.DialogActionButton
import dialog.DialogAction
import dialog.DialogWrapper

/**
 * Throws IllegalStateException when no buttons layout is attached, instead of returning null.
 */
fun DialogWrapper.getActionButton(which: DialogAction): DialogActionButton {
    return view.buttonsLayout
        ?.actionButtons
        ?.get(index = which.index) ?: error(message = "The dialog does not have an attached buttons layout.")
}
