/*
 * Lists the user's favorite stops and turns view-model state and one-shot events into UI. The
 * config list given to newInstance is packed into the fragment arguments and read back when the
 * Koin view model is first created. From then on the view model drives the screen. View states
 * switch the progress bar, the help panels and the retry panel. Events open the edit-or-delete
 * sheet, the delete and rename dialogs, or pass a tapped stop to the host StopFavoritesListener,
 * and dialog confirmations call back into the view model. The view bindings exist only between
 * onCreateView and onDestroyView.
 */
package com.torravel.univ.lib.ui.allfavs

import adapter.UiStopFavoriteItemHelper
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import data.config.ConfigListBundler as ConfigListArguments
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.torravel.univ.R
import com.torravel.univ.databinding.BottomSheetFragmentEditOrDeleteBinding
import com.torravel.univ.databinding.FragmentAllFavsBinding
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.lib.ui.stopfavslist.UnivUiStopFavoriteHolder
import com.alrofen.transit.shared.R as SharedR
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.material.textfield.TextInputEditText
import mvi.EventObserver
import app.report.hide as gone
import app.report.show as visible
import app.nearby.stops.StopFavoritesViewModel
import app.nearby.stops.StopFavoritesContract
import app.univ.route.UnivUiStopFavorite
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import recycler.GenericAdapter
import app.map.ui.RetryPanel

/**
 * It lists all the favorite stops
 */
class AllFavsFragment : Fragment() {

    companion object {
        /**
         * buildArguments is an instance method that uses dataHolder, so it runs on the new
         * fragment inside apply. The list travels in the arguments Bundle, which the framework
         * restores when the fragment is recreated.
         */
        fun newInstance(configList: List<UnivAgencyAndType>) = AllFavsFragment().apply {
            arguments = buildArguments(configList)
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. The many !! uses assume a live view, so
     * they must only run inside that window.
     */
    private var binding: FragmentAllFavsBinding? = null
    private var retryBinding: SharedRetryBinding? = null

    /**
     * Packs the config list into a Bundle for buildArguments and unpacks it for readArguments.
     */
    private val dataHolder = ConfigListArguments()
    private val retryPanel = RetryPanel()

    private var listener: StopFavoritesListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement StopFavoritesListener. The safe cast gives null otherwise, and
        // the fragment fails at attach time instead of later, when a stop is tapped.
        listener = context as? StopFavoritesListener
        if (listener == null) {
            throw ClassCastException(
                "$context must implement StopFavoritesFragmentListener"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAllFavsBinding.inflate(inflater, container, false)
        // The retry views are bound from the same root, so the fragment layout has to contain the
        // shared retry layout.
        retryBinding = SharedRetryBinding.bind(binding!!.root)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        retryBinding = null
    }

    //region | View Model |

    private val viewModel: StopFavoritesViewModel by viewModel {
        // Runs when the view model is first created, with the configs read from
        // requireArguments(). That call throws if the fragment has no arguments, so the fragment
        // should be created through newInstance.
        parametersOf(readArguments(requireArguments()))
    }

    /**
     * Only the OK button removes the favorite; Cancel just closes the sheet. The delete icon
     * drawable is force-unwrapped, so that resource must resolve.
     */
    private fun showRemoveDialog(uiStopFavorite: UnivUiStopFavorite) {
        val dialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT))
        val drawable = AppCompatResources.getDrawable(requireContext(), SharedR.drawable.deleteIcon)!!
        dialog
            .icon(drawable = drawable)
            .title(res = SharedR.string.deleteFavoriteTitle)
            .message(res = SharedR.string.deleteFavoriteMessage)
            .positiveButton(res = SharedR.string.ok) {
                viewModel.removeFavorite(uiStopFavorite)
            }
            .negativeButton(res = SharedR.string.cancel)
            .show()
    }

    /**
     * Shown on a long press. The premium label is hidden for premium users and shown for everyone
     * else. The row click listeners are attached after show(), on the same inflated binding.
     */
    private fun showEditOrDeleteSheet(uiStopFavorite: UnivUiStopFavorite, isPremium: Boolean) {
        val sheetBinding = BottomSheetFragmentEditOrDeleteBinding.inflate(layoutInflater, null, false)
        val bottomSheetView = sheetBinding.root
        val premiumFeature = sheetBinding.tvPremium

        if (isPremium)
            premiumFeature.gone()
        else
            premiumFeature.visible()

        val dialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(
                view = bottomSheetView
            )
        dialog.show()

        sheetBinding.llEdit.setOnClickListener {
            // Edit waits 200 ms, then dismisses the sheet and asks the view model for the
            // favorite's details. Delete dismisses at once and opens the confirmation dialog
            // directly.
            bottomSheetView.postDelayed(
                {
                    dialog.dismiss()
                    viewModel.requestFavoriteDetails(uiStopFavorite)
                },
                200
            )
        }

        sheetBinding.llDelete.setOnClickListener {
            dialog.dismiss()
            showRemoveDialog(uiStopFavorite)
        }
    }

    private fun showRenameDialog(uiStopFavorite: UnivUiStopFavorite) {
        val dialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.dialogEditFav)
            .positiveButton(res = SharedR.string.ok) {
                val favStopName = it.getCustomView().findViewById<TextInputEditText>(R.id.etFavStopName).text
                // An empty or missing name sets customName to null instead of storing an empty
                // string. Any other text, including spaces only, is stored exactly as typed.
                if (favStopName.isNullOrEmpty())
                    viewModel.updateFavorite(
                        uiStopFavorite.copy(
                            favorite = uiStopFavorite.favorite.copy(customName = null)
                        )
                    )
                else
                    viewModel.updateFavorite(
                        uiStopFavorite.copy(
                            favorite = uiStopFavorite.favorite.copy(customName = favStopName.toString())
                        )
                    )
            }
            .negativeButton(res = SharedR.string.cancel)
        dialog.show()
        val view = dialog.getCustomView()
        // Prefills the field with the current custom name. With no custom name, the field stays
        // blank.
        uiStopFavorite.favorite.customName?.let {
            view.findViewById<TextInputEditText>(R.id.etFavStopName).setText(it)
        }
    }

