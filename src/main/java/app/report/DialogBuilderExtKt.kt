/*
 * Sets a dialog icon tinted with the theme's colorPrimary and returns the builder for chaining.
 */
package app.report

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.appcompat.R

fun MaterialAlertDialogBuilder.setTintedIcon(@DrawableRes icon: Int): MaterialAlertDialogBuilder {
    val iconDrawable = AppCompatResources.getDrawable(context, icon)
    // A drawable that cannot be resolved leaves the builder unchanged.
    if (iconDrawable != null) {
        try {
            // An unresolved colorPrimary falls back to 0, the fully transparent color int.
            DrawableCompat.setTint(iconDrawable, MaterialColors.getColor(context, R.attr.colorPrimary, 0))
            setIcon(iconDrawable)
        } catch (e: Exception) {
            // the dialog is kept without the tinted icon
        }
    }
    return this
}
