/*
 * Shows one transit stop with its route chips, a favorite button and a list of real-time and
 * scheduled times. The stop arrives in the fragment arguments as JSON and is decoded when the view
 * model is first created, so it becomes that view model's only input. The view model pushes data
 * back through three LiveData streams and one flow of one-off events, all observed with
 * viewLifecycleOwner so nothing touches the binding after the view is gone. Each view state is
 * rebuilt into a fresh list of items and handed to ItemsAdapter. Clicks on the favorite and
 * refresh buttons go straight back into the view model.
 */
package com.torravel.univ.lib.ui.stoproutestimes

import styles.ChipAttributes
import providers.ConfigurationsProvider
import app.transit.items.ButtonListItem
import app.transit.items.ListItem
import app.transit.items.EmptyListItem as EmptyRoutesListItem
import app.transit.items.NoticeListItem as EmptyScheduledListItem
import app.transit.items.AlertListItem as ErrorListItem
import app.transit.items.ImageListItem
import app.transit.items.GroupListItem as RealTimesLoadingListItem
import app.transit.items.StubListItem as ScheduledErrorListItem
import app.transit.items.SummaryListItem as ScheduledLoadingListItem
import app.transit.items.ScheduledTimesHeaderListItem as SeparatorListItem
import app.transit.items.RealTimesHeaderListItem as StopHeaderListItem
import app.transit.items.TextListItem
import app.nearby.stops.StopRoutesTimesViewModel
import app.nearby.stops.StopRoutesTimesViewModel.FavoriteState
import app.nearby.stops.StopRoutesTimesViewModel.ViewState
import app.report.dpToPx
import app.report.fadeIn
import app.report.hide
import app.ui.list.ItemsAdapter
import common.FavoriteIconResources
import common.FavoriteSnackbarMessages
import com.torravel.univ.databinding.FragmentStopRoutesTimesBinding
import com.torravel.univ.domain.entities.UnivUiStop
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.snackbar.Snackbar
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

/**
 * Must be created through newInstance, because the view model reads the stop from the arguments
 * that newInstance writes.
 */
internal class StopRoutesTimesFragment : Fragment() {

    companion object {
        /**
         * Built once, on first use, and shared by every instance through the companion object, so
         * the Moshi reflection setup is not repeated per fragment.
         */
        private val cacheLazy: Lazy<JsonAdapter<UnivUiStop>> = lazy {
            Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(UnivUiStop::class.java)
        }
        /**
         * Each read goes through the lazy, so the first caller, whether serializing or
         * deserializing, pays the build cost.
         */
        private val stopSerializer: JsonAdapter<UnivUiStop>
            get() = cacheLazy.value

        // The stop travels in the arguments as JSON.
        private const val ARG_UI_STOP = "UI_STOP"
        /**
         * Returns the same bundle it wrote into, which lets newInstance assign the result directly
         * to arguments.
         */
        private fun Bundle.putStop(stop: UnivUiStop): Bundle = this.apply {
            putString(ARG_UI_STOP, stopSerializer.toJson(stop))
        }

        /**
         * Both non-null assertions throw if the argument key is absent or the JSON decodes to
         * null, and Moshi throws on malformed JSON, so a bundle not written by putStop fails here.
         */
        private fun Bundle.readStop() = getString(ARG_UI_STOP)!!.let { serializedStop ->
            stopSerializer.fromJson(serializedStop)!!
        }

        /**
         * The stop is serialized immediately, so later changes to the passed object do not reach
         * the fragment.
         */
        fun newInstance(uiStop: UnivUiStop): StopRoutesTimesFragment =
            StopRoutesTimesFragment().apply {
                arguments = Bundle().putStop(uiStop)
            }
    }

    /**
     * NONE skips locking because the first access happens on the main thread in onViewCreated;
     * requireArguments throws if the fragment has no arguments, and the decoded stop becomes the
     * Koin parameter for the view model.
     */
    private val viewModel: StopRoutesTimesViewModel by lazy(NONE) {
        getViewModel { parametersOf(requireArguments().readStop()) }
    }

    private var _binding: FragmentStopRoutesTimesBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * A fragment field rather than a view field, so the same adapter and its items outlive view
     * recreation; image presses on list rows are routed to onRealTimeImagePressed.
     */
    private val adapter by lazy {
        ItemsAdapter(this::onRealTimeImagePressed)
    }

    /**
     * ConfigurationsProvider fetched from Koin on first use; only getFeatures is called on it
     * here.
     */
    private val presenter by lazy(SYNCHRONIZED) { getKoin().get<ConfigurationsProvider>() }

