/*
 * Hosts a three-tab section under a bottom navigation bar, with a banner ad and an up arrow that
 * closes it. A bottom-bar tap is turned into a TabKind and sent to TabViewModel. The view model's
 * selectedTab LiveData then calls back into onSelectedTabChanged, which swaps fragments and sets
 * the toolbar title. Fragments are kept in the fragment manager under each tab's tag and are
 * hidden rather than removed, so switching back reuses the earlier instance.
 */
package com.alrofen.zaragoza.bustranviacercanias.ui.telsaren

import ads.AdUnitId
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import ads.activity.BannerAdActivity
import com.alrofen.zaragoza.bustranviacercanias.databinding.ActivityTelsarenSectionBinding
import app.lines2.TelsaRenLinesFragment
import app.lines2.StopFavoritesFragment
import app.lines2.StopsMapFragment
import app.home.TabViewModel
import ids.ViewIds
import logging.Logger
import navigation.TabRouter
import org.koin.androidx.viewmodel.ext.android.viewModel
import strings.StringIds
import app.tabs.TabKind

class TelsaRenSectionActivity : BannerAdActivity(AdUnitId.BannerAd("telsaren")) {
    companion object {
        fun start(context: Context) =
            context.startActivity(Intent(context, TelsaRenSectionActivity::class.java))
    }

    private lateinit var binding: ActivityTelsarenSectionBinding

    private val viewModel: TabViewModel by viewModel()


    private val tabRouter = TabRouter()

    /**
     * Tab whose fragment is currently shown. It is null until the first selection arrives, and
     * showTab compares against it to skip redundant transactions.
     */
    private var selectedTab: TabKind? = null

    private fun updateTitle(selectedTab: TabKind) {
        supportActionBar?.setTitle(
            when (selectedTab) {
                TabKind.LineFavoritesTab -> getString(StringIds.lineFavoritesTitle)
                TabKind.StopFavoritesTab -> getString(StringIds.stopFavoritesTitle)
                TabKind.StopsMapTab -> getString(StringIds.stopsMapTitle)
            }
        )
    }

    private fun createFragment(tab: TabKind): Fragment =
        when (tab) {
            TabKind.LineFavoritesTab -> TelsaRenLinesFragment.create()
            TabKind.StopFavoritesTab -> StopFavoritesFragment.newInstance()
            TabKind.StopsMapTab -> StopsMapFragment.newInstance()
        }

    /**
     * Does not change the screen itself: it only reports the tab to the view model, and the UI
     * updates when selectedTab is observed. An item id outside the three known ones throws
     * IllegalArgumentException.
     */
    private fun handleNavigationItemSelected(item: MenuItem): Boolean {
        val route = when (item.itemId) {
            ViewIds.lineFavoritesItem -> TabKind.LineFavoritesTab
            ViewIds.stopFavoritesItem -> TabKind.StopFavoritesTab
            ViewIds.stopsMapItem -> TabKind.StopsMapTab
            else -> throw IllegalArgumentException("Not a valid id: ${item.itemId}")
        }
        viewModel.selectTab(route)
        // Returning true lets the bottom navigation mark the tapped item as selected.
        return true
    }

    // Reselecting the current tab does nothing
    private fun handleNavigationItemReselected(item: MenuItem) {
    }

    private fun onSelectedTabChanged(tab: TabKind) {
        showTab(tab)
        updateTitle(tab)
    }

    private fun showTab(selectedTab: TabKind) {
        logFragmentVisibility()
        // Selecting the tab already shown commits no transaction, though onSelectedTabChanged
        // still resets the title.
        if (this.selectedTab == selectedTab) {
            return
        }
        // Swap the previous tab's fragment for the selected one, reusing it when it already exists
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            android.R.animator.fade_in,
            android.R.animator.fade_out
        )

        val previousTab = this.selectedTab
        val previousFragment = supportFragmentManager.findFragmentByTag(
            previousTab?.tag
        )

        // The previous fragment is hidden, not removed, so it keeps its state for a later return.
        if (previousFragment != null) {
            transaction.hide(previousFragment)
        }

        val fragment = supportFragmentManager.findFragmentByTag(selectedTab.tag)
        // The first visit to a tab creates its fragment and adds it under the tab's tag. Later
        // visits find it by that tag and just show it.
        if (fragment == null) {
            val newFragment = createFragment(selectedTab)
            transaction.add(ViewIds.fragmentContainer, newFragment, selectedTab.tag)
        } else {
            transaction.show(fragment)
        }
        // commit() is asynchronous, so the swap takes effect after this method returns, while
        // selectedTab is updated at once.
        transaction.commit()
        this.selectedTab = selectedTab
    }

    /**
     * Logs, before each tab switch, whether each tab's fragment is visible. It prints null for a
     * tab whose fragment was never added.
     */
    fun logFragmentVisibility() {
        Logger.log("----")
        listOf(
            TabKind.StopFavoritesTab,
            TabKind.StopsMapTab,
            TabKind.LineFavoritesTab
        ).forEach { tab ->
            Logger.log("${tab.tag} visible: ${supportFragmentManager.findFragmentByTag(tab.tag)?.isVisible}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTelsarenSectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        with(binding.bottomNavigation) {
            setOnNavigationItemSelectedListener(::handleNavigationItemSelected)
            setOnNavigationItemReselectedListener(::handleNavigationItemReselected)
        }

        // The view model's selection is the only source for which tab is shown, and updates stop
        // when this activity is destroyed.
        viewModel.selectedTab.observe(this, ::onSelectedTabChanged)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the section rather than navigating to a parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
