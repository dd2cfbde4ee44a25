/*
 * Implements Refreshable so that each refresh call opens the bike section screen through
 * BikeSectionActivity.launch, using the context given at construction.
 */
package bike2

import android.content.Context
import app.welrinia.Refreshable
import com.alrofen.transit.bike.lib.ui.BikeSectionActivity

class BikeSectionNavigator(private val context: Context):Refreshable {
    override fun refresh() {
        BikeSectionActivity.launch(context)
    }
}
