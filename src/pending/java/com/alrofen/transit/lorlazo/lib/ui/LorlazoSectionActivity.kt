/*
 * Hosts the Lorlazo sections behind a bottom navigation bar and hands every section decision to a
 * LorlazoSectionPresenter it creates itself. onCreate inflates the layout, installs the toolbar
 * and passes the bottom bar to that presenter's setup. loadData asks the presenter to reload the
 * selected section, and the SectionsPresenter.View callbacks forward selection events unchanged.
 * Opening and closing use paired horizontal slide animations, set in start and in onPause.
 */
package com.alrofen.transit.lorlazo.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import app.transit.core.lib.ui.BaseMvpActivity
import app.transit.modules.lorlazo.R
import app.transit.modules.lorlazo.mvp.model.Section
import app.transit.modules.lorlazo.mvp.presenter.SectionsPresenter

import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Main Lorlazo activity. Contains a BottomNavigationView with the
 * different sections.
 */
internal class LorlazoSectionActivity: BaseMvpActivity(), SectionsPresenter.View {

    /**
     * Created with the activity, so it already exists when onCreate calls setup on it.
     */
    private val presenter = LorlazoSectionPresenter()

    /**
     * The base class gets null; the section presenter lives only in the field above and is driven
     * directly by this activity.
     */
    override fun initializePresenter(): BasePresenter? {
        // No presenter in this activity
        return null
    }

    /**
     * Loading data here means reloading whatever section the presenter has selected.
     */
    override fun loadData() {
        reloadSections()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lorlazo_section)
        // Load up information bar
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.r(true)
        supportActionBar?.t(true)
        // Looked up after setContentView, so the bar comes from activity_lorlazo_section before it
        // reaches the presenter.
        val bottomNavigationView: BottomNavigationView = findViewById(R.id.bottomBar)
        setupBottomNavigation(this, bottomNavigationView)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // The toolbar's home button simply closes this activity.
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only when the activity is really closing, not just going to the background, is the exit
        // swapped for a slide back to the right. This mirrors the slide-in from the right set in
        // start.
        if (isFinishing) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    /**
     * Setup bottom navigation with the different sections
     */
    fun setupBottomNavigation(activity: AppCompatActivity, bottomNavigationView: BottomNavigationView) {
        presenter.setup(activity, bottomNavigationView)
    }

    // UI callbacks

    /**
     * Reloads the selected section
     */
    fun reloadSections() {
        presenter.reloadSelectedSection()
    }

    /**
     * Callback for when a section is selected.
     */
    override fun onSectionSelected(newSelection: Section) {
        presenter.onSectionSelected(newSelection)
    }

    /**
     * Callback for when the selected section changes
     */
    override fun onSectionChanged(selectedTab: Section, newSelection: Section) {
        presenter.onSectionChanged(selectedTab, newSelection)
    }

    companion object {
        /**
         * The slide-in is applied only when the caller is an AppCompatActivity, since
         * overridePendingTransition is an Activity method; any other context gets the default
         * transition.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, LorlazoSectionActivity::class.java))
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }
}
