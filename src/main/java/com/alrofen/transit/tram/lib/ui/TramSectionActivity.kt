/*
 * Hosts two tab pages, a favorites view and a map view, switched by bottom navigation through
 * TabSelectionPresenter. A tap goes to the presenter, which calls back onTabChanged and showTab.
 * onTabChanged adds the target view to the container and cross-fades it in, and HideViewListener
 * finishes the swap at animation end. The animating flag is set when a fade starts and cleared by
 * that listener, and tab taps are refused while it is set. Both pages are built lazily on first
 * use and join the activity lifecycle then.
 */
package com.alrofen.transit.tram.lib.ui

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ads.AdUnitId
import ads.activity.BannerAdActivity
import app.tram.TabSelectionPresenter
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.tram.databinding.ActivityTramSectionBinding
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener as KeyboardListener
import logging.Logger
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import sharedres.SharedAnims
import sharedres.SharedStrings
import tramres.TramIds
import tramres.TramStrings

class TramSectionActivity : BannerAdActivity(AdUnitId.BannerAd("tram")), TabSelectionPresenter.TabView {

    companion object {

        /**
         * When launched from an AppCompatActivity the open transition is applied; onPause applies
         * the matching close transition when finishing.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, TramSectionActivity::class.java))
            if (context is AppCompatActivity) {
                context.overridePendingTransition(SharedAnims.openEnter, SharedAnims.openExit)
            }
        }
    }

    /**
     * Exposes tabPresenter as a nullable BasePresenter so later resumes can call onStart.
     */
    private fun basePresenter(): BasePresenter? = tabPresenter

    /**
     * Assigned in onCreate; HideViewListener reaches the container through it, so no fade may
     * start before onCreate.
     */
    internal lateinit var binding: ActivityTramSectionBinding

    private val tabPresenter: TabSelectionPresenter =
        TabSelectionPresenter(this)

    /**
     * The view is built and registered as a lifecycle observer only on first access; favoritesLazy
     * exposes the Lazy so callers can test isInitialized without building it.
     */
    private val favoritesViewLazy: Lazy<TramStopFavoritesView> = lazy {
        TramStopFavoritesView(this).also { lifecycle.addObserver(it) }
    }

    fun favoritesView() = favoritesViewLazy.value

    fun favoritesLazy() = favoritesViewLazy

    /**
     * Built and registered as a lifecycle observer only when the map tab is first shown.
     */
    private val mapViewLazy: Lazy<TramStopMapView> = lazy {
        TramStopMapView(this).also { lifecycle.addObserver(it) }
    }

    fun mapView() = mapViewLazy.value

    /**
     * The first onResume picks the default tab; every later one calls onStart on the presenter
     * instead.
     */
    private var firstResume = true

    override fun onTabChanged(oldSelection: Int, newSelection: Int) {
        Logger.log("old $oldSelection -> new $newSelection")
        // Equal selections change nothing and leave animating untouched.
        if (oldSelection == newSelection) {
            Logger.log("ignore tab change are equal")
        } else {
            // Set before the animator starts so the navigation listener rejects taps until
            // HideViewListener clears it.
            animating = true
            // Twice the platform short animation time; e.g. a 200 ms setting gives a 400 ms fade.
            val config =
                2 * resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

            val oldView = visibleView
            // Tab 2 maps to the map view; any other value maps to favorites.
            val newView = if (newSelection == 2) {
                mapView()
            } else {
                favoritesView()
            }
            // The incoming view starts transparent but visible so the animator can fade it in from
            // the first frame.
            newView.alpha = 0f
            newView.visibility = View.VISIBLE
            binding.container.addView(newView)

            ValueAnimator
                .ofFloat(0f, 1f)
                .apply {
                    duration = config
                    // Alpha rises 0 to 1 on the new view while falling 1 to 0 on the old one; the
                    // old view is null on the first selection.
                    addUpdateListener { animation ->
                        val fraction = animation.animatedValue as Float

                        newView.alpha = fraction
                        oldView?.alpha = 1F - fraction
                    }
                    addListener(
                        HideViewListener(
                            oldView,
                            this@TramSectionActivity,
                            newView,
                        ),
                    )
                }
                .also {
                    it.start()
                }
        }
    }

    /**
     * Tab 2 gets the map title; any other value gets the favorites title.
     */
    override fun showTab(tab: Int) {
        supportActionBar?.setTitle(
            when (tab) {
                2 -> getString(TramStrings.mapTitle)
                else -> getString(SharedStrings.favoritesTitle)
            },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTramSectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        binding.bottomNavigation.setOnNavigationItemSelectedListener {
            // Tab selections are ignored while a transition is running
            if (animating) {
                false
            } else {
                // Favorites and map item ids become tabs 1 and 2, and unknown ids fall back to 1;
                // returning true lets the item show as selected, whereas false above keeps the
                // current one.
                tabPresenter.selectTab(
                    when (it.itemId) {
                        TramIds.favoritesTab -> 1
                        TramIds.mapTab -> 2
                        else -> 1
                    },
                )
                true
            }
        }
        KeyboardVisibilityEvent.setEventListener(
            this,
            object : KeyboardListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    // Keyboard events reach the favorites view only if it already exists, so
                    // typing elsewhere never builds it.
                    if (favoritesLazy().isInitialized()) {
                        if (isOpen) {
                            favoritesView().onKeyboardShown()
                        } else {
                            favoritesView().onKeyboardHidden()
                        }
                    }
                }
            },
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // The close transition applies only when the activity is finishing, not on an ordinary
        // pause.
        if (isFinishing) {
            overridePendingTransition(SharedAnims.closeEnter, SharedAnims.closeExit)
        }
    }

    override fun onResume() {
        super.onResume()

        if (firstResume) {
            firstResume = false
            tabPresenter.selectDefaultTab()
        } else {
            basePresenter()?.onStart()
        }
    }

    /**
     * Changed only through setVisibleView when a fade ends; null until the first tab has been
     * shown.
     */
    private var visibleView: View? = null

    /**
     * True while a tab cross-fade runs; read by the navigation listener and reset by
     * HideViewListener.
     */
    internal var animating: Boolean = false

    fun setVisibleView(view: View?) {
        visibleView = view
    }
}
