/*
 * Hosts a WeatherMapFragment inside a banner-ad activity. The fragment gets the latitude and
 * longitude strings that start puts into the intent as LAT and LNG extras.
 */
package com.torravel.weathersubmodule.lib.ui

import ads.AdUnitId
import ads.activity.BannerAdActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.add
import androidx.fragment.app.commit
import com.torravel.weathersubmodule.databinding.ActivityMapsHolderBinding
import weatherres.ViewIds

class MapsHolderActivity : BannerAdActivity(AdUnitId.DefaultBanner) {

    private lateinit var binding: ActivityMapsHolderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMapsHolderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, so adding it again would stack a second map.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                // Both extras must be present, because the !! calls throw when the activity is
                // launched by any path other than start.
                add<WeatherMapFragment>(
                    ViewIds.mapFragmentContainer,
                    args = WeatherMapFragment.newArguments(
                        intent.getStringExtra("LAT")!!,
                        intent.getStringExtra("LNG")!!
                    )
                )
            }
        }
    }

    companion object {

        fun start(context: Context, lat: String, lng: String) {
            val starter = Intent(context, MapsHolderActivity::class.java).apply {
                putExtra("LAT", lat)
                putExtra("LNG", lng)
            }
            context.startActivity(starter)
        }
    }
}
