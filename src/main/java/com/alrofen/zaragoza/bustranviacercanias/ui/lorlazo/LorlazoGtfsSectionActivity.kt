/*
 * Bottom-navigation clicks only pass a tab to the TabViewModel, and the screen changes when the
 * view model's currentTab flow emits. Each emitted tab swaps the fragment in the container and
 * sets the toolbar title. Fragments are kept in the fragment manager under their tab's tag: they
 * are detached when another tab is shown and reattached when their tab returns.
 * removeRestoredFragments runs before the collector starts adding fragments.
 */
package com.alrofen.zaragoza.bustranviacercanias.ui.lorlazo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.lorlazo.ui.LorlazoScheduledFavoritesFragment
import app.report.removeRestoredFragments
import app.ui.tabs.Tab
import app.ui.tabs.TabViewModel
import ads.AdUnitId
import ads.activity.BannerAdActivity
import com.alrofen.transit.lorlazo.lib.ui.gtfs.LorlazoGtfsStopFavoritesFragment
import com.alrofen.zaragoza.bustranviacercanias.databinding.ActivityLorlazoGtfsSectionBinding
import resources.StringResources
import views.ViewIds
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Hosts the cercanías GTFS sections and switches between them with a bottom navigation bar.
 */
class LorlazoGtfsSectionActivity : BannerAdActivity(AdUnitId.BannerAd("lorlazo")) {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LorlazoGtfsSectionActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Resolved through Koin, so the selected tab is held by the view model rather than by this
     * activity.
     */
    private val viewModel: TabViewModel by viewModel()

    private lateinit var binding: ActivityLorlazoGtfsSectionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        removeRestoredFragments(savedInstanceState)

        binding = ActivityLorlazoGtfsSectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        binding.bottomNavigation.setOnItemSelectedListener { item -> onTabItemSelected(item) }
        binding.bottomNavigation.setOnItemReselectedListener { item -> onTabItemReselected(item) }

        // Collection stops below STARTED and begins again on each start, so showFragment may get
        // the tab that is already shown; it then finds that fragment by tag and attaches it
        // instead of adding a copy.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.currentTab.collect { tab ->
                    showFragment(tab)
                    updateTitle(tab)
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed();
        return true
    }

    /**
     * Called only when no fragment with the tab's tag exists, and each call builds a new instance.
     */
    private fun createFragment(tab: Tab): Fragment = when (tab) {
        Tab.StopFavoritesTab -> LorlazoGtfsStopFavoritesFragment.create()
        Tab.ScheduledTab -> LorlazoScheduledFavoritesFragment.create()
        Tab.MapTab -> PurchasesListener.newInstance()
        Tab.FaresTab -> PurchasesFragment.create()
    }

    private fun onTabItemSelected(item: MenuItem): Boolean {
        // Any item id not listed here selects FaresTab.
        val tab = when (item.itemId) {
            ViewIds.stopFavoritesItem -> Tab.StopFavoritesTab
            ViewIds.mapItem -> Tab.MapTab
            ViewIds.scheduledItem -> Tab.ScheduledTab
            else -> Tab.FaresTab
        }
        // The fragment is not swapped here; that happens when currentTab emits the new tab.
        viewModel.selectTab(tab)
        // Returning true lets the bar mark the item as selected.
        return true
    }

    // Reselecting the current tab does nothing.
    private fun onTabItemReselected(item: MenuItem) {
    }

    private fun showFragment(selectedTab: Tab) {
        // The fades apply to the detach and to the add or attach in this one transaction.
        val transaction = supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
        }

        // Fragment tags are tab tags, so this detaches every visible fragment except the
        // selected one. Detached fragments stay in the manager and can be found again below.
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment.isVisible && fragment.tag != selectedTab.tag) {
                transaction.detach(fragment)
            }
        }

        // Detached fragments are still found here. Going from stops to map detaches the stops
        // fragment and adds a new map fragment; going back to stops reattaches the old stops
        // fragment.
        val fragment = supportFragmentManager.findFragmentByTag(selectedTab.tag)
        if (fragment == null) {
            val newFragment = createFragment(selectedTab)
            transaction.add(ViewIds.fragmentContainer, newFragment, selectedTab.tag)
        } else {
            transaction.attach(fragment)
        }

        // commit is asynchronous, so the manager's fragment list updates after this method
        // returns.
        transaction.commit()
    }

    private fun updateTitle(tab: Tab) {
        supportActionBar?.title = when (tab) {
            Tab.StopFavoritesTab -> getString(StringResources.stopFavoritesTitle)
            Tab.ScheduledTab -> getString(StringResources.scheduledTitle)
            Tab.MapTab -> getString(StringResources.mapTitle)
            Tab.FaresTab -> getString(StringResources.faresTitle)
        }
    }
}
