/*
 * Shows the user's favorite stops in a list, with a search field that suggests every stop. The
 * view model's `viewState` drives `onViewStateChanged`, which toggles the progress, retry and
 * input views. On success it also sends the favorites to `stopAdapter` and all stops to the
 * autocomplete delegate. `updateViewState` then combines the stored state with keyboard visibility
 * to show or hide `binding.group`. Picking a suggestion asks the view model for stop details,
 * whose navigation events go to `navigator`, and a delete effect opens a confirmation dialog. The
 * bindings exist only between `onCreateView` and `onDestroyView`.
 */
package app.lines2

import V5.TelsaRenLocalizable
import navigation.ContextBoundStore
import binders.FavoriteStore
import V5.LineChipStyle
import V5.LineRowIds
import V5.LineRowLayout
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.telsaren.favorites.TelsaRenStopFavoritesViewModel
import app.telsaren.favorites.TelsaRenStopFavoritesViewModel.ViewState
import app.map.ui.AutocompleteConfigurator
import app.map.ui.AutocompleteSetup
import app.report.dpToPx
import app.report.hide
import app.report.hideKeyboard
import app.report.show
import c6.DialogStrings
import c6.FavoriteIconResources
import com.afollestad.materialdialogs.MaterialDialog
import com.alrofen.transit.telsaren.databinding.FragmentTelsarenStopFavoritesBinding
import com.alrofen.transit.telsaren.lib.ui.viewholder.TelsaRenStopInfoHolder
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.lib.ui.UiStopDiffCallback
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import logging.Logger
import list.CleanListTouchCallback
import list.GenericListAdapter
import mvi.EventObserver
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Comparator

