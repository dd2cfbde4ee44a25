/*
 * Shows gas stations in a RecyclerView built in code. The adapter's row actions call into the
 * activity's GasStationsViewModel, and a collector tied to the view's lifecycle passes the
 * stations, fuel type and selected station of each successful state to the adapter.
 */
package gasstations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fuel.GasStationsViewModel
import app.fuel.RequestState
import gasstation.ui.GasStationAdapter
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/** The gas stations screen as a list: one row per station of the activity's state, in its order. */
class GasStationsListFragment : Fragment() {

    /**
     * Taken from the activity's scope, so its state outlives this fragment's view being recreated.
     */
    private val viewModel: GasStationsViewModel by activityViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The same layout manager goes to both the adapter and the RecyclerView.
        val layoutManager = LinearLayoutManager(requireContext())
        val adapter = GasStationAdapter(
            layoutManager,
            onStationSelected = viewModel::toggleStationSelection,
            onLocationPressed = { viewModel.setSelectedStationId(it.stationId) },
            onNavigatePressed = viewModel::navigateToStation,
            onHistoricChange = viewModel::showStationDetails,
            // The view model keeps no favourite stations.
            onFavoritePressed = {},
            context = requireContext(),
        )
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects only while the view is at least STARTED; it stops below that and starts
            // again on return.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    val request = state.requestState
                    // Any state other than success leaves the list as it was, so the last shown
                    // stations stay on screen.
                    if (request is RequestState.Success) {
                        adapter.submitStations(request.gasStations, state.selectedFuelType, state.selectedStationId)
                    }
                }
            }
        }
        return RecyclerView(requireContext()).apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }
    }

    companion object {
        fun newInstance() = GasStationsListFragment()
    }
}
