/*
 * Shows transit lines in a RecyclerView together with an autocomplete search field, and switches
 * the visible views to match the view model's state. The view binding exists only between
 * onCreateView and onDestroyView, and onViewCreated does all the wiring: adapter, scroll and
 * button listeners, the autocomplete setup and two LiveData observers. Loading, Success and Error
 * states map to showLoading, showLines and showRetry, which set the progress indicator, search
 * field, floating button and retry group. On Success the same list goes both to the adapter and to
 * the autocomplete via setLines. Navigation events from the view model are passed on to the
 * injected navigator.
 */
package app.lines2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.map.ui.AutocompleteConfigurator
import app.map.ui.AutocompleteSetup as DefaultAutocompleteConfigurator
import binders.FavoriteStore
import com.alrofen.transit.telsaren.databinding.FragmentTelsarenLinesBinding
import com.alrofen.transit.telsaren.lib.ui.viewholder.TelsaRenLineInfoHolder
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import list.DefaultItemDiffCallback as ItemDiffCallback
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import app.report.hideKeyboard
import app.report.hide as hideView
import app.report.show as showView
import list.CleanListTouchCallback
import list.GenericListAdapter
import mvi.EventObserver
import navigation.ContextBoundStore
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.telsaren.favorites.TelsaRenLinesViewModel
import app.telsaren.favorites.TelsaRenLinesViewModel.ViewState
import res.LineResources
import res.LineRowIds
import res.LineRowLayout

class TelsaRenLinesFragment : Fragment(), AutocompleteConfigurator<LineInfo> {

    /**
     * The AutocompleteConfigurator interface is met by forwarding to this instance, which also
     * gets the item array through bindItems in setLines.
     */
    private val selection = DefaultAutocompleteConfigurator<LineInfo>()

    private val viewModel by viewModel<TelsaRenLinesViewModel>()

    /**
     * The Koin parameter calls requireContext(), so the first access must come after the fragment
     * is attached; only the events observer uses it.
     */
    private val navigator by inject<ContextBoundStore> { parametersOf(requireContext()) }

    /**
     * Gives a color resource for a line's humanId, used to tint each suggestion row's id badge.
     */
    private val colorMapper by inject<FavoriteStore>()

    /**
     * Set in onCreateView and cleared in onDestroyView; the non-null getter below throws if read
     * outside that window.
     */
    private var _binding: FragmentTelsarenLinesBinding? = null

    private val binding get() = _binding!!

    private var _retryBinding: SharedRetryBinding? = null

    private val retryBinding get() = _retryBinding!!

    /**
     * Lazy, so one adapter lives per fragment instance and is reused when the view is recreated;
     * the view model is handed to both the adapter and its touch callback.
     */
    private val lineAdapter by lazy {
        GenericListAdapter(
            LineRowLayout.telsarenLineItem,
            TelsaRenLineInfoHolder::class.java,
            viewModel,
            ItemDiffCallback(),
        ).also {
            it.setTouchCallback(CleanListTouchCallback(viewModel, true, false, false))
        }
    }

    override fun configure(
        context: Context,
        autoCompleteTextView: AutoCompleteTextView,
        failMessage: String,
        layoutResId: Int,
        viewMapper: (View?, LineInfo) -> View,
        toStringConverter: (LineInfo) -> String,
        onClickAction: (LineInfo) -> Unit,
        sortingComparator: Comparator<LineInfo>?,
    ) {
        // Forwards every argument unchanged, including a null sortingComparator when none is
        // given.
        selection.configure(
            context,
            autoCompleteTextView,
            failMessage,
            layoutResId,
            viewMapper,
            toStringConverter,
            onClickAction,
            sortingComparator,
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentTelsarenLinesBinding.inflate(inflater, container, false)
        // Bound to the same root as the main binding, so the retry views belong to this fragment's
        // own layout.
        _retryBinding = SharedRetryBinding.bind(binding.root)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping both references keeps the destroyed view tree from being held; any later
        // binding access throws.
        _binding = null
        _retryBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                binding.recyclerView.context,
                DividerItemDecoration.VERTICAL,
            )
        )

        binding.recyclerView.adapter = lineAdapter

