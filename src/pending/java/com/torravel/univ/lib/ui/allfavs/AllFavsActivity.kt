package com.torravel.univ.lib.ui.allfavs

import android.os.Bundle
import android.view.MenuItem
import base.SharedSecondLevelActivity
import com.torravel.univ.R
import com.torravel.univ.databinding.ActivityAllFavsBinding
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.lib.ui.DefaultSecondLevelActivity
import providers.ConfigurationsProvider
import org.koin.android.ext.android.inject
import screen.ScreenConfig

/**
 * Implements the listener because the fragment throws on attach to a host that doesn't.
 */
class AllFavsActivity : SharedSecondLevelActivity(ScreenConfig.Level.SECOND_LEVEL), AllFavsFragment.StopFavoritesListener {

    companion object

    private lateinit var binding: ActivityAllFavsBinding
    private val favoritesRepository: ConfigurationsProvider by inject()

    /**
     * The stop's config is mapped to its agency and type so the details screen gets the matching
     * type config.
     */
    override fun onStopSelected(uiStop: UnivUiStop) {
        // start details
        DefaultSecondLevelActivity
            .start(
                this,
                favoritesRepository.toAgencyAndType(uiStop.config).typeConfig,
                uiStop
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllFavsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // set up toolbar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = getString(R.string.app_name)
        }

        // put the all favs fragment
        val fragment =
            AllFavsFragment.newInstance(
                configList = favoritesRepository.getFavoriteConfigs()
            )
        // The favorite configs travel in the fragment's arguments, where its view model reads them
        // back.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fragmentContainer, fragment, "AllFavsTag")
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow just finishes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
