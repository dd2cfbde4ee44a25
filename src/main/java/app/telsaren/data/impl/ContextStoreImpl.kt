package app.telsaren.data.impl

import android.content.Context
import com.alrofen.transit.telsaren.lib.ui.TelsaRenLineInfoActivity
import com.alrofen.transit.telsaren.lib.ui.TelsaRenStopLineTimesActivity
import navigation.ContextBoundStore
import navigation.ContextBoundStore.NavigationEvent

/**
 * Opens the TelsaRen stop times for a picked stop and the line map for a picked line.
 */
class ContextStoreImpl(private val context: Context) : ContextBoundStore {

    override fun navigate(event: NavigationEvent) {
        when (event) {
            is NavigationEvent.StopSelected -> TelsaRenStopLineTimesActivity.start(context, event.stopId)
            is NavigationEvent.ShowStopDetails -> TelsaRenStopLineTimesActivity.start(context, event.stopId)
            is NavigationEvent.OpenLine -> TelsaRenLineInfoActivity.launch(context, event.lineId)
        }
    }
}
