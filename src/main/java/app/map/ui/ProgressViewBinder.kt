/*
 * Toggles the progress text and the indeterminate and determinate bars of a retrieving-data
 * layout, creating the binding from an already inflated view. bind must run before any other
 * method, since each reads the lateinit binding. At most one bar is shown at a time.
 */
package app.map.ui

import android.view.View
import app.report.hide
import app.report.show
import com.alrofen.transit.shared.databinding.SharedRetrievingDataProgressBinding

class ProgressViewBinder {

    private lateinit var binding: SharedRetrievingDataProgressBinding

    fun bind(view: View) {
        binding = SharedRetrievingDataProgressBinding.bind(view)
    }

    fun hideAll() {
        binding.progressTv.hide()
        binding.indeterminatePb.hide()
        binding.determinatePb.hide()
    }

    fun setProgress(progress: Int) {
        binding.determinatePb.progress = progress
    }

    fun showDeterminate() {
        binding.progressTv.show()
        binding.indeterminatePb.hide()
        binding.determinatePb.show()
    }

    fun showIndeterminate() {
        binding.progressTv.show()
        binding.indeterminatePb.show()
        binding.determinatePb.hide()
    }
}
