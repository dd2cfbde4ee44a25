/*
 * Binds a retry layout from an inflated view, sends clicks on its retry view to the given action,
 * and shows or hides the whole retry group; bind must precede the other calls.
 */
package app.map.ui

import android.view.View
import app.report.hide
import app.report.show
import com.alrofen.transit.shared.databinding.SharedRetryBinding

class RetryViewBinder {

    private lateinit var binding: SharedRetryBinding

    fun bind(view: View, onRetryPressedAction: () -> Unit) {
        binding = SharedRetryBinding.bind(view)
        binding.retry.setOnClickListener { onRetryPressedAction() }
    }

    fun hideRetry() {
        binding.retryGroup.hide()
    }

    fun showRetry() {
        binding.retryGroup.show()
    }
}
