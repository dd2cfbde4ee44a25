package text.input

import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PlatformImeOptions

/**
 * The IME (Input Method Editor) options for a text field.
 *
 * @param singleLine Whether the text field should be single line.
 * @param capitalization Controls the capitalization of the text field.
 * @param autoCorrect Whether to enable auto correct.
 * @param keyboardType The keyboard type of the text field.
 * @param imeAction The IME action of the text field.
 * @param platformImeOptions A container of platform specific extensions. Can be `null` if no
 * additional configuration is needed.
 */
class ImeOptions(
    val singleLine: Boolean = false,
    val capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    val autoCorrect: Boolean = true,
    val keyboardType: KeyboardType = KeyboardType.Text,
    val imeAction: ImeAction = ImeAction.Default,
    val platformImeOptions: PlatformImeOptions? = null
) {
    /**
     * Equality compares all six options, so two separately built instances with the same values
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImeOptions) return false

        if (singleLine != other.singleLine) return false
        if (capitalization != other.capitalization) return false
        if (autoCorrect != other.autoCorrect) return false
        if (keyboardType != other.keyboardType) return false
        if (imeAction != other.imeAction) return false
        if (platformImeOptions != other.platformImeOptions) return false

        return true
    }

    /**
     * Hashes the same six fields equals compares, keeping equal options on equal hash codes.
     */
    override fun hashCode(): Int {
        var result = singleLine.hashCode()
        result = 31 * result + capitalization.hashCode()
        result = 31 * result + autoCorrect.hashCode()
        result = 31 * result + keyboardType.hashCode()
        result = 31 * result + imeAction.hashCode()
        // A null platformImeOptions contributes 0.
        result = 31 * result + (platformImeOptions?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ImeOptions(" +
                "singleLine=$singleLine, " +
                "capitalization=$capitalization, " +
                "autoCorrect=$autoCorrect, " +
                "keyboardType=$keyboardType, " +
                "imeAction=$imeAction, " +
                "platformImeOptions=$platformImeOptions" +
                ")"
    }

    /**
     * Default equals any ImeOptions() built with no arguments, since equality is by value.
     */
    companion object {
        /**
         * The options with every parameter at its default value.
         */
        val Default: ImeOptions = ImeOptions()
    }
}
