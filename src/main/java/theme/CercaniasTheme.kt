package theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.alrofen.zaragoza.bustranviacercanias.R

/**
 * Material theme of the commuter rail (cercanías) screens, in the app's brand colours.
 */
@Composable
fun CercaniasTheme(content: @Composable () -> Unit) {
    val primary = colorResource(R.color.brand_primary)
    MaterialTheme(
        colors = lightColors(primary = primary, primaryVariant = colorResource(R.color.brand_primary_dark), secondary = colorResource(R.color.brand_secondary)),
        content = content,
    )
}
