package favorites.firestore2

import androidx.compose.runtime.Composable
import transit.realtime.ComposableContent
import theme.CercaniasTheme

class LorlazoThemeProvider : ComposableContent {
    @Composable
    override fun UseTheme(content: @Composable () -> Unit) {
        CercaniasTheme {
            content()
        }
    }
}
