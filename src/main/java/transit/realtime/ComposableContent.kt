/*
 * Contract for wrapping a composable content lambda in a composable render call.
 */
package transit.realtime

import androidx.compose.runtime.Composable

interface ComposableContent {
    @Composable
    fun render(content: @Composable () -> Unit)
}
