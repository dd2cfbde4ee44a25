package app.dialog

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A message dialog: a title and one button that closes it.
 */
class DialogWrapper(context: Context) {
    private val builder = MaterialAlertDialogBuilder(context)

    fun setTitle(titleRes: Int) {
        builder.setTitle(titleRes)
    }

    fun setPositiveButton(textRes: Int) {
        builder.setPositiveButton(textRes, null)
    }

    fun show() {
        builder.show()
    }
}
