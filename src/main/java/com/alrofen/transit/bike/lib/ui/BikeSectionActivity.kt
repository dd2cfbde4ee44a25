/*
 * Hosts the bike section: a toolbar with an up arrow, plus bottom navigation that switches between
 * two tab fragments in one container. A navigation tap does not swap fragments itself; it only
 * calls viewModel.selectTab. The activity then reacts to each sectionState emission by showing
 * that tab's fragment and syncing the navigation selection. Each tab's fragment is added once
 * under the tab's tag and afterwards only hidden or shown. State is collected only while the
 * activity is at least started.
 */
package com.alrofen.transit.bike.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ads.AdUnitId
import ads.activity.BannerAdActivity
import bike.BikeViewModel
import bike.BikeViewModel.BikeTab
import com.alrofen.transit.bike.databinding.ActivityBikeSection2Binding
import com.alrofen.transit.bike.lib.R
import com.alrofen.transit.shared.lib.R as SharedR
import com.google.android.material.navigation.NavigationBarView
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class BikeSectionActivity : BannerAdActivity(AdUnitId.BannerAd("bike")) {

    companion object Launcher {
        fun launch(context: Context) {
            val intent = Intent(context, BikeSectionActivity::class.java)
            context.startActivity(intent)
            if (context is AppCompatActivity) {
                // The custom open animation is applied only when the caller is an
                // AppCompatActivity; other contexts start the activity with the default
                // transition.
                context.overridePendingTransition(SharedR.anim.activity_open_enter, SharedR.anim.activity_open_exit)
            }
        }
    }

    private lateinit var binding: ActivityBikeSection2Binding

    private val viewModel by viewModel<BikeViewModel>()

    /**
     * Called only when no fragment with the tab's tag exists yet, so each tab's fragment is
     * normally created once.
     */
    private fun createTabFragment(tab: BikeTab): Fragment = when (tab) {
        BikeTab.FavoritesTab -> WelriNiaFavoritesFragment.newInstance()
        BikeTab.MapTab -> BikeStationMapFragment.newInstance()
    }

    private fun showTabFragment(selectedTab: BikeTab) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)

        // Hides any visible fragment in the manager whose tag differs from the selected tab, not
        // only tab fragments, so that only one is visible in the container.
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment.isVisible && fragment.tag != selectedTab.tag) {
                fragmentTransaction.hide(fragment)
            }
        }

        // Lookup by tag also finds fragments the manager restored after recreation, so a tab is
        // not added a second time.
        val fragment = supportFragmentManager.findFragmentByTag(selectedTab.tag)
        if (fragment == null) {
            fragmentTransaction.add(R.id.fragment_container, createTabFragment(selectedTab), selectedTab.tag)
        } else {
            fragmentTransaction.show(fragment)
        }

        // commit schedules the transaction rather than running it immediately, so the hide and
        // show steps take effect together later.
        fragmentTransaction.commit()
    }

    private val onItemSelectedListener = NavigationBarView.OnItemSelectedListener { onNavigationItemSelected(it) }

    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        val selectedTab = when (item.itemId) {
            R.id.favorites_tab -> BikeTab.FavoritesTab
            R.id.map_tab -> BikeTab.MapTab
            else -> throw IllegalStateException("Not a valid tab id: ${item.itemId}")
        }
        viewModel.selectTab(selectedTab)
        // Returning true lets the bottom navigation mark the tapped item as selected.
        return true
    }

    // The listener is removed while syncing the selection so the change is not reported back to the view model.
    private fun updateNavigationSelection(selectedTab: BikeTab) {
        val itemId = when (selectedTab) {
            BikeTab.FavoritesTab -> R.id.favorites_tab
            BikeTab.MapTab -> R.id.map_tab
        }
        if (binding.bottomNavigation.selectedItemId != itemId) {
            binding.bottomNavigation.setOnItemSelectedListener(null)
            binding.bottomNavigation.selectedItemId = itemId
        }
        // Reattached on every call, even when the selection already matched, so the listener is
        // always set after a sync.
        binding.bottomNavigation.setOnItemSelectedListener(onItemSelectedListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBikeSection2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        supportActionBar?.setTitle(baseContext.getString(R.string.bike_section_title))

        // Attached before collection starts, so taps can reach the view model as soon as the
        // layout is shown.
        binding.bottomNavigation.setOnItemSelectedListener(onItemSelectedListener)

        lifecycleScope.launch {
            // The collector is cancelled when the activity drops below STARTED and launched again
            // on the next start.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.sectionState.collect { state ->
                        showTabFragment(state.selectedTab)
                        updateNavigationSelection(state.selectedTab)
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // The home arrow finishes this activity instead of navigating to a declared parent.
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

}