        // Starting a drag hides the search field and shows the floating button, while
        // onSearchClick does the reverse.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    binding.textInputLayout.hideView()
                    binding.floatingActionButton.showView()
                }
            }
        })

        binding.floatingActionButton.setOnClickListener { onSearchClick(it) }

        retryBinding.retryButton.setOnClickListener { onRetryClick(it) }

        // sortingComparator is left at its default here; the row layout matches the one the list
        // adapter uses.
        configure(
            requireContext(),
            binding.autoCompleteText,
            getString(LineResources.lineSearchFailed),
            LineRowLayout.telsarenLineItem,
            viewMapper = { view, line ->
                val convertView = view!!
                val idTextView = convertView.findViewById<TextView>(LineRowIds.lineHumanId)

                idTextView.text = line.humanId
                convertView.findViewById<TextView>(LineRowIds.lineDescription).text = line.description

                // Longer line ids get a smaller text size so they fit the badge
                when {
                    // Longer ids get smaller text: "12345" has length 5 and gets 16f, ids of 7 or
                    // more get 12f, and ids shorter than 4 keep 20f.
                    line.humanId.length == 4 -> idTextView.textSize = 18f
                    line.humanId.length == 5 -> idTextView.textSize = 16f
                    line.humanId.length == 6 -> idTextView.textSize = 14f
                    line.humanId.length >= 7 -> idTextView.textSize = 12f
                    else -> idTextView.textSize = 20f
                }

                DrawableCompat.setTint(
                    idTextView.background.mutate(),
                    ContextCompat.getColor(
                        requireContext(),
                        colorMapper.colorOf(line.humanId),
                    )
                )

                convertView
            },
            toStringConverter = { line -> "${line.humanId} - ${line.description}" },
            onClickAction = { line ->
                hideKeyboard(activity as AppCompatActivity)
                viewModel.selectLine(line)
            },
        )

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // handlers never touch a cleared binding.
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            when (state) {
                ViewState.Loading -> showLoading()
                is ViewState.Success -> showLines(state.lines)
                ViewState.Error -> showRetry()
            }.exhaustive
        }

        // Each navigation event is passed straight to the context-bound navigator.
        viewModel.events.observe(
            viewLifecycleOwner,
            EventObserver { navigationEvent: ContextBoundStore.NavigationEvent ->
                navigator.handle(navigationEvent)
            }
        )
    }

    private fun onSearchClick(@Suppress("UNUSED_PARAMETER") button: View) {
        binding.textInputLayout.showView()
        binding.floatingActionButton.hideView()
    }

    private fun onRetryClick(@Suppress("UNUSED_PARAMETER") button: View) {
        // The retry only asks for new data; the screen changes when the next state comes through
        // the viewState observer.
        viewModel.refresh()
    }

    /**
     * Error state: only the retry group stays visible, and search is not offered.
     */
    private fun showRetry() {
        binding.progressIndicator.hideView()
        binding.floatingActionButton.hideView()
        binding.textInputLayout.hideView()
        retryBinding.retryGroup.showView()
    }

    /**
     * Loading state: only the progress indicator is shown.
     */
    private fun showLoading() {
        binding.progressIndicator.showView()
        binding.floatingActionButton.hideView()
        binding.textInputLayout.hideView()
        retryBinding.retryGroup.hideView()
    }

    private fun showLines(list: List<LineInfo>) {
        lineAdapter.setData(list)
        // Turning the list into an array of nullable items matches the type that setLines and
        // bindItems take.
        setLines(list.toTypedArray<LineInfo?>())

        binding.progressIndicator.hideView()
        // Search starts closed behind the floating button until the user taps it.
        binding.floatingActionButton.showView()
        binding.textInputLayout.hideView()
        retryBinding.retryGroup.hideView()
    }

    /**
     * Public, so autocomplete items can be replaced without changing the list adapter's data.
     */
    fun setLines(items: Array<LineInfo?>) {
        selection.bindItems(items)
    }

    companion object {

        /**
         * Factory with no arguments; the fragment reads nothing from a Bundle.
         */
        fun create() = TelsaRenLinesFragment()
    }
}
