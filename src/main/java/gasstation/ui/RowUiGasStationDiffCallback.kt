package gasstation.ui

import androidx.recyclerview.widget.DiffUtil
import app.gasstation.ui.RowUiGasStation

/** Rows are the same station when their ids match, and unchanged when all their data match. */
class RowUiGasStationDiffCallback : DiffUtil.ItemCallback<RowUiGasStation>() {
    override fun areItemsTheSame(oldItem: RowUiGasStation, newItem: RowUiGasStation) =
        oldItem.gasStation.stationId == newItem.gasStation.stationId

    override fun areContentsTheSame(oldItem: RowUiGasStation, newItem: RowUiGasStation) = oldItem == newItem
}
