/*
 * Shows a route's stops, and setRoute must be called before any row is bound: the route field is
 * lateinit, and binding throws while it is unset. Each bind gives the holder the route, the list
 * size and a stop icon built from the route's configuration, then lets the parent bind the stop
 * itself. SameStop lets DiffUtil match rows by stop id.
 */
package ui.routetripshapes

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import app.realtime.createBitmap
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.lib.ui.routetripshapes.UiStopForShapeHolder
import list.GenericListAdapter
import providers.ConfigurationsProvider

/**
 * The stops of the shown trip shape, in order, each drawn with the route's line and stop icon;
 * a tap reports the stop's position to the view model.
 */
class ShapeStopAdapter(
    layoutRes: Int,
    holderClass: Class<UiStopForShapeHolder>,
    viewModel: Any,
    private val configurationsProvider: ConfigurationsProvider,
) : GenericListAdapter<UnivUiStop, UiStopForShapeHolder>(layoutRes, holderClass, viewModel, SameStop) {

    /**
     * Not part of the diffed list, so calling setRoute alone does not rebind rows already on
     * screen.
     */
    private lateinit var route: UnivRoute

    fun setRoute(route: UnivRoute) {
        this.route = route
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UiStopForShapeHolder =
        super.onCreateViewHolder(parent, viewType).also { it.configurationsProvider = configurationsProvider }

    override fun onBindViewHolder(holder: UiStopForShapeHolder, position: Int) {
        // These are all set before super binds, so the holder's own bind already sees the route,
        // the list size and the icon.
        holder.route = route
        holder.currentListSize = itemCount
        // With UnivConfigurationsProvider, getFeatures throws when the route's agency and type
        // match no entry.
        val params = configurationsProvider.getFeatures(route.agencyAndType).stopIconInGarlaLioMapLayeredBitmapParamsProvider(route)
        // A new bitmap at scale 0.8 is built on every bind, although the same route gives the same
        // params for every row.
        holder.stopIconForRouteBitmap = createBitmap(holder.itemView.context, params, 0.8f)
        super.onBindViewHolder(holder, position)
    }

    private object SameStop : DiffUtil.ItemCallback<UnivUiStop>() {
        /**
         * The same stop id means the same row. areContentsTheSame then compares the whole
         * UnivUiStop with equals to decide whether the row is bound again.
         */
        override fun areItemsTheSame(oldItem: UnivUiStop, newItem: UnivUiStop) = oldItem.stop.agencyAndId == newItem.stop.agencyAndId
        override fun areContentsTheSame(oldItem: UnivUiStop, newItem: UnivUiStop) = oldItem == newItem
    }
}
