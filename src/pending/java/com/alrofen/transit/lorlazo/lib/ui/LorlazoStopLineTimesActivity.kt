/*
 * Shows upcoming line times for one stop whose id comes in as an intent extra, with refresh and
 * favorite buttons. The presenter is injected with Koin, given this activity as its parameter, and
 * returned to the base class. loadData reads the stop id and asks the presenter to load. The
 * presenter answers through the View callbacks: loading and refresh state, the list for the
 * GenericAdapter, the stop description for the toolbar, and errors or empty results as toasts.
 * Favorite and refresh visuals live in two helpers, and their button presses reach the presenter
 * through small function classes.
 */
package com.alrofen.transit.lorlazo.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.transit.core.lib.ui.BaseMvpActivity
import app.transit.modules.lorlazo.R
import app.transit.modules.lorlazo.mvp.presenter.StopLineTimesPresenter
import app.transit.modules.common.ui.extensions.gone
import app.transit.modules.common.ui.extensions.visible
import app.widgets.recycler.adapter.GenericAdapter
import app.widgets.recycler.adapter.ItemCallbacks
import app.widgets.recycler.adapter.ItemComparator

import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoLineTimes
import com.alrofen.transit.shared.lib.ui.helpers.FavoriteView
import com.alrofen.transit.shared.lib.ui.helpers.FavoriteViewHelper
import com.alrofen.transit.shared.lib.ui.helpers.RefreshViewHelper
import com.alrofen.transit.shared.lib.ui.helpers.RefreshableView
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.LinearProgressIndicator

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Stop times Lorlazo activity. Shows the line times for the selected stop.
 */
