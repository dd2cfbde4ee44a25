/*
 * Holds one reusable composable lambda that draws the filled refresh icon, with a content
 * description for accessibility, for use as a button's content.
 */
package transit.stopfavorites

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable

internal object StopTimesComposables {
    val refreshButtonContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Refresh"
        )
    }
}
