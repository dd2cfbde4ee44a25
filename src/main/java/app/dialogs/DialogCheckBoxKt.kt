/*
 * Returns the buttons layout's check box prompt, or throws IllegalStateException when the dialog
 * has no buttons layout.
 */
package app.dialogs

import android.widget.CheckBox
import com.afollestad.materialdialogs.internal.button.DialogActionButtonLayout
import com.afollestad.materialdialogs.MaterialDialog

/**
 * A wrapper around [DialogActionButtonLayout.checkBoxPrompt].
 */
fun MaterialDialog.getCheckBoxPrompt(): CheckBox {
  return view.buttonsLayout?.checkBoxPrompt
    ?: throw IllegalStateException("The dialog does not have an attached buttons layout.")
}
