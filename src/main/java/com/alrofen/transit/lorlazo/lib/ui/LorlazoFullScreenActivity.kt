/*
 * Shows a full-screen zoomable map image from app assets, either schematic or geographic, chosen
 * by the "MAP_MODE" intent extra. launch checks the mode, starts the activity and plays the enter
 * animation. onCreate picks the asset name and logs the request. onResume loads the image and
 * onPause frees it, so the image loads again each time the screen returns.
 */
package com.alrofen.transit.lorlazo.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.davemorrissey.labs.subscaleview.ImageSource
import com.alrofen.transit.lorlazo.R
import com.alrofen.transit.lorlazo.databinding.ActivityLorlazoFullScreenMapBinding
import ads.AdUnitId
import ads.activity.BannerAdActivity
import app.analytics.Analytics
import java.util.Locale

internal class LorlazoFullScreenActivity : BannerAdActivity(AdUnitId.DefaultBanner) {
    private val prefix = "cerca"
    /**
     * Set in onCreate, which always runs before onResume reads it.
     */
    lateinit var assetPath: String

    // Asset names use the flavor name without its prefix, first letter in title case
    private val schematicAssetName =
        "${
            "cercaZaragoza".removePrefix(prefix).replaceFirstChar { it.titlecase(Locale.ROOT) }
        }_lorlazo_schematic.webp"
    /**
     * "cercaZaragoza" minus "cerca" gives "Zaragoza", so this is
     * "Zaragoza_lorlazo_geographic.webp".
     */
    private val geographicAssetName =
        "${
            "cercaZaragoza".removePrefix(prefix).replaceFirstChar { it.titlecase(Locale.ROOT) }
        }_lorlazo_geographic.webp"

    private lateinit var binding: ActivityLorlazoFullScreenMapBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLorlazoFullScreenMapBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra gives null and falls to the else branch, so starting this activity
        // without launch throws.
        when (val mapMode = intent.getStringExtra("MAP_MODE")) {
            "GEOGRAPHIC" -> {
                // `also` logs the analytics event while still assigning the asset name.
                assetPath = geographicAssetName.also {
                    Analytics.logEventParam("cerca_map_request", "GEOGRAPHIC")
                }
            }

            "SCHEMATIC" -> {
                assetPath = schematicAssetName.also {
                    Analytics.logEventParam("cerca_map_request", "SCHEMATIC")
                }
            }

            else -> throw IllegalArgumentException("mapMode must be SCHEMATIC or GEOGRAPHIC")
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the decoded image while the screen is hidden; onResume sets it again.
        binding.imageView.recycle()
        // Plays the exit animation only when the activity is closing, not when another screen
        // covers it.
        if (isFinishing) {
            overridePendingTransition(R.anim.stay, R.anim.exit)
        }
    }

    override fun onResume() {
        super.onResume()
        binding.imageView.setImage(ImageSource.asset(assetPath))
    }

    companion object {
        fun launch(context: Context, mapMode: String) {
            val intent = Intent(context, LorlazoFullScreenActivity::class.java)
            when (mapMode) {
                "SCHEMATIC", "GEOGRAPHIC" -> {
                    intent.putExtra("MAP_MODE", mapMode)
                }

                else -> {
                    throw IllegalArgumentException("mapMode must be SCHEMATIC or GEOGRAPHIC")
                }
            }
            context.startActivity(intent)
            // The enter animation needs an activity; other contexts open the screen with the
            // default transition.
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.enter, R.anim.stay)
            }
        }
    }
}
