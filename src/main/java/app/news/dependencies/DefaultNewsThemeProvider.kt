/*
 * Wraps whatever composable content it is given in NewsTheme, exposing that theme through the
 * ComposableContent interface.
 */
package app.news.dependencies

import androidx.compose.runtime.Composable
import app.theme.NewsTheme
import news.ComposableContent

class DefaultNewsThemeProvider : ComposableContent {

    @Composable
    override fun render(content: @Composable () -> Unit) {
        NewsTheme {
            content()
        }
    }
}
