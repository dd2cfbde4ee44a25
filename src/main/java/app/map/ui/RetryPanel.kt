/*
 * Shows or hides the retry group of a SharedRetryBinding and forwards retry-button taps to the
 * action given to bind, which must run first.
 */
package app.map.ui

import app.report.hide
import app.report.show
import com.alrofen.transit.shared.databinding.SharedRetryBinding

class RetryPanel {

    private lateinit var binding: SharedRetryBinding

    fun bind(binding: SharedRetryBinding, onRetryPressedAction: () -> Unit) {
        this.binding = binding
        binding.retryButton.setOnClickListener { onRetryPressedAction() }
    }

    fun showRetry() {
        binding.retryGroup.show()
    }

    fun hideRetry() {
        binding.retryGroup.hide()
    }
}
