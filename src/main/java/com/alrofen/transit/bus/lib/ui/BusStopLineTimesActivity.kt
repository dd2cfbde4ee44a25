/*
 * Shows the upcoming line times for one bus stop, identified by the stop id passed in the launch
 * intent. The injected presenter gets this activity as its view. onFirstResume asks it to load the
 * stop, and it answers through showLoading, showStopInfo, updateItems, hideLoading or
 * showLoadError. The refresh and favorite buttons are separate helper objects that back the
 * DialogActions and FavoriteControl interfaces, and onCreate wires their clicks to presenter
 * methods. Opening and closing use a matching pair of slide animations, set in start and in
 * onPause.
 */
package com.alrofen.transit.bus.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import appresources.Anims
import appresources.FavoriteIconResources
import appresources.Strings
import ads.activity.SimpleAdsActivity
import busresources.LayoutIdConstants
import com.alrofen.transit.bus.databinding.ActivityBusStopLineTimesBinding
import com.alrofen.transit.bus.lib.ui.viewholder.BusLinesTimesViewHolder
import com.alrofen.transit.bus.mvp.domain.entities.BusLineTimes
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import app.map.ui.DialogActions
import app.map.ui.FavoriteButton
import app.map.ui.FavoriteControl
import app.map.ui.RefreshButtonController
import list.DefaultItemDiffCallback as BusStopLineTimesItemCallback
import app.report.hide
import app.report.show
import favorites.firestore.LineLabelBinder
import list.GenericListAdapter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.bus.presenter.BusStopPresenter

/**
 * Every constructor parameter has a default, so Kotlin also supplies the no-argument constructor
 * Android uses to create activities. The same two instances back both the interface delegation and
 * the bindings made in onCreate.
 */
class BusStopLineTimesActivity(
    private val favoriteButton: FavoriteButton = FavoriteButton(),
    private val refreshButton: RefreshButtonController = RefreshButtonController(),
) : SimpleAdsActivity(), BusStopPresenter.StopTimesView, FavoriteControl by favoriteButton, DialogActions by refreshButton {

    companion object {
        /**
         * Callers must launch through here: onFirstResume reads this same extra key with !!, so
         * starting the activity without it throws there.
         */
        fun start(context: Context, stopId: String) {
            context.startActivity(Intent(context, BusStopLineTimesActivity::class.java).apply {
                putExtra("BUS_STOP_ID_EXTRA", stopId)
            })
            // Only an activity context can override its transition, so a launch from any other
            // context keeps the default animation.
            if (context is AppCompatActivity) {
                context.overridePendingTransition(Anims.slideIn, Anims.stay)
            }

        }
    }

    private lateinit var binding: ActivityBusStopLineTimesBinding
    /**
     * Koin resolves this lazily with this activity as the parameter. The adapter initializer below
     * reads it, so resolution happens while the activity is being constructed.
     */
    private val presenter: BusStopPresenter by inject { parametersOf(this) }
    override fun getPresenter(): BasePresenter = presenter
    private val lineLinksFormatter: LineLabelBinder by inject()
    /**
     * Rows are compared with the default item callback, and the adapter also receives the
     * presenter.
     */
    private val timesAdapter = GenericListAdapter<BusLineTimes, BusLinesTimesViewHolder>(
        LayoutIdConstants.busLineTimesItem,
        BusLinesTimesViewHolder::class.java,
        presenter,
        BusStopLineTimesItemCallback()
    )


    override fun onFirstResume() {
        presenter.loadStopTimes(intent.getStringExtra("BUS_STOP_ID_EXTRA")!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBusStopLineTimesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        refreshButton.bindRefresh(binding.refreshFab, presenter::refresh)

        // The button gets both icon resources and two presenter callbacks, one removing and one
        // toggling the favorite, with this activity as its host.
        favoriteButton.bind(
            this,
            binding.favoriteFab,
            FavoriteIconResources.favorite,
            FavoriteIconResources.notFavorite,
            presenter::removeFavorite,
            presenter::toggleFavorite
        )

        // The list is vertical and not reversed, with one row per BusLineTimes.
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = timesAdapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // The slide-out plays only when the activity is leaving for good, mirroring the slide-in
        // chosen in start. A pause caused by another screen keeps the default transition.
        if (isFinishing) {
            overridePendingTransition(Anims.stay, Anims.slideOut)
        }
    }

    override fun showRemovedMessage() = favoriteButton.showRemovedMessage()

    /**
     * Passes the whole new list to the adapter, which holds the diff callback set up above.
     */
    override fun updateItems(items: List<BusLineTimes>) {
        timesAdapter.updateItems(items)
    }

    override fun showStopInfo(stopInfo: StopInfo) {
        binding.firstText.text = stopInfo.humanId
        // Both the line ids and their human ids go to the label binder, which fills lineIdsTv.
        lineLinksFormatter.bindLineLabels(this, stopInfo.lineIds, stopInfo.humanLineIds, binding.lineIdsTv)
        binding.subtitleText.text = stopInfo.description
    }

    override fun showLoading() {
        binding.progressBar.show()
    }

    override fun hideLoading() {
        binding.progressBar.hide()
    }

    /**
     * Errors appear only as a short toast, and the header and list keep whatever they last showed.
     */
    override fun showLoadError() {
        Toast.makeText(this, getString(Strings.loadError), Toast.LENGTH_SHORT).show()
    }

}
