/*
 * Switches a retrieving-data progress binding between hidden, determinate and indeterminate
 * display by showing or hiding its text and two bars; the text is visible in both progress modes.
 * bind must come first, since every other call reads the lateinit binding, and setProgress changes
 * only the determinate bar.
 */
package app.map.ui

import app.report.hide
import app.report.show
import com.alrofen.transit.shared.databinding.SharedRetrievingDataProgressBinding

/**
 * Toggles the retrieving-data progress views of an already inflated binding.
 */
class ProgressBindingController {

    private lateinit var binding: SharedRetrievingDataProgressBinding

    fun bind(binding: SharedRetrievingDataProgressBinding) {
        this.binding = binding
    }

    fun hideAll() {
        hide(binding.progressTv)
        hide(binding.indeterminatePb)
        hide(binding.determinatePb)
    }

    fun setProgress(progress: Int) {
        binding.determinatePb.progress = progress
    }

    fun showDeterminate() {
        show(binding.progressTv)
        hide(binding.indeterminatePb)
        show(binding.determinatePb)
    }

    fun showIndeterminate() {
        show(binding.progressTv)
        show(binding.indeterminatePb)
        hide(binding.determinatePb)
    }
}
