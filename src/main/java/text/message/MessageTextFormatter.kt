/*
 * Puts a dialog's message into its TextView. setMessage uses the given CharSequence when it is
 * non-null and otherwise resolves resourceId through the dialog utility, and useHtml decides for
 * both sources whether the text is parsed as HTML. Line spacing is set once, either by a caller
 * through applyLineSpacing or by setMessage falling back to the md_line_spacing_body attribute.
 */
package text.message

import android.text.Html
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog as DialogWrapper
import com.afollestad.materialdialogs.R.attr as DialogAttributes
import com.afollestad.materialdialogs.utils.MDUtil as DialogUtils

/**
 * Handles dialog message text formatting.
 * Applies line spacing, handles HTML content, and manages message text.
 */
internal class MessageTextFormatter(
    private val dialog: DialogWrapper,
    private val messageTextView: TextView,
) {
    private var useHtml = false
    /**
     * Set by applyLineSpacing so that setMessage keeps a multiplier the caller already chose.
     */
    private var lineSpacingApplied = false

    private fun formatText(text: CharSequence?, useHtml: Boolean): CharSequence? {
        if (text == null) {
            return null
        }

        // Parsing works on the plain string, so spans already on the input are lost.
        return if (useHtml) Html.fromHtml(text.toString()) else text
    }

    // Dialog usage message TextView style
    fun applyLineSpacing(lineSpacingMultiplier: Float): MessageTextFormatter {
        lineSpacingApplied = true
        messageTextView.setLineSpacing(0.0f, lineSpacingMultiplier)

        return this@MessageTextFormatter
    }

    fun setMessage(
        resourceId: Int?,
        charSequence: CharSequence?
    ) {
        // Applies the default line spacing if none was set
        if (!lineSpacingApplied) {
            // 1.1f is used when the theme does not resolve the attribute.
            applyLineSpacing(
                DialogUtils.resolveFloat(
                    dialog.context,
                    DialogAttributes.md_line_spacing_body,
                    1.1f
                )
            )
        }

        // A null charSequence falls back to the string resource.
        messageTextView.setText(
            formatText(charSequence, useHtml) ?: DialogUtils.resolveString(
                dialog,
                resourceId,
                html = useHtml
            )
        )
    }
}