internal class LorlazoStopLineTimesActivity : BaseMvpActivity(),
    FavoriteView, RefreshableView, StopLineTimesPresenter.View {

    /**
     * Owns the favorite button's drawing and its removal confirmation; it is configured in
     * onCreate through setupFavoriteButton, and the favorite callbacks below only forward to it.
     */
    private val favoriteHelper = FavoriteViewHelper()
    /**
     * Owns the refresh button, configured in onCreate through setupRefreshButton.
     */
    private val refreshHelper = RefreshViewHelper()

    // Presenter
    val presenter: StopLineTimesPresenter by inject { parametersOf(this) }

    /**
     * Hands the injected presenter to the base class, so both share one instance.
     */
    override fun initializePresenter(): BasePresenter = presenter

    /**
     * Built while the activity is constructed. Reading presenter here resolves the lazy Koin
     * injection at that moment, before onCreate. The presenter goes to the adapter and to
     * ItemCallbacks; the three false flags are passed through as they are.
     */
    private val adapter = GenericAdapter<LorlazoLineTimes, LorlazoLineTimesViewHolder>(
        R.layout.item_lorlazo_line_times,
        LorlazoLineTimesViewHolder::class.java,
        presenter, ItemComparator(), ItemCallbacks(presenter, false, false, false)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_lorlazo_stop_line_times)
        // Load up information bar
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.r(true)
        supportActionBar?.t(true)

        // Setup refresh button
        setupRefreshButton(findViewById(R.id.refreshFab),
            RefreshAction(presenter))

        // Setup favorite button
        setupFavoriteButton(
            this,
            findViewById(R.id.favoriteFab),
            R.drawable.ic_favorite_on,
            R.drawable.ic_favorite_off,
            RemoveFavoriteAction(presenter),
            FavoriteAction(presenter)
        )

        // A vertical list with a divider between rows, fed by the adapter built at construction.
        val stopListRecyclerView: RecyclerView = findViewById(R.id.rvLineTimes)
        stopListRecyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        stopListRecyclerView.h(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        stopListRecyclerView.adapter = adapter
    }

    override fun loadData() {
        // The stop id is required: start puts it under this key, and a launch without it throws on
        // the !! before the presenter is called.
        val stopId = intent.getStringExtra("LORLAZO_STOP_ID_EXTRA")!!
        presenter.loadStopLineTimes(stopId)
    }


    /**
     * The whole list from each load or refresh is handed to the adapter.
     */
    override fun showLineTimes(items: List<LorlazoLineTimes>) {
        adapter.updateItems(items)
    }

    /**
     * The progress bar is looked up again on each call rather than kept in a field.
     */
    override fun showLoading() {
        val progressBar: LinearProgressIndicator = findViewById(R.id.progressBar)
        progressBar.visible()
    }

    override fun hideLoading() {
        val progressBar: LinearProgressIndicator = findViewById(R.id.progressBar)
        progressBar.gone()
    }

    /**
     * Failures get a short toast, while showNoResults uses a long one.
     */
    override fun showError() {
        Toast.makeText(
            this,
            getString(R.string.error_generic), Toast.LENGTH_SHORT
        ).show()
    }

    override fun showNoResults() {
        Toast.makeText(
            this,
            getString(R.string.lorlazo_no_results),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * These favorite callbacks only forward, so how the button looks in each state is up to the
     * helper.
     */
    override fun showAsNotFavorite() {
        favoriteHelper.showAsNotFavorite()
    }

    override fun showFavoriteAdded() {
        favoriteHelper.showFavoriteAdded()
    }

    override fun showAsFavorite() {
        favoriteHelper.showAsFavorite()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Same closing slide as the section activity, paired with the slide-in set in start.
     */
    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    /**
     * The toolbar is given the stop's description once the presenter has the stop info.
     */
    override fun showStopInfo(lorlazoStopInfo: StopInfo) {
        supportActionBar?.w(lorlazoStopInfo.description)
    }

    /**
     * The removal action the helper got in onCreate is RemoveFavoriteAction, which reports the
     * confirmation to the presenter.
     */
    override fun showRemoveFavoriteConfirmation() {
        favoriteHelper.showRemoveFavoriteConfirmation()
    }

    override fun showFavoriteRemoved() {
        favoriteHelper.showFavoriteRemoved()
    }

    /**
     * Configures the favorite button to get the callbacks for when the
     * favorite button has been selected or unselected
     * @param context Context
     * @param favoriteView box to work with
     * @param favoriteResId Resource id for selected favorite
     * @param notFavoriteResId Resource id for not a favorite
     * @param favoriteRemovalConfirmationAction Function to call for removing the favorite
     * @param favoritePressedAction Function to call to add as favorite
     */
    fun setupFavoriteButton(
        context: Context,
        favoriteView: FloatingActionButton,
        @DrawableRes favoriteResId: Int,
        @DrawableRes notFavoriteResId: Int,
        favoriteRemovalConfirmationAction: () -> Unit,
        favoritePressedAction: () -> Unit
    ) {
        // Arguments go through in the same order; onCreate passes ic_favorite_on as the favorite
        // image and ic_favorite_off as the not-favorite one.
        favoriteHelper.setup(
            context, favoriteView,
            favoriteResId, notFavoriteResId,
            favoriteRemovalConfirmationAction, favoritePressedAction
        )
    }

    /**
     * Configures the refresh button to get the callbacks for when the
     * refresh button has been selected.
     * @param refresView box to work with
     * @param refreshPressedAction Function to call when the refresh button is pressed
     */
    fun setupRefreshButton(
        refresView: View,
        refreshPressedAction: () -> Unit) {
        // In onCreate the view is refreshFab and the action is a RefreshAction.
        refreshHelper.setup(refresView, refreshPressedAction)
    }

    /**
     * Refresh state is shown only through the refresh helper, separate from the progress bar used
     * by showLoading.
     */
    override fun startRefreshing() {
        refreshHelper.startRefreshing()
    }

    override fun stopRefreshing() {
        refreshHelper.stopRefreshing()
    }

    // Callbacks

    /**
     * Callback for refresh action
     */
    private class RefreshAction(private val presenter: StopLineTimesPresenter)
        : () -> Unit {

        /**
         * Holds only the presenter, not the activity, so the helper can call it without a
         * reference back to this screen.
         */
        override fun invoke() {
            callPresenter()
        }

        private fun callPresenter() {
            // Presenter call
            presenter.onRefreshPressed()
        }
    }

    /**
     * Callback for when the removal of the favorite has been confirmed
     */
    private class RemoveFavoriteAction(private val presenter: StopLineTimesPresenter)
        : () -> Unit {

        /**
         * Called by the favorite helper once removal is confirmed, and forwards that to the
         * presenter.
         */
        override fun invoke() {
            callPresenter()
        }

        private fun callPresenter() {
            // Presenter call
            presenter.onRemoveFavoriteConfirmed()
        }
    }

    /**
     * Callback for when the favorite button has been pressed
     */
    private class FavoriteAction(private val presenter: StopLineTimesPresenter)
        : () -> Unit {

        /**
         * Called by the favorite helper when the button is pressed to add a favorite.
         */
        override fun invoke() {
            callPresenter()
        }

        private fun callPresenter() {
            // Presenter call
            presenter.onFavoritePressed()
        }
    }


    companion object {
        /**
         * Opens the times screen for stopId and slides it in from the right when the caller is an
         * AppCompatActivity.
         */
        fun start(
            context: Context,
            stopId: String
        ) {
            val intent = Intent(context, LorlazoStopLineTimesActivity::class.java)
            // The key must match the one read in loadData, or loadData's !! throws.
            intent.putExtra("LORLAZO_STOP_ID_EXTRA", stopId)
            context.startActivity(intent)
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

}
