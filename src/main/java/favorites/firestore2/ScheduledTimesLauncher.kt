/*
 * Answers each schedule search by opening LorlazoScheduledTimesActivity with the given origin,
 * destination and date, using the held Context.
 */
package favorites.firestore2

import android.content.Context
import com.alrofen.transit.lorlazo.lib.ui.LorlazoScheduledTimesActivity
import transit.realtime.ScheduleSearchListener

class ScheduledTimesLauncher(private val context: Context) : ScheduleSearchListener {
    override fun onSearchRequested(originId: String, destinationId: String, date: String) = LorlazoScheduledTimesActivity.startActivity(context, originId, destinationId, date)
}
