/*
 * Shows gas stations in a RecyclerView, wrapping each UiGasStation in a RowUiGasStation that also
 * carries the chosen fuel type and whether it is the selected station. submitStations builds those
 * rows and hands them to an AsyncListDiffer, which diffs them with RowUiGasStationDiffCallback and
 * reports changes to this adapter through AdapterListUpdateCallback. Item count and binding read
 * the differ's current list, and each view holder gets the five click callbacks and Context passed
 * in here.
 */
package gasstation.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gasstation.ui.RowUiGasStation
import app.gasstation.ui.UiGasStation
import com.torravel.submodulegas.databinding.GasStationListItemBinding
import com.torravel.submodulegas.domain.entities.FuelType

class GasStationAdapter(
    private val layoutManager: LinearLayoutManager,
    private val onStationSelected: (UiGasStation) -> Unit,
    private val onLocationPressed: (UiGasStation) -> Unit,
    private val onNavigatePressed: (UiGasStation) -> Unit,
    private val onHistoricChange: (UiGasStation) -> Unit,
    private val onFavoritePressed: (UiGasStation) -> Unit,
    private val context: Context
) : RecyclerView.Adapter<GasStationViewHolder>(
) {
    /**
     * List updates go through submitList on this differ, so getItemCount and onBindViewHolder see
     * the same snapshot.
     */
    private val differ = AsyncListDiffer(
        AdapterListUpdateCallback(this),
        AsyncDifferConfig.Builder<RowUiGasStation>(
            RowUiGasStationDiffCallback()
        ).build(
        )
    )

    override fun getItemCount(
    ): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(
        holder: GasStationViewHolder, position: Int
    ) {
        val item = differ.currentList[position]

        holder.bind(
            item
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): GasStationViewHolder {
        val binding = GasStationListItemBinding.inflate(
            LayoutInflater.from(
                parent.context
            ), parent, false
        )
        return GasStationViewHolder(
            binding, onStationSelected, onLocationPressed, onNavigatePressed, onHistoricChange, onFavoritePressed, context
        )
    }

    fun submitStations(
        uiGasStationList: List<UiGasStation>,
        selectedFuelType: FuelType,
        selectedStationId: String?
    ) {
        // Every row shares selectedFuelType, and isSelected compares each stationId with
        // selectedStationId, so duplicate ids would mark several rows.
        val rows = uiGasStationList.map {
            RowUiGasStation(
                gasStation = it,
                selectedFuelType = selectedFuelType,
                isSelected = it.stationId == selectedStationId
            )
        }
        // The index below comes from the submitted rows, so the scroll waits until the diff is
        // applied.
        differ.submitList(rows) {
            if (selectedStationId != null) {
                val selectedIndex = rows.indexOfFirst {
                    it.isSelected
                }
                // indexOfFirst gives -1 when no row matches, for example when the selected station
                // is absent from the list, and then the list does not scroll.
                if (selectedIndex != -1) {
                    layoutManager.scrollToPosition(
                        selectedIndex
                    )
                }
            }
        }
    }
}
