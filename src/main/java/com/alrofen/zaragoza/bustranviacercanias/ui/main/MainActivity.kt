/*
 * Hosts the app's bottom-navigation tabs and swaps one fragment per tab in a shared container. The
 * view model's tabState flow drives the screen: each emission syncs the selected bar item,
 * refreshes the news badge and shows that tab's fragment. User taps go only to the view model's
 * selectTab, so the screen changes only when tabState emits. On creation it also passes on any
 * deep link and checks for a forced update.
 */
package com.alrofen.zaragoza.bustranviacercanias.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.home.RatingsViewModel
import com.alrofen.common.updater.mvp.domain.UpdateInfoSource
import com.torravel.purchases.lib.ui.PurchasesFragment
import com.google.android.material.navigation.NavigationBarView
import com.alrofen.zaragoza.bustranviacercanias.databinding.ActivityMainWithBottomMenuBinding
import share.ShareFragment
import kotlinx.coroutines.launch
import news.NewsItem
import news.list.NewsListFragment
import ids.ViewIds
import navigation.DeepLinkReceiver
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.LazyThreadSafetyMode

class MainActivity : AppCompatActivity() {
    companion object Launcher {
        /**
         * Builds an explicit intent with no extras or flags.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    private lateinit var binding: ActivityMainWithBottomMenuBinding
    private val viewModel: RatingsViewModel by viewModel<RatingsViewModel>()
    /**
     * Only isSaved() is read from this. It decides whether the news badge shows.
     */
    private val badgeCounter: NewsItem by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val updates: UpdateInfoSource by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainWithBottomMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A deep link the system delivered opens its screen over the main one.
        intent.data?.let { get<DeepLinkReceiver> { parametersOf(this) }.handleDeepLink(it.toString()) }
        // The forced update screen opens over this one when the update info asks for it.
        lifecycleScope.launch { updates.showIfForced(this@MainActivity) }

        // No real listener is attached yet, so setting the home item next reports nothing to the
        // view model. The listener is first attached in selectTab, after the first tabState
        // emission.
        binding.bottomNavigation.setOnItemSelectedListener(null)
        binding.bottomNavigation.setOnItemReselectedListener { ignoreReselect(it) }
        binding.bottomNavigation.selectedItemId = ViewIds.homeTab
        // Collection runs only while the activity is at least STARTED and restarts on each return
        // to STARTED. The bar is synced before the fragment is swapped.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.tabState.collect {
                    selectTab(it)
                    updateBadge()
                    showFragment(it)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the badge on each resume, since isSaved() may have changed while the activity
        // was in the background.
        updateBadge()
    }

    override fun onBackPressed() {
        // Go to background.
        moveTaskToBack(true)
    }

    private fun selectTab(tabNumber: RatingsViewModel.RatingsTab) {
        val itemId = when (tabNumber) {
            RatingsViewModel.RatingsTab.AdminTab -> ViewIds.adminTab
            RatingsViewModel.RatingsTab.HomeTab -> ViewIds.homeTab
            RatingsViewModel.RatingsTab.PremiumTab -> ViewIds.premiumTab
            RatingsViewModel.RatingsTab.NewsTab -> ViewIds.newsTab
            RatingsViewModel.RatingsTab.ShareTab -> ViewIds.shareTab
        }
        // Setting the id only when it differs keeps a repeated emission from reselecting the same
        // item.
        if (binding.bottomNavigation.selectedItemId != itemId) {
            // Detach the listener so the programmatic selection does not notify the view model.
            binding.bottomNavigation.setOnItemSelectedListener(null)
            binding.bottomNavigation.selectedItemId = itemId
        }
        // Runs on every emission, so the listener is present after the first one whether or not
        // the selection changed.
        binding.bottomNavigation.setOnItemSelectedListener(onItemSelected)
    }

    private val onItemSelected =
        NavigationBarView.OnItemSelectedListener { item -> onNavItemSelected(item) }

    /**
     * Fragments are kept and hidden rather than replaced, so each tab keeps its state. For
     * example, going from Home to News for the first time hides Home and adds a new News fragment
     * tagged with its label. Going back hides News and shows the existing Home one.
     */
    private fun showFragment(selectedTab: RatingsViewModel.RatingsTab) {
        val transaction = supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)

        for (fragment in supportFragmentManager.fragments) {
            // A fragment already tagged for the selected tab is never hidden, so reshowing the
            // current tab does not flicker.
            if (fragment.isVisible && fragment.tag != selectedTab.label) {
                transaction.hide(fragment)
            }
        }

        val fragment = supportFragmentManager.findFragmentByTag(selectedTab.label)
        if (fragment == null) {
            transaction.add(ViewIds.fragmentContainer, createFragment(selectedTab), selectedTab.label)
        } else {
            transaction.show(fragment)
        }
        transaction.commit()
    }

    /**
     * Called only when no fragment with the tab's label as its tag exists yet.
     */
    private fun createFragment(selectedTab: RatingsViewModel.RatingsTab): Fragment = when (selectedTab) {
        RatingsViewModel.RatingsTab.AdminTab -> AccountFragment.newInstance()
        RatingsViewModel.RatingsTab.HomeTab -> HomeFragment.newInstance()
        RatingsViewModel.RatingsTab.PremiumTab -> PurchasesFragment.newInstance(true)
        RatingsViewModel.RatingsTab.NewsTab -> NewsListFragment.create()
        RatingsViewModel.RatingsTab.ShareTab -> ShareFragment.create()
    }

    /**
     * Returning true lets the bar mark the tapped item as selected. An id outside the five tabs
     * throws.
     */
    private fun onNavItemSelected(item: MenuItem): Boolean {
        viewModel.selectTab(
            when (item.itemId) {
                ViewIds.homeTab -> RatingsViewModel.RatingsTab.HomeTab
                ViewIds.newsTab -> RatingsViewModel.RatingsTab.NewsTab
                ViewIds.premiumTab -> RatingsViewModel.RatingsTab.PremiumTab
                ViewIds.shareTab -> RatingsViewModel.RatingsTab.ShareTab
                ViewIds.adminTab -> RatingsViewModel.RatingsTab.AdminTab
                else -> throw kotlin.IllegalArgumentException("Unexpected tab id")
            }
        )

        return true
    }

    /**
     * getOrCreateBadge reuses the existing badge. The count is fixed at 1, and only its visibility
     * changes.
     */
    private fun updateBadge() {
        val badge = binding.bottomNavigation.getOrCreateBadge(ViewIds.newsTab)
        badge.number = 1
        badge.isVisible = badgeCounter.isSaved()
    }

    // Reselecting the current tab does nothing.
    private fun ignoreReselect(@Suppress("UNUSED_PARAMETER") item: MenuItem) {
    }
}