    // Initializes the adapter
    private val adapter: GenericAdapter<UnivUiStopFavorite, UnivUiStopFavoriteHolder> by lazy {
        // Built lazily on its first use in onViewCreated. It is then kept for the fragment's
        // lifetime, so the same adapter is reattached when the view is recreated.
        GenericAdapter(
            layoutRes = R.layout.stopLayout,
            holderClass = UnivUiStopFavoriteHolder::class.java,
            viewModel = viewModel,
            itemHelper = UiStopFavoriteItemHelper(),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Routes the retry button to viewModel.onRetryPressed. This needs retryBinding, which is
        // only set once onCreateView has run.
        bindRetryPanel(retryBinding!!, viewModel::onRetryPressed)

        binding!!.rvFavorites.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(binding!!.rvFavorites.context, RecyclerView.VERTICAL))
            adapter = this@AllFavsFragment.adapter
        }

        // Update the favorites list every time the view state changes
        viewModel.getViewState().observe(viewLifecycleOwner) { viewState ->
            when (viewState) {
                StopFavoritesContract.ViewState.Loading -> showLoading()
                is StopFavoritesContract.ViewState.Success -> showFavorites(viewState.uiStopFavorites, viewState.allUiStops)
                StopFavoritesContract.ViewState.Error -> showError()
            }.exhaustive
        }

        // Each event maps to one UI action: a tapped stop goes to the host, a long press opens the
        // edit-or-delete sheet, and the two confirmation events open the delete and rename
        // dialogs.
        viewModel.getActions().observe(viewLifecycleOwner, EventObserver { event ->
            when (event) {
                is StopFavoritesContract.ViewEvent.StopSelected -> listener?.onStopSelected(event.uiStop)

                is StopFavoritesContract.ViewEvent.StopLongPress ->
                    showEditOrDeleteSheet(event.uiStopFavorite, event.isPremium)

                is StopFavoritesContract.ViewEvent.ShowDeleteConfirmationDialog ->
                    showRemoveDialog(event.uiStopFavorite)

                is StopFavoritesContract.ViewEvent.ShowEditConfirmationDialog ->
                    showRenameDialog(event.uiStopFavorite)
            }.exhaustive // if we add another event we need to handle it here
        })
    }

    private fun showError() {
        // Hides the spinner and both help panels before showing the retry panel. The list adapter
        // is not cleared, so rows from an earlier success remain.
        binding!!.progressBar.gone()
        binding!!.noFavoritesHelpRootLl.gone()
        binding!!.oneFavoriteHelpRootLl.gone()
        showRetryState()
    }
    //endregion

    //region | Helper functions |

    private fun showLoading() {
        // Also hides the retry panel, so a retry that is loading no longer shows the error state.
        binding!!.progressBar.visible()
        binding!!.noFavoritesHelpRootLl.gone()
        binding!!.oneFavoriteHelpRootLl.gone()
        showContentState()
    }

    private fun showFavorites(uiStopFavorites: List<UnivUiStopFavorite>, allUiStops: List<UnivUiStop>) {
        // The adapter gets the new list even when it is empty, before the help panels are chosen.
        adapter.setData(uiStopFavorites)
        binding!!.progressBar.gone()
        // The help panel depends on the count. With 0 favorites, noFavoritesHelp shows. With
        // exactly 1, oneFavoriteHelp shows. With 2 or more, for example 3, both are hidden and
        // only the list remains.
        when {
            uiStopFavorites.isEmpty() -> {
                binding!!.noFavoritesHelpRootLl.visible()
                binding!!.oneFavoriteHelpRootLl.gone()
            }
            uiStopFavorites.size == 1 -> {
                binding!!.noFavoritesHelpRootLl.gone()
                binding!!.oneFavoriteHelpRootLl.visible()
            }
            else -> {
                binding!!.noFavoritesHelpRootLl.gone()
                binding!!.oneFavoriteHelpRootLl.gone()
            }
        }

        showContentState()
    }

    /**
     * These three methods are thin wrappers over retryPanel. retryPanel is created with the
     * fragment and bound to the retry views in onViewCreated.
     */
    fun showContentState() {
        retryPanel.hideRetry()
    }

    fun showRetryState() {
        retryPanel.showRetry()
    }

    fun bindRetryPanel(binding: SharedRetryBinding, onRetryPressedAction: () -> Unit) {
        retryPanel.bind(binding, onRetryPressedAction)
    }

    //endregion

    //region | Communication |

    interface StopFavoritesListener {
        /**
         * Implemented by the host activity and checked in onAttach. AllFavsActivity opens the
         * stop's details from here.
         */
        fun onStopSelected(uiStop: UnivUiStop)
    }
    //endregion

    //region | View Model arguments |

    fun buildArguments(
        configList: List<UnivAgencyAndType>,
    ): Bundle = dataHolder.toBundle(configList)

    /**
     * Reads back the list written by buildArguments. It is called from the view model factory with
     * this fragment's arguments Bundle.
     */
    fun readArguments(bundle: Bundle): List<UnivAgencyAndType> = dataHolder.fromBundle(bundle)

    //endregion
}
