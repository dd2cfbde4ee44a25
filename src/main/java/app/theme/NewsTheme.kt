package app.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import app.news.NewsDeeplinks

/**
 * Material theme of the news screens, coloured with the running company app's colour.
 */
@Composable
fun NewsTheme(content: @Composable () -> Unit) {
    val appColor = colorResource(NewsDeeplinks.getAppColor(LocalContext.current))
    MaterialTheme(
        colors = lightColors(primary = appColor, primaryVariant = appColor, secondary = appColor),
        content = content,
    )
}
