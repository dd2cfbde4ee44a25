/*
 * A Compose screen body with a message above a button, centred in all the space it is given; it
 * keeps no state, so each recomposition draws the same text and hands taps straight to the caller.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alrofen.zaragoza.bustranviacercanias.R

/**
 * Full-size error message with a retry button; [onRetry] runs on each tap.
 */
@Composable
fun ErrorView(onRetry: () -> Unit) {
    // The column is centred both ways, with 16 dp of padding kept clear on every side.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.retry_message),
            style = MaterialTheme.typography.body1,
        )
        // The top padding leaves 8 dp between the message and the button.
        Button(onClick = onRetry, modifier = Modifier.padding(top = 8.dp)) {
            Text(text = stringResource(R.string.retry_button))
        }
    }
}
