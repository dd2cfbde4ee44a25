/*
 * Shows upcoming line times for one stop, whose id arrives as an intent extra and is passed to the
 * Koin-built view model. onCreate inflates the binding, wires the list, the refresh button and the
 * favorite button to their delegate controllers, then observes four view model streams. Stop
 * details fill the header and line chips, load state drives the adapter and the progress, empty
 * and error views, favorite status swaps the icon, and favorite result events trigger messages.
 * The FavoriteControl and DialogActions calls are forwarded to the two delegates, and binding must
 * be assigned before any observer fires.
 */
package com.alrofen.transit.telsaren.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.telsaren.favorites.TelsaRenStopViewModel
import app.telsaren.favorites.TelsaRenStopViewModel.TelsaRenStopState
import list.DefaultItemDiffCallback as LineCallbacks
import app.map.ui.DialogActions
import app.map.ui.FavoriteButton
import app.map.ui.FavoriteControl
import app.map.ui.RefreshButtonController
import app.report.dpToPx
import app.report.hide
import app.report.show
import binders.FavoriteStore
import app.ui.viewmodel.FavoriteState
import app.ui.viewmodel.ViewState
import ads.activity.SimpleAdsActivity
import com.alrofen.transit.telsaren.databinding.ActivityTelsarenStopLineTimesBinding
import com.alrofen.transit.telsaren.domain.entities.TelsaRenLineTimes
import com.alrofen.transit.telsaren.lib.ui.viewholder.TelsaRenLinesTimesViewHolder
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import common.R as CommonR
import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogWrapper
import telsaren.R
import list.GenericListAdapter
import mvi.EventObserver
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class TelsaRenStopLineTimesActivity : SimpleAdsActivity(), FavoriteControl, DialogActions {

    /**
     * Builds an explicit intent that carries the stop id under TELSAREN_STOP_ID_EXTRA, the same
     * key the viewModel lambda reads back.
     */
    companion object Launcher {
        private const val TELSAREN_STOP_ID_EXTRA = "TELSAREN_STOP_ID_EXTRA"

        fun start(context: Context, stopId: String) {
            Intent(context, TelsaRenStopLineTimesActivity::class.java)
                .apply { putExtra(TELSAREN_STOP_ID_EXTRA, stopId) }
                .let { context.startActivity(it) }
        }
    }

    private lateinit var binding: ActivityTelsarenStopLineTimesBinding

    private val favoriteDelegate = FavoriteButton()

    private val refreshDelegate = RefreshButtonController()

    /**
     * The extra is read on the first access to viewModel inside onCreate; a launch without the
     * extra passes null as the parameter.
     */
    private val viewModel: TelsaRenStopViewModel by viewModel {
        parametersOf(intent.getStringExtra(TELSAREN_STOP_ID_EXTRA))
    }

    private val favoriteStore: FavoriteStore by inject()

    /**
     * Lazy, so the adapter is created on first use in onCreate; it inflates line_row_layout rows,
     * receives the view model and uses LineCallbacks to diff items.
     */
    private val adapter by lazy {
        GenericListAdapter<TelsaRenLineTimes, TelsaRenLinesTimesViewHolder>(
            R.layout.line_row_layout,
            TelsaRenLinesTimesViewHolder::class.java,
            viewModel,
            LineCallbacks()
        )
    }

    /**
     * No presenter is used here; all screen state comes from the view model observers.
     */
    override fun getPresenter(): BasePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTelsarenStopLineTimesBinding.inflate(layoutInflater)
        val root = binding.root
        setContentView(root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@TelsaRenStopLineTimesActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@TelsaRenStopLineTimesActivity.adapter
        }
        // The main button triggers refresh; on the secondary button, pressing it calls
        // startObserving and confirming removal calls stopObserving.
        val refreshFab = binding.floatingActionButton
        setupRefresh(refreshFab, viewModel::refresh)
        val favoriteFab = binding.secondaryFloatingButton
        setupFavorite(
            context = this,
            favoriteView = favoriteFab,
            favoriteResId = CommonR.drawable.favorite_icon,
            notFavoriteResId = CommonR.drawable.not_favorite,
            favoriteRemovalConfirmationAction = viewModel::stopObserving,
            favoritePressedAction = viewModel::startObserving
        )

        // This retry button is visible only after showError, so it reruns the same refresh after a
        // failed load.
        binding.materialButton.setOnClickListener { view ->
            viewModel.refresh()
        }

        viewModel.stopLiveDataPublic.observe(this) {
            bindStop(it)
        }

        viewModel.stateLiveDataPublic.observe(this) {
            handleLineTimesState(it)
        }

        viewModel.favoriteStatus.observe(this) {
            handleEvent(it)
        }

        // Maps each ViewState to a favorite message: Loading asks for removal confirmation, Idle
        // shows the added message, Saved shows the removed message and Error shows the error
        // message. Because the when is an expression, the compiler requires every case to be
        // covered.
        viewModel.favoriteResults.observe(this, EventObserver { event ->
            when (event) {
                ViewState.Loading -> confirmRemoval()
                ViewState.Idle -> showFavoriteAddedMessage()
                ViewState.Saved -> onFavoriteSuccess()
                ViewState.Error -> showFavoriteErrorMessage()
            }.exhaustive
        })
    }

    fun setupFavorite(
        context: Context,
        favoriteView: FloatingActionButton,
        favoriteResId: Int,
        notFavoriteResId: Int,
        favoriteRemovalConfirmationAction: () -> Unit,
        favoritePressedAction: () -> Unit
    ) = favoriteDelegate.bind(
        context,
        favoriteView,
        favoriteResId,
        notFavoriteResId,
        favoriteRemovalConfirmationAction,
        favoritePressedAction
    )

    fun setupRefresh(refresView: View, refreshPressedAction: () -> Unit) =
        refreshDelegate.bindRefresh(refresView, refreshPressedAction)

    /**
     * Reached on ViewState.Saved, and it shows the removed message.
     */
    fun onFavoriteSuccess() {
        favoriteDelegate.showRemovedMessage()
    }

    override fun showFavoriteAddedMessage() = favoriteDelegate.showFavoriteAddedMessage()

    override fun showFavoriteErrorMessage() = favoriteDelegate.showFavoriteErrorMessage()

    override fun showNotFavoriteIcon() = favoriteDelegate.showNotFavoriteIcon()

    override fun confirmRemoval() = favoriteDelegate.confirmRemoval()

    override fun showFavoriteIcon() = favoriteDelegate.showFavoriteIcon()

    /**
     * The refresh delegate's prompt and dismiss calls are driven by load state: Loading dismisses,
     * while Success and Error show the prompt.
     */
    override fun showSettingsPrompt() = refreshDelegate.showSettingsPrompt()

    override fun dismiss() = refreshDelegate.dismiss()

    /**
     * Clears the chip group before adding chips, so repeated stop emissions replace the chips
     * instead of appending to them. One non-clickable chip is added per linesMap value, in the
     * map's value order. Its colour comes from favoriteStore.lineColorRes, its width wraps and its
     * height is 20dp converted to pixels.
     */
    private fun bindStop(stop: UiStop) = with(binding) {
        statusText.setText(stop.stop.humanId)
        binding.chipGroup.removeAllViews()
        stop.linesMap.values.toList().forEach { info ->
            Chip(this@TelsaRenStopLineTimesActivity, null, R.attr.lineChipStyle).apply {
                isClickable = false
                setChipBackgroundColorResource(favoriteStore.lineColorRes(info))
                layoutParams = ChipGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    this@TelsaRenStopLineTimesActivity.dpToPx(20f)
                )
                text = info.humanId
            }.let {
                binding.chipGroup.addView(it)
            }
        }
        subtitleText.setText(stop.stop.description)
    }


    /**
     * Loading shows progress and hides the empty and error views. Success replaces the adapter
     * items, hides progress and shows the empty text only for an empty list, for example zero line
     * times, so detailText becomes visible. Error hides progress and the empty text and shows the
     * error views, without clearing the adapter, so earlier rows stay on screen.
     */
    private fun handleLineTimesState(state: TelsaRenStopState) {
        when(state) {
            TelsaRenStopState.Loading -> {
                binding.progressIndicator.show()
                dismiss()
                hideNoIncoming()
                hideError()
            }

            is TelsaRenStopState.Success -> {
                adapter.setItems(state.lineTimesList)
                showSettingsPrompt()
                showLoadingIndicatorDone()
                if (state.lineTimesList.isEmpty()) {
                    showNoIncoming()
                } else {
                    hideNoIncoming()
                }
                hideError()
            }

            TelsaRenStopState.Error -> {
                showLoadingIndicatorDone()
                showSettingsPrompt()
                hideNoIncoming()
                showError()
            }
        }.exhaustive
    }

    /**
     * While the status is Unknown, the favorite button is hidden until Favorited or NotFavorited
     * arrives.
     */
    private fun handleEvent(state: FavoriteState) {
        when (state) {
            FavoriteState.Unknown -> showLoadingState()
            FavoriteState.NotFavorited -> showNotFavoriteIcon()
            FavoriteState.Favorited -> showFavoriteIcon()
        }.exhaustive
    }

    /**
     * titleText and materialButton appear and disappear together, making up the error message and
     * its retry action.
     */
    fun showError() = with(binding) {
        titleText.show()
        materialButton.show()
    }

    fun hideError() = with(binding) {
        titleText.hide()
        materialButton.hide()
    }

    /**
     * detailText is the "no incoming" notice, shown only for an empty Success list.
     */
    fun showNoIncoming() {
        binding.detailText.show()
    }

    fun hideNoIncoming() {
        binding.detailText.hide()
    }

    fun showLoadingState() {
        favoriteDelegate.hideFavoriteView()
    }

    private fun showLoadingIndicatorDone() {
        binding.progressIndicator.hide()
    }

    /**
     * The toolbar home/up item finishes this activity; every other item falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home  -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Builds a dialog with only a title and a message and no buttons, so the user closes it by
     * dismissing it.
     */
    fun showFavoriteDialog() {
        DialogWrapper(this).setTitle(CommonR.string.are_you_sure)
            .setMessage(CommonR.string.favorite_this_line)
            .show()
    }

    private fun onFavoriteClick(view: View) {
        showFavoriteDialog()
    }
}
