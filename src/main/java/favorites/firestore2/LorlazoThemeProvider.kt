/*
 * Renders any supplied composable content inside CercaniasTheme so it picks up that theme's
 * styling.
 */
package favorites.firestore2

import androidx.compose.runtime.Composable
import transit.realtime.ComposableContent
import theme.CercaniasTheme

class LorlazoThemeProvider : ComposableContent {
    @Composable
    override fun render(content: @Composable () -> Unit) {
        CercaniasTheme {
            content()
        }
    }
}