class StopFavoritesFragment :
    Fragment(),
    AutocompleteConfigurator<UiStop> {
    /**
     * Set in `onCreateView` and cleared in `onDestroyView`, so the non-null getters below throw if
     * used outside that window.
     */
    private var _retryBinding: SharedRetryBinding? = null
    private var _binding: FragmentTelsarenStopFavoritesBinding? = null
    private val binding get() = _binding!!
    private val retryBinding get() = _retryBinding!!
    /**
     * Does the actual autocomplete work: `configure` forwards here, and `CurrentLinesList` pushes
     * the suggestion items into it.
     */
    private val stopAdapterDelegate = AutocompleteSetup<UiStop>()
    private val viewModel: TelsaRenStopFavoritesViewModel by viewModel()
    /**
     * Resolved on first access with `requireContext()`, so that first access must happen while the
     * fragment is attached; here it happens inside the navigation event observer.
     */
    private val navigator: ContextBoundStore by inject { parametersOf(requireContext()) }
    private val colorResolver: FavoriteStore by inject()
    /**
     * Keeps the last state so that a keyboard change alone can re-evaluate the hint group without
     * a new emission; it starts as Loading.
     */
    private var currentViewState: ViewState = ViewState.Loading
    /**
     * Built once per fragment instance on first access, not per view, and reused when the view is
     * recreated; the view model is passed as the item handler and to the touch callback.
     */
    val stopAdapter: GenericListAdapter<UiStop, TelsaRenStopInfoHolder> by
        lazy {
            GenericListAdapter(
                LineRowLayout.stopInfoItem,
                TelsaRenStopInfoHolder::class.java,
                viewModel,
                UiStopDiffCallback(),
            ).apply {
                viewModel.let {
                    this.setTouchCallback(
                            CleanListTouchCallback(
                                it,
                                true,
                                false,
                                false,
                            ),
                        )
                    }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentTelsarenStopFavoritesBinding.inflate(inflater, container, false)
        // Binds the retry views from the same inflated root, so they must be part of this
        // fragment's layout.
        _retryBinding = SharedRetryBinding.bind(binding.root)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(this@StopFavoritesFragment.context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL))
            adapter = stopAdapter
        }
        // `sortingComparator` is not passed, so the default declared by `AutocompleteConfigurator`
        // applies. Because a suggestion row may be reused, the view mapper clears the chip group
        // before adding one 20dp-high chip per line. With humanId "12" and description "Main St",
        // the converter yields "12 - Main St".
        this.configure(
            context = requireContext(),
            autoCompleteTextView = binding.autoCompleteText,
            failMessage = getString(TelsaRenLocalizable.stopSearchFailed),
            layoutResId = LineRowLayout.stopSuggestionItem,
            viewMapper = { view, stop ->
                val item = view!!
                item.findViewById<TextView>(LineRowIds.stopDescription).text = stop.stop.description
                item.findViewById<TextView>(LineRowIds.stopHumanId).text = stop.stop.humanId

                val chipGroup: ChipGroup = item.findViewById(LineRowIds.linesChipGroup)
                chipGroup.removeAllViews()
                stop.linesMap.values.forEach { line ->
                    val chip = Chip(requireContext(), null, LineChipStyle.lineChipStyle).apply {
                        isClickable = false
                        setChipBackgroundColorResource(colorResolver.lineColorRes(line))
                        layoutParams = ChipGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, requireContext().dpToPx(20f))
                        text = line.humanId
                    }
                    item.findViewById<ChipGroup>(LineRowIds.linesChipGroup).addView(chip)
                }
                item
            },
            toStringConverter = { item -> item.stop.humanId + " - " + item.stop.description },
            onClickAction = { selectedStop ->
                hideKeyboard(this.activity as AppCompatActivity)
                this.viewModel.showStopDetails(selectedStop.stop.id)
            },
        )
        // Observed with `viewLifecycleOwner`, so updates stop after `onDestroyView` and never
        // reach the nulled bindings.
        this.viewModel.viewState.observe(
            viewLifecycleOwner,
        ) { viewState ->
            onViewStateChanged(viewState)
        }
        viewModel.effects.observe(
            viewLifecycleOwner,
            EventObserver {
                // `.exhaustive` makes the `when` an expression, so a new `Effect` subtype fails
                // compilation until it is handled here.
                when (it) {
                    is TelsaRenStopFavoritesViewModel.Effect.ShowDeleteConfirmationDialog ->
                        showSnackbar(
                            it.position,
                        )
                }.exhaustive
            },
        )
        // Each event is consumed once via `EventObserver`, so a configuration change does not
        // replay navigation.
        viewModel.showStopDetailsEvents.observe(viewLifecycleOwner, EventObserver { navigationEvent -> navigator.navigate(navigationEvent) })
        retryBinding.retryButton.setOnClickListener { view ->
            onRetryClicked(view)
        }
        // Tied to `viewLifecycleOwner`, so the listener is removed along with the view.
        KeyboardVisibilityEvent.setEventListener(
            requireActivity(),
            viewLifecycleOwner,
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    onKeyboardVisibilityChanged(isOpen)
                }
            },
        )
    }

    /**
     * Releases the view bindings; the fragment and its lazy `stopAdapter` may outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _retryBinding = null
    }

    /**
     * Stores the state first, so the later `updateViewState` call and any keyboard callback both
     * see the new state.
     */
    private fun onViewStateChanged(viewState: ViewState) {
        currentViewState = viewState
        when (viewState) {
            ViewState.Loading -> {
                showLoadingState()
            }

            is ViewState.Success -> {
                showSuccessState(viewState)
            }

            ViewState.Error -> {
                showErrorState()
            }
        }.exhaustive
        // `previousViewState` receives the state just stored, not the earlier one, read together
        // with the keyboard's current visibility.
        updateViewState(
            previousViewState = currentViewState,
            isKeyboardOpen = KeyboardVisibilityEvent.isKeyboardVisible(requireActivity()),
        )
    }

    /**
     * Re-runs only the hint visibility logic; the list and input are not touched.
     */
    private fun onKeyboardVisibilityChanged(isOpen: Boolean) {
        updateViewState(
            previousViewState = currentViewState,
            isKeyboardOpen = isOpen,
        )
    }

    private fun onRetryClicked(view: View) {
        this.viewModel.reload()
    }

    /**
     * Hands the array to the autocomplete delegate as its suggestion source.
     */
    fun CurrentLinesList(items: Array<UiStop?>) {
        stopAdapterDelegate.bindItems(items)
    }

    /**
     * Input is disabled while loading, so no search can run before suggestions exist.
     */
    private fun showLoadingState() {
        Logger.log("State observed: Loading")
        binding.progressIndicator.show()
        retryBinding.retryGroup.hide()
        binding.textInputLayout.isEnabled = false
    }

    /**
     * Favorites fill the list, while all stops, not just favorites, become search suggestions.
     */
    private fun showSuccessState(state: ViewState.Success) {
        Logger.log("State observed: Success")
        binding.textInputLayout.isEnabled = true
        this@StopFavoritesFragment.stopAdapter.submitItems(state.favoritedUiStops)
        CurrentLinesList(state.allStops.toTypedArray<UiStop?>())
        binding.progressIndicator.hide()
        retryBinding.retryGroup.hide()
    }

    /**
     * Shows the retry group, whose button calls `reload` on the view model and so normally leads
     * to a new state.
     */
    private fun showErrorState() {
        Logger.log("State observed: Error")
        binding.progressIndicator.hide()
        retryBinding.retryGroup.show()
        binding.textInputLayout.isEnabled = false
    }

    /**
     * Despite its name, this opens a confirmation dialog; the favorite at `position` is removed
     * only on the positive button. It does nothing when the fragment has no context.
     */
    private fun showSnackbar(position: Int) {
        context?.let {
            val icon = AppCompatResources.getDrawable(it, FavoriteIconResources.deleteFavoriteIcon)!!
            MaterialDialog(it)
                .icon(drawable = icon)
                .title(DialogStrings.deleteFavoriteTitle)
                .message(DialogStrings.deleteFavoriteMessage)
                .positiveButton(DialogStrings.delete) { viewModel.removeFavoriteAt(position) }
                .negativeButton(DialogStrings.cancel)
                .show()
        }
    }

    /**
     * Forwards every argument unchanged to `stopAdapterDelegate`; the fragment itself keeps no
     * autocomplete state.
     */
    override fun configure(
        context: Context,
        autoCompleteTextView: AutoCompleteTextView,
        failMessage: String,
        layoutResId: Int,
        viewMapper: (View?, UiStop) -> View,
        toStringConverter: (UiStop) -> String,
        onClickAction: (UiStop) -> Unit,
        sortingComparator: Comparator<UiStop>?,
    ) {
        stopAdapterDelegate.configure(
            context = context,
            autoCompleteTextView = autoCompleteTextView,
            failMessage = failMessage,
            layoutResId = layoutResId,
            viewMapper = viewMapper,
            toStringConverter = toStringConverter,
            onClickAction = onClickAction,
            sortingComparator = sortingComparator,
        )
    }

    // The tutorial hint is shown only when there are no favorites and the keyboard is hidden.
    private fun updateViewState(
        previousViewState: ViewState,
        isKeyboardOpen: Boolean,
    ) {
        // With Success and 0 favorites, an open keyboard hides the group and a closed one shows
        // it; with 3 favorites it stays hidden either way.
        when (previousViewState) {
            ViewState.Loading -> binding.group.hide()
            ViewState.Error -> binding.group.hide()
            is ViewState.Success -> {
                if (previousViewState.favoritedUiStops.isEmpty()) {
                    if (isKeyboardOpen) binding.group.hide() else binding.group.show()
                } else {
                    binding.group.hide()
                }
            }
        }.exhaustive
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no bundle to start.
         */
        fun newInstance() = StopFavoritesFragment()
    }
}
