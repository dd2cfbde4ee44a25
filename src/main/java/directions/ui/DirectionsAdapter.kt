/*
 * Feeds a RecyclerView with a flat list built from planned directions. All steps come first, then
 * a header and each distinct transit agency, but only if any step has agencies. getItemViewType
 * maps each sealed item to an enum ordinal, onCreateViewHolder turns that ordinal back into the
 * matching holder, and onBindViewHolder casts the holder by the same item type. setDirections and
 * clear replace the whole list and redraw every row.
 */
package directions.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torravel.quavira.databinding.ListItemDirectionsAgenciesHeaderBinding
import com.torravel.quavira.databinding.ListItemDirectionsAgencyBinding
import com.torravel.quavira.databinding.ListItemDirectionsStepBinding
import com.torravel.univ.domain.entities.directions.UnivDirectionsStep
import com.torravel.univ.domain.entities.directions.UnivDirectionsTransitAgency
import app.planner.UiDirections

internal class DirectionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Ordinals serve as the int view types and are decoded back through entries in
     * onCreateViewHolder, so each value needs a branch there.
     */
    enum class ViewType {
        STEP,
        AGENCIES_HEADER,
        AGENCY
    }

    sealed class DirectionsItem {
        data class Step(val step: UnivDirectionsStep) : DirectionsItem()
        object AgenciesHeaderItem : DirectionsItem()
        data class Agency(val agency: UnivDirectionsTransitAgency) : DirectionsItem()
    }

    /**
     * Single backing list read by position in every adapter callback. Only setDirections and clear
     * change it.
     */
    private val items = mutableListOf<DirectionsItem>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is DirectionsItem.Step -> ViewType.STEP.ordinal
            is DirectionsItem.Agency -> ViewType.AGENCY.ordinal
            is DirectionsItem.AgenciesHeaderItem -> ViewType.AGENCIES_HEADER.ordinal
        }
    }

    fun setDirections(directions: UiDirections) {
        items.clear()
        items.addAll(directions.steps.map { DirectionsItem.Step(it) })
        // Steps without transitDetails, or whose line or agencies are null, contribute nothing.
        // distinct drops equal agencies shared by several steps, so two legs run by one agency
        // give one row. If the result is empty, no header is added either.
        directions.steps.flatMap { step ->
            val transitDetails = step.transitDetails
            if (transitDetails != null) {
                transitDetails.line?.agencies ?: emptyList()
            } else {
                emptyList()
            }
        }.distinct().takeIf { agencies ->
            agencies.isNotEmpty()
        }?.let { agencies ->
            items.add(DirectionsItem.AgenciesHeaderItem)
            items.addAll(agencies.map { DirectionsItem.Agency(it) })
        }
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (ViewType.entries[viewType]) {
            ViewType.STEP -> {
                DirectionsStepViewHolder(
                    ListItemDirectionsStepBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }

            ViewType.AGENCY -> {
                AgencyViewHolder(
                    ListItemDirectionsAgencyBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }

            ViewType.AGENCIES_HEADER -> {
                AgenciesHeaderViewHolder(
                    ListItemDirectionsAgenciesHeaderBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because getItemViewType gave this position the type whose holder
        // onCreateViewHolder built. A mismatch would throw ClassCastException.
        when (val item = items[position]) {
            is DirectionsItem.Step -> {
                (holder as DirectionsStepViewHolder).bindStep(item.step)
            }

            is DirectionsItem.Agency -> {
                (holder as AgencyViewHolder).bind(item.agency)
            }

            is DirectionsItem.AgenciesHeaderItem -> {
                (holder as AgenciesHeaderViewHolder).bind()
            }
        }
    }
}
