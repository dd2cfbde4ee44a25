/*
 * Declares a composable render hook that receives composable content to display.
 */
package news

import androidx.compose.runtime.Composable

interface ComposableContent  {
    @Composable
    fun render(content: @Composable () -> Unit)
}
