package app.dialogs

import android.widget.CheckBox
import com.afollestad.materialdialogs.internal.button.DialogActionButtonLayout
import y2.c_2

/**
 * A wrapper around [DialogActionButtonLayout.checkBoxPrompt].
 */
fun c_2.getCheckBoxPrompt(): CheckBox {
  // Throws IllegalStateException instead of returning null, so callers always get a CheckBox or
  // fail right away.
  return g().buttonsLayout?.checkBoxPrompt
    ?: throw IllegalStateException("The dialog does not have an attached buttons layout.")
}