    /**
     * Passes the raw image bytes to UnivRealTimesImageActivity.start together with the fragment's
     * context; requireContext throws if the fragment is detached.
     */
    private fun onRealTimeImagePressed(realTimesImageBytes: ByteArray) {
        UnivRealTimesImageActivity.start(requireContext(), realTimesImageBytes)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        _binding = FragmentStopRoutesTimesBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; after this the binding getter throws, which is why every
        // observer uses viewLifecycleOwner.
        _binding = null
    }

    /**
     * Only the home (up) id is handled; it forwards to the activity's back press and reports the
     * event as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Toolbar, menu and recycler are set up before any observer is registered, so the first
     * emissions already find a bound adapter and toolbar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as AppCompatActivity).setSupportActionBar(binding.toolbar)
        (requireActivity() as AppCompatActivity).supportActionBar?.run {
            // Shows the up arrow whose clicks reach onOptionsItemSelected as android.R.id.home.
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // Without this the fragment is not offered menu item selections, and the up arrow would do
        // nothing here.
        setHasOptionsMenu(true)

        binding.routesRecycler.run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            // Qualified this is needed because inside run an unqualified adapter would resolve to
            // the RecyclerView's own adapter property.
            adapter = this@StopRoutesTimesFragment.adapter
        }

        // Each emission sets the name, human id and icon, then appends one chip per route to
        // routesChips.
        viewModel.stopData.observe(viewLifecycleOwner) {
            binding.stopName.text = it.stop.name
            binding.stopHumanId.text = it.stop.humanId
            // The features for the stop's configuration supply both the service icon and the route
            // colouring logic used below.
            presenter.getFeatures(it.config).run {
                binding.stopIcon.setImageResource(serviceIconResId)
                it.routes.forEach { route ->
                    val backgroundColor = this.defaultRouteIconColoringLogic(route)
                    val chip = Chip(requireContext(), null, ChipAttributes.chipStyle).apply {
                        chipBackgroundColor =
                            ColorStateList.valueOf(Color.parseColor("#$backgroundColor"))
                        layoutParams = ChipGroup.LayoutParams(
                            ChipGroup.LayoutParams.WRAP_CONTENT,
                            requireContext().dpToPx(20f)
                        )
                        text = route.humanId
                    }
                    binding.routesChips.addView(chip)
                }
            }
        }

        // Favorite and NotFavorite swap the icon and fade the button in only when it is not
        // already visible, so repeated states do not replay the animation; FavoriteError hides the
        // button unless it is already GONE.
        viewModel.favoriteStates.observe(viewLifecycleOwner) {
            when (it) {
                is FavoriteState.Favorite -> binding.favoriteFab.run {
                    setImageResource(FavoriteIconResources.favorite)
                    if (visibility != View.VISIBLE) {
                        fadeIn()
                    }
                }
                FavoriteState.NotFavorite -> binding.favoriteFab.run {
                    setImageResource(FavoriteIconResources.notFavorite)
                    if (visibility != View.VISIBLE) {
                        fadeIn()
                    }
                }
                FavoriteState.FavoriteError -> binding.favoriteFab.run {
                    if (visibility != View.GONE) {
                        hide()
                    }
                }
            }.exhaustive
        }

        // Events are collected only while the view is at least STARTED; collection is cancelled on
        // stop, restarted on the next start, and ends for good with the view lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.viewEventsFlow.collect { viewEvents ->
                    if (viewEvents.showFavoriteAdded) {
                        // A favorite-added event shows a short snackbar and then asks the view
                        // model for a delayed refresh.
                        Snackbar.make(
                            binding.root,
                            FavoriteSnackbarMessages.favoriteAdded,
                            Snackbar.LENGTH_SHORT
                        )
                            .show()
                        viewModel.refreshAfterDelay()
                    }
                    // Checked independently of the added flag, so one event carrying both flags
                    // runs both branches in order.
                    if (viewEvents.showFavoriteRemoved) {
                        Snackbar.make(
                            binding.root,
                            FavoriteSnackbarMessages.favoriteRemoved,
                            Snackbar.LENGTH_SHORT
                        )
                            .show()

                        // Removal calls refreshAfterDelayOnce, not refreshAfterDelay as the added
                        // branch does.
                        viewModel.refreshAfterDelayOnce()
                    }
                }
            }
        }

        // Rebuilds the whole list from scratch on every state. The real-time section, when
        // present, starts with StopHeaderListItem and comes first; the scheduled section starts
        // with SeparatorListItem and comes after it.
        viewModel.viewStateLiveData.observe(viewLifecycleOwner) { viewState ->
            val items = mutableListOf<ListItem>()
            when (viewState) {
                ViewState.ScheduledLoading -> {
                    items.add(SeparatorListItem())
                    items.add(ScheduledLoadingListItem())
                }
                ViewState.ScheduledError -> {
                    items.add(SeparatorListItem())
                    items.add(ScheduledErrorListItem())
                }
                is ViewState.SuccessOnlyScheduledTimes -> {
                    items.add(SeparatorListItem())
                    // An empty schedule still shows the section with one EmptyScheduledListItem
                    // placeholder, rather than leaving the section blank.
                    if (viewState.stopRouteScheduledTimeList.isEmpty()) {
                        items.add(EmptyScheduledListItem())
                    } else {
                        items.addAll(viewState.stopRouteScheduledTimeList.map {
                            ImageListItem(it)
                        })
                    }
                }
                ViewState.RealTimesLoading -> {
                    items.add(StopHeaderListItem())
                    items.add(RealTimesLoadingListItem())
                }
                ViewState.RealTimesError -> {
                    items.add(StopHeaderListItem())
                    items.add(ErrorListItem())
                }
                is ViewState.SuccessOnlyRealTimes -> {
                    items.add(StopHeaderListItem())
                    // Same placeholder rule for real times: an empty list yields one
                    // EmptyRoutesListItem, and two times yield two TextListItem rows.
                    if (viewState.stopRoutesTimesList.isEmpty()) {
                        items.add(EmptyRoutesListItem())
                    } else {
                        items.addAll(viewState.stopRoutesTimesList.map { TextListItem(it) })
                    }
                }
                ViewState.ImageLoading -> {
                    items.add(StopHeaderListItem())
                    items.add(RealTimesLoadingListItem())
                }
                ViewState.ImageError -> {
                    items.add(StopHeaderListItem())
                    items.add(ErrorListItem())
                }
                is ViewState.SuccessOnlyRealTimesImage -> {
                    items.add(StopHeaderListItem())
                    // The real-time result here is an image, shown as a single ButtonListItem
                    // instead of text rows.
                    items.add(ButtonListItem(viewState.stopRoutesTimesImage))
                }
                // Both sections are loading at once, each headed and followed by its own loading
                // item.
                ViewState.PairLoadingRealScheduled -> {
                    items.add(StopHeaderListItem())
                    items.add(RealTimesLoadingListItem())
                    items.add(SeparatorListItem())
                    items.add(ScheduledLoadingListItem())
                }
                is ViewState.PairSuccessRealLoadingScheduled -> {
                    items.add(StopHeaderListItem())
                    if (viewState.stopRoutesRealTimesList.isEmpty()) {
                        items.add(EmptyRoutesListItem())
                    } else {
                        items.addAll(viewState.stopRoutesRealTimesList.map { TextListItem(it) })
                    }
                    items.add(SeparatorListItem())
                    items.add(ScheduledLoadingListItem())
                }
                is ViewState.PairSuccessRealSuccessScheduled -> {
                    items.add(StopHeaderListItem())
                    if (viewState.stopRoutesRealTimesList.isEmpty()) {
                        items.add(EmptyRoutesListItem())
                    } else {
                        items.addAll(viewState.stopRoutesRealTimesList.map { TextListItem(it) })
                    }
                    // Unlike the scheduled-only state, an empty schedule here drops the separator
                    // and the whole scheduled section; two real times and no scheduled times give
                    // StopHeaderListItem, TextListItem, TextListItem.
                    if (viewState.stopRouteScheduledTimeList.isNotEmpty()) {
                        items.add(SeparatorListItem())
                        items.addAll(viewState.stopRouteScheduledTimeList.map {
                            ImageListItem(it)
                        })
                    }
                }
                is ViewState.PairSuccessRealErrorScheduled -> {
                    items.add(StopHeaderListItem())
                    if (viewState.stopRoutesRealTimesList.isEmpty()) {
                        items.add(EmptyRoutesListItem())
                    } else {
                        items.addAll(viewState.stopRoutesRealTimesList.map {
                            TextListItem(it)
                        })
                    }
                    // The real-time rows stay visible while the scheduled section shows
                    // ScheduledErrorListItem.
                    items.add(SeparatorListItem())
                    items.add(ScheduledErrorListItem())
                }
                is ViewState.PairSuccessRealImageLoadingScheduled -> {
                    items.add(StopHeaderListItem())
                    items.add(ButtonListItem(viewState.stopRoutesRealTimesImage))
                    items.add(SeparatorListItem())
                    items.add(ScheduledLoadingListItem())
                }
                is ViewState.PairSuccessRealImageSuccessScheduled -> {
                    items.add(StopHeaderListItem())
                    items.add(ButtonListItem(viewState.stopRoutesRealTimesImage))
                    // The same omission rule applies when the real-time part is an image.
                    if (viewState.stopRouteScheduledTimeList.isNotEmpty()) {
                        items.add(SeparatorListItem())
                        items.addAll(viewState.stopRouteScheduledTimeList.map {
                            ImageListItem(it)
                        })
                    }
                }
                is ViewState.PairSuccessRealImageErrorScheduled -> {
                    items.add(StopHeaderListItem())
                    items.add(ButtonListItem(viewState.stopRoutesRealTimesImage))
                    items.add(SeparatorListItem())
                    items.add(ScheduledErrorListItem())
                }
                is ViewState.PairLoadingRealSuccessScheduled -> {
                    items.add(StopHeaderListItem())
                    items.add(RealTimesLoadingListItem())
                    // Real times are still loading while scheduled times are already known; the
                    // scheduled section again appears only when its list is non-empty.
                    if (viewState.stopRouteScheduledTimeList.isNotEmpty()) {
                        items.add(SeparatorListItem())
                        items.addAll(viewState.stopRouteScheduledTimeList.map {
                            ImageListItem(it)
                        })
                    }
                }
                is ViewState.PairLoadingRealImageSuccessScheduled -> {
                    items.add(StopHeaderListItem())
                    items.add(RealTimesLoadingListItem())
                    if (viewState.stopRouteScheduledTimeList.isNotEmpty()) {
                        items.add(SeparatorListItem())
                        items.addAll(viewState.stopRouteScheduledTimeList.map {
                            ImageListItem(it)
                        })
                    }
                }
                // Produces exactly the same four items as PairLoadingRealScheduled.
                ViewState.PairLoadingRealImage -> {
                    items.add(StopHeaderListItem())
                    items.add(RealTimesLoadingListItem())
                    items.add(SeparatorListItem())
                    items.add(ScheduledLoadingListItem())
                }
                ViewState.PairErrorRealImageLoading -> {
                    items.add(StopHeaderListItem())
                    items.add(ErrorListItem())
                    items.add(SeparatorListItem())
                    items.add(ScheduledLoadingListItem())
                }
                is ViewState.PairErrorRealSuccessScheduled -> {
                    // The real-time section shows an error, but the scheduled section is always
                    // kept, falling back to EmptyScheduledListItem when the list is empty.
                    items.add(StopHeaderListItem())
                    items.add(ErrorListItem())
                    items.add(SeparatorListItem())
                    if (viewState.stopRouteScheduledTimeList.isEmpty()) {
                        items.add(EmptyScheduledListItem())
                    } else {
                        items.addAll(viewState.stopRouteScheduledTimeList.map {
                            ImageListItem(it)
                        })
                    }
                }
                is ViewState.PairErrorRealImageSuccessScheduled -> {
                    items.add(StopHeaderListItem())
                    items.add(ErrorListItem())
                    items.add(SeparatorListItem())
                    if (viewState.stopRouteScheduledTimeList.isEmpty()) {
                        items.add(EmptyScheduledListItem())
                    } else {
                        items.addAll(viewState.stopRouteScheduledTimeList.map {
                            ImageListItem(it)
                        })
                    }
                }
                // Both sections render as errors, giving four items: header, ErrorListItem,
                // separator, ScheduledErrorListItem.
                ViewState.RealTimesAndScheduledRequested -> {
                    items.add(StopHeaderListItem())
                    items.add(ErrorListItem())
                    items.add(SeparatorListItem())
                    items.add(ScheduledErrorListItem())
                }
                // Renders the same four items as RealTimesAndScheduledRequested.
                ViewState.ImageAndScheduledRequested -> {
                    items.add(StopHeaderListItem())
                    items.add(ErrorListItem())
                    items.add(SeparatorListItem())
                    items.add(ScheduledErrorListItem())
                }
                // Matches PairErrorRealImageLoading: a real-time error beside a scheduled section
                // that is still loading.
                ViewState.ImageErrorAfterScheduled -> {
                    items.add(StopHeaderListItem())
                    items.add(ErrorListItem())
                    items.add(SeparatorListItem())
                    items.add(ScheduledLoadingListItem())
                }
            }
            // The full list replaces the adapter's contents each time; nothing from the previous
            // state is carried over.
            adapter.submitItems(items)
        }

        binding.favoriteFab.setOnClickListener {
            // The outcome is not handled here; it returns later through favoriteStates and
            // viewEventsFlow.
            viewModel.onFavoriteClicked()
        }

        binding.refreshButton.setOnClickListener {
            // The refreshed content arrives back through viewStateLiveData and rebuilds the list
            // above.
            viewModel.onViewStateChanged()
        }
    }
}
