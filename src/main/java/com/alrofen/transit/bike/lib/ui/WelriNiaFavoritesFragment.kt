/*
 * Shows the user's favorited bike stations as a reorderable list and switches between loading,
 * error-with-retry and loaded views according to the stops view model's state. Tutorial overlays
 * are bound to their view groups in onViewCreated, and only then does state collection start,
 * because each state handler starts or stops them. Events from the stops view model either open a
 * confirmation dialog whose buttons report back to that same view model, or pass a station id to
 * the activity-scoped view model. Events from the activity-scoped view model reset the action bar
 * title.
 */
package com.alrofen.transit.bike.lib.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import bike.BikeStopsViewModel
import bike.BikeViewModel
import bikeresources.LayoutIds
import bikeresources.StringIds
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.alrofen.transit.bike.databinding.FragmentWelriNiaFavoritesBinding
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationInfoAndStatus
import com.alrofen.transit.shared.lib.ui.ViewBindingFragment
import list.DefaultItemDiffCallback as StopComparator
import bikes.BikeServiceNames as BikeKeys
import app.report.getFormattedString
import app.report.hide as hideView
import app.report.show as showView
import kotlinx.coroutines.launch
import list.CleanListTouchCallback
import list.GenericListAdapter
import logging.Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel as sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.qualifier
import sharedresources.DialogStringIds
import sharedresources.FavoriteIconResources
import app.map.ui.BasicTutorial
import app.map.ui.DragTutorial

