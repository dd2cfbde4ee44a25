/*
 * Inflates the share layout and wires its button to build a plain-text ACTION_SEND intent. The
 * intent's text embeds the app's store link. It is started through a chooser titled with the tab's
 * string.
 */
package share

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.alrofen.zaragoza.bustranviacercanias.R

/**
 * The share tab: recommends the app through the system share sheet, with a link to its store page.
 */
class ShareFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_share, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.shareButton).setOnClickListener { shareApp() }
    }

    private fun shareApp() {
        // Built from the running package name, so each build points at the store page of its own
        // application id.
        val link = "https://play.google.com/store/apps/details?id=${requireContext().packageName}"
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, link))
        // createChooser shows the picker every time instead of using an app the user chose as
        // default.
        startActivity(Intent.createChooser(intent, getString(R.string.tab_share)))
    }

    companion object {
        /**
         * Takes no arguments, so the fragment keeps the no-argument constructor the system needs
         * to recreate it.
         */
        fun create(): ShareFragment = ShareFragment()
    }
}
