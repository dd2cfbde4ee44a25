package transit.stopfavorites

import J.O_2
import K.b_2
import M.d_2
import androidx.compose.runtime.Composable

internal object StopTimesComposables {
    /**
     * Unlike the favorites labels, this description is a literal and is not localized.
     */
    val refreshButtonContent: @Composable () -> Unit = {
        O_2.b(
            imageVector = d_2.a(b_2.a),
            contentDescription = "Refresh"
        )
    }
}