class WelriNiaFavoritesFragment :
    ViewBindingFragment<FragmentWelriNiaFavoritesBinding>(FragmentWelriNiaFavoritesBinding::class) {

    /**
     * Calls getBinding() on every access instead of keeping a reference, so each use reads the
     * binding current at that moment.
     */
    private val binding get() = getBinding()
    /**
     * Attached to its view group by setBasicTutorialGroup in onViewCreated; the state handlers
     * start and stop it afterwards.
     */
    private val basicTutorial = BasicTutorial()
    private val dragTutorial = DragTutorial()
    private val stopsViewModel: BikeStopsViewModel by viewModel<BikeStopsViewModel>()
    /**
     * Scoped to the hosting activity through Koin's activityViewModel, so every fragment in that
     * activity shares one instance; stopsViewModel belongs to this fragment alone.
     */
    private val sharedViewModel: BikeViewModel by sharedViewModel<BikeViewModel>()

    /**
     * Koin resolves this string by the BIKE_SERVICE_NAME qualifier, and it is inserted into the
     * description text.
     */
    private val serviceName: String by inject<String>(qualifier = qualifier(BikeKeys.BIKE_SERVICE_NAME))

    /**
     * Built lazily on first use in onViewCreated. stopsViewModel acts as both the adapter's
     * presenter and the touch callback's presenter, so drag reorders reach it. Both swipe
     * directions are disabled, so rows can be moved but never swiped away.
     */
    private val favoritesAdapter by lazy {
        GenericListAdapter<BikeStationInfoAndStatus, BikeStationInfoAndStatusViewHolder>(
            LayoutIds.welriNiaRlvItem,
            BikeStationInfoAndStatusViewHolder::class.java,
            stopsViewModel,
            StopComparator()
        ).also { adapter ->
            adapter.attachTouchCallback(
                CleanListTouchCallback(
                    cleanListPresenter = stopsViewModel,
                    isDragEnabled = true,
                    isLeftSwipeEnabled = false,
                    isRightSwipeEnabled = false
                )
            )
        }
    }

    fun stopBasicTutorial() {
        basicTutorial.hideBasicTutorial()
    }

    fun startDragTutorial() {
        dragTutorial.showDragTutorialIfHidden()
    }

    fun stopDragTutorial() {
        dragTutorial.hideDragTutorial()
    }

    fun startBasicTutorial() {
        basicTutorial.showBasicTutorial()
    }

    /**
     * Call before startBasicTutorial or stopBasicTutorial, so the tutorial has a group to show or
     * hide.
     */
    fun setBasicTutorialGroup(group: Group) {
        basicTutorial.bind(group)
    }

    fun setDragTutorialGroup(group: Group, tutorialArrowIv: ImageView) {
        dragTutorial.bind(group, tutorialArrowIv)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the collectors are launched, because every state branch calls the start and
        // stop tutorial methods.
        setDragTutorialGroup(binding.dragTutorialGroup, binding.dragTutorialArrowIv)
        setBasicTutorialGroup(binding.basicTutorialGroup)

        // Fills the description template with the injected service name.
        binding.descriptionTv.text = requireContext().getFormattedString(
            StringIds.bikeFavoritesDescription,
            serviceName
        )

        binding.refreshFab.setOnClickListener {
            stopsViewModel.refresh()
        }

        // Vertical, non-reversed layout with a divider between rows.
        binding.favoritedStopsRv.apply {
            layoutManager = LinearLayoutManager(
                this@WelriNiaFavoritesFragment.context,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = favoritesAdapter
            addItemDecoration(
                DividerItemDecoration(
                    this.context,
                    DividerItemDecoration.VERTICAL
                )
            )
        }

        binding.retryLayout.retryButton.setOnClickListener {
            stopsViewModel.retry()
        }

        // Collects the list state, the list events and the shared events while the view is started
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and starts again when it
            // returns. The three child launches run side by side, so a suspended collect in one
            // never blocks the others.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    stopsViewModel.state.collect { state ->
                        when (state) {
                            // Neither shows nor hides refreshFab, so the button keeps whatever
                            // visibility the previous state gave it.
                            BikeStopsViewModel.StopsState.Error -> {
                                binding.progressBar.hideView()
                                stopBasicTutorial()
                                stopDragTutorial()
                                binding.retryLayout.retryGroup.showView()
                                binding.favoritedStopsRv.hideView()
                            }
                            is BikeStopsViewModel.StopsState.Success -> {
                                Logger.logDebug("Success event")
                                binding.retryLayout.retryGroup.hideView()
                                binding.favoritedStopsRv.showView()
                                // The adapter is given StopComparator as its diff callback, which
                                // it uses when applying the new items.
                                favoritesAdapter.setItems(state.items)
                                binding.progressBar.hideView()
                                binding.refreshFab.showView()
                                // Both tutorials are stopped first, so at most one of them is
                                // visible once the item count below has been checked.
                                stopBasicTutorial()
                                stopDragTutorial()
                                // An empty list shows the basic tutorial and hides the refresh button,
                                // which was just shown above.
                                if (state.items.isEmpty()) {
                                    startBasicTutorial()
                                    binding.refreshFab.hideView()
                                } else {
                                    // Only an exact count triggers the drag tutorial: with 2 items
                                    // it starts, while 1 or 3 or more items show no tutorial.
                                    when (state.items.size) {
                                        2 -> {
                                            startDragTutorial()
                                        }
                                    }
                                }
                            }
                            // Leaves the list visible, so items already loaded stay on screen
                            // beneath the progress bar.
                            BikeStopsViewModel.StopsState.Loading -> {
                                binding.progressBar.showView()
                                binding.refreshFab.hideView()
                                stopBasicTutorial()
                                stopDragTutorial()
                                binding.retryLayout.retryGroup.hideView()
                                binding.favoritedStopsRv.showView()
                            }
                            else -> {}
                        }
                    }
                }

                launch {
                    // One event may carry a message, a station id or both; a message opens its
                    // dialog before the station id is handled.
                    stopsViewModel.events.collect { event ->

                        event.message?.let { message ->
                            showDialog(message)
                        }

                        // The selection is cleared in the stops view model, then the id goes to
                        // the activity-scoped model.
                        event.stationId?.let { stationId ->
                            stopsViewModel.clearStopSelection()
                            sharedViewModel.showSelectedStation(stationId)
                        }
                    }
                }

                launch {
                    sharedViewModel.events.collect { event ->
                        when {
                            // This is the only case handled; any other shared event passes through
                            // with no effect. After setting the title, the selection in the shared
                            // model is cleared.
                            event.updateFavoritesListTitle -> {
                                (activity as? AppCompatActivity)?.supportActionBar?.title =
                                    requireContext().getString(StringIds.welriNia)
                                sharedViewModel.clearSelection()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each way the dialog can close calls dismissStopDialog: the positive button, the negative
     * button and cancelling. Only the positive button also calls selectStop, with the string
     * passed in, which the events collector supplies from event.message.
     */
    private fun showDialog(stationId: String) {
        requireContext().let {
            MaterialDialog(it).apply {
                icon(drawable = AppCompatResources.getDrawable(context, FavoriteIconResources.favoriteIcon) as Drawable)
                title(DialogStringIds.favoriteTitle)
                message(DialogStringIds.favoriteDialogMessage)
                positiveButton(DialogStringIds.favoriteDialogPositiveCta) {
                    stopsViewModel.dismissStopDialog()
                    stopsViewModel.selectStop(stationId)
                }
                negativeButton(DialogStringIds.favoriteDialogNegativeCta) {
                    stopsViewModel.dismissStopDialog()
                }
                onCancel {
                    stopsViewModel.dismissStopDialog()
                }
            }.show()
        }
    }

    companion object {
        /**
         * Takes no arguments; the fragment reads nothing from its arguments Bundle and gets its
         * dependencies from Koin.
         */
        fun newInstance() = WelriNiaFavoritesFragment()
    }

}
