/*
 * Hosts the bus tabs. A bottom-navigation tap goes to TabViewModel.selectTab, and the view model's
 * selectedTab LiveData drives showTab, which swaps fragments by their tab tag. The view model, not
 * the menu, decides which tab is shown; the local selectedTab field only records what the fragment
 * manager currently shows.
 */
package com.alrofen.transit.bus.lib.ui

import ads.AdUnitId
import ads.activity.BannerAdActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.home.TabViewModel
import app.tabs.TabKind
import app.zentevik.BusLineFavoritesFragment
import app.zentevik.BusStopFavoritesFragment
import com.alrofen.zaragoza.bustranviacercanias.databinding.ActivityBusSectionBinding
import ids.ViewIds
import org.koin.androidx.viewmodel.ext.android.viewModel
import strings.StringIds

/**
 * Bus section: bottom navigation between the favourite stops, the favourite lines and the stops map, each tab's
 * fragment built once and shown/hidden by its tab tag.
 */
class BusSectionActivity : BannerAdActivity(AdUnitId.BannerAd("bus")) {
    companion object {
        fun start(context: Context) =
            context.startActivity(Intent(context, BusSectionActivity::class.java))
    }

    private lateinit var binding: ActivityBusSectionBinding

    private val viewModel: TabViewModel by viewModel()

    /**
     * The tab whose fragment was shown last; it is null until the first showTab, so that call
     * hides nothing.
     */
    private var selectedTab: TabKind? = null

    private fun createFragment(tab: TabKind): Fragment =
        when (tab) {
            TabKind.LineFavoritesTab -> BusLineFavoritesFragment.create()
            TabKind.StopFavoritesTab -> BusStopFavoritesFragment.create()
            TabKind.StopsMapTab -> BusStopsMapsTabFragment.create()
        }

    private fun titleOf(tab: TabKind): String =
        when (tab) {
            TabKind.LineFavoritesTab -> getString(StringIds.lineFavoritesTitle)
            TabKind.StopFavoritesTab -> getString(StringIds.stopFavoritesTitle)
            TabKind.StopsMapTab -> getString(StringIds.stopsMapTitle)
        }

    private fun handleNavigationItemSelected(item: MenuItem): Boolean {
        // Maps a menu item id to its tab. Any other id throws, so each new menu item needs a
        // branch here.
        val tab = when (item.itemId) {
            ViewIds.lineFavoritesItem -> TabKind.LineFavoritesTab
            ViewIds.stopFavoritesItem -> TabKind.StopFavoritesTab
            ViewIds.stopsMapItem -> TabKind.StopsMapTab
            else -> throw IllegalArgumentException("Not a valid id: ${item.itemId}")
        }
        // The tab is not shown here; it is shown when selectedTab emits the value back to showTab.
        viewModel.selectTab(tab)
        return true
    }

    private fun showTab(tab: TabKind) {
        supportActionBar?.title = titleOf(tab)
        // The title is set before this check, so a repeated emission of the same tab still
        // refreshes it but builds no transaction.
        if (selectedTab == tab) return
        val transaction = supportFragmentManager.beginTransaction()
        selectedTab?.let { previous ->
            supportFragmentManager.findFragmentByTag(previous.tag)?.let { transaction.hide(it) }
        }
        val fragment = supportFragmentManager.findFragmentByTag(tab.tag)
        // A fragment already found under the tag is shown again rather than added twice; a missing
        // one is created and added once.
        if (fragment == null) {
            transaction.add(ViewIds.fragmentContainer, createFragment(tab), tab.tag)
        } else {
            transaction.show(fragment)
        }
        transaction.commit()
        selectedTab = tab
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBusSectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        binding.bottomNavigation.setOnItemSelectedListener(::handleNavigationItemSelected)
        // Tapping the current tab again does nothing, so the tap never reaches selectTab.
        binding.bottomNavigation.setOnItemReselectedListener { }

        // Observed after the listeners are set; the LiveData's current value, if it has one, shows
        // the first tab.
        viewModel.selectedTab.observe(this, ::showTab)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this activity rather than navigating anywhere else.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
