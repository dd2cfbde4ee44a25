/*
 * Shows the line times for one tram stop and acts as the view of a presenter. start puts the stop
 * id into the launching intent, and onFirstResume hands that id to the presenter's loadStop. The
 * presenter then answers through the view callbacks at the end of the class, which fill the title,
 * the list, the progress bar and an error toast. The favorite and refresh buttons pass their
 * presses back to the same presenter. The FavoriteControl and DialogActions interface calls are
 * forwarded to those two button objects by class delegation.
 */
package com.alrofen.transit.tram.lib.ui

import ads.activity.SimpleAdsActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.map.ui.DialogActions
import app.map.ui.FavoriteButton
import app.map.ui.FavoriteControl
import app.map.ui.RefreshButtonController
import app.report.hide
import app.report.show
import app.tram.TramStopLineTimesPresenter
import resources.FavoriteIconResources
import resources.StringResources
import resources.TransitionAnimations
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.tram.databinding.ActivityTramStopLineTimesBinding
import com.alrofen.transit.tram.mvp.domain.entities.TramLineTimes
import com.alrofen.transit.tram.mvp.domain.entities.TramStopInfo
import list.GenericListAdapter
import layouts.LineTimesLayouts
import list.DefaultItemDiffCallback as LineTimesDiffCallback
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Every constructor parameter has a default, so Kotlin on the JVM also generates the no-argument
 * constructor the platform needs to create the activity.
 */
class TramStopLineTimesActivity(
        private val favoriteButton: FavoriteButton = FavoriteButton(),
        private val refreshButton: RefreshButtonController = RefreshButtonController(),
) : SimpleAdsActivity(), TramStopLineTimesPresenter.View,
        FavoriteControl by favoriteButton, DialogActions by refreshButton {
    private lateinit var binding: ActivityTramStopLineTimesBinding
    // The presenter is resolved with this activity as its parameter.
    private val stopPresenter: TramStopLineTimesPresenter by inject { parametersOf(this) }
    /**
     * The adapter is built during construction with stopPresenter, so the lazy injection resolves
     * the presenter at that point rather than on first use.
     */
    private val adapter = GenericListAdapter<TramLineTimes, TramLineTimesViewHolder>(LineTimesLayouts.ITEM, TramLineTimesViewHolder::class.java, stopPresenter, LineTimesDiffCallback())

    companion object {
        // The extra key written here must match the one read in onFirstResume.
        fun start(context: Context, stopId: String) {
            val starter = Intent(context, TramStopLineTimesActivity::class.java).apply {
                putExtra("TRAM_STOP_ID_EXTRA", stopId)
            }

            context.startActivity(starter)
            // The enter animation is applied only when the caller is an AppCompatActivity, and a
            // plain Context just starts the activity.
            if (context is AppCompatActivity) {
                context.overridePendingTransition(TransitionAnimations.ENTER, TransitionAnimations.HOLD)
            }
        }
    }

    override fun onFirstResume() {
        // The !! throws a NullPointerException if the activity was started without the extra, for
        // example by a path other than start.
        val stopId = intent.getStringExtra("TRAM_STOP_ID_EXTRA")!!
        stopPresenter.loadStop(stopId)
    }

    /**
     * The base activity reaches the presenter through this override.
     */
    public override fun getPresenter(): BasePresenter {
        return stopPresenter
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTramStopLineTimesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.actionBar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // Tapping the refresh button calls the presenter's onRefreshPressed.
        refreshButton.bindRefresh(
                binding.refreshFab,
                refreshPressedAction = stopPresenter::onRefreshPressed
        )
        // The two icon resources give the favorite button's look for each state. Both a press and
        // a confirmed removal go to the presenter.
        favoriteButton.bind(
                context = this,
                favoriteView = binding.favoriteFab,
                FavoriteIconResources.FAVORITE,
                FavoriteIconResources.NOT_FAVORITE,
                favoriteRemovalConfirmationAction = stopPresenter::onRemoveFavoriteConfirmed,
                favoritePressedAction = stopPresenter::onFavoritePressed
        )

        binding.lineTimesRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.lineTimesRecycler.adapter = adapter
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's home button closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        super.onPause()

        // The exit animation runs only when the activity is really closing, not each time it is
        // paused.
        if (isFinishing) {
            overridePendingTransition(TransitionAnimations.HOLD, TransitionAnimations.EXIT)
        }
    }

    override fun showLineTimes(items: List<TramLineTimes>) {
        // The list is replaced with the items the presenter supplies.
        adapter.setItems(items)
    }

    override fun showStopInfo(tramStopInfo: TramStopInfo) {
        // The stop's description becomes the action bar title.
        supportActionBar?.title = tramStopInfo.description
    }

    public override fun showLoading() {
        binding.progressBar.show()
    }

    public override fun hideLoading() {
        binding.progressBar.hide()
    }

    public override fun showErrorMessage() {
        Toast.makeText(this, getString(StringResources.LOAD_FAILED), Toast.LENGTH_SHORT).show()
    }
}
