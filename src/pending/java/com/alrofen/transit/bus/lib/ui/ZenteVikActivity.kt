package com.alrofen.transit.bus.lib.ui

import Z7.k_2
import Z7.l_2
import Z7.m_2
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import appresources.Anims
import appresources.IntegerRes
import ads.activity.SimpleAdsActivity
import busresources.DimenRes
import busresources.ViewIds
import com.alrofen.transit.bus.databinding.ActivityZenteVikBinding
import com.alrofen.transit.bus.databinding.BusStopInfoWindowBinding
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import extensions.loadBitmap
import favorites.firestore.LineLabelBinder
import navigation.Navigator
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.bus.presenter.StopListPresenter

class ZenteVikActivity : SimpleAdsActivity(), X7.e_2, StopListPresenter.StopListView,
    X7.c_2.d_2 {

    private lateinit var binding: ActivityZenteVikBinding
    val navigator: Navigator by inject { parametersOf(this) }
    private val presenter: StopListPresenter by inject { parametersOf(this, navigator) }
    lateinit var map: X7.c_2
    lateinit var jointBitmap: Bitmap
    private val lineLinksFormatter: LineLabelBinder by inject()
    override val basePresenter: BasePresenter
        get() = presenter

    /**
     * Links each marker back to its stop for the info window and click handling. Entries are only
     * ever added, so each showStops call adds markers on top of earlier ones.
     */
    private val stopsByMarker = mutableMapOf<l_2, StopInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityZenteVikBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            r(true)
            t(true)
        }

        (supportFragmentManager.findFragmentById(ViewIds.mapFragment) as SupportMapFragment).f0(this)
    }
    /**
     * Stops are loaded only after map is assigned and jointBitmap is loaded, because showStops
     * reads both lateinit fields.
     */
    override fun L(googleMap: X7.c_2) {
        map = googleMap
        map.l(
            k_2.T(
                this,
                IntegerRes.mapStyle
            )
        )
        map.i().c(false)
        map.i().a(false)

        map.k(object : X7.c_2.a_2 {
            override fun d(p0: l_2): View? = null

            override fun h(marker: l_2): View? {
                return buildInfoWindow(marker)
            }
        })
        map.r(this)
        this.jointBitmap = loadBitmap(this, DimenRes.joint)
        presenter.loadStops()
    }

    companion object

    /**
     * Markers with no stop entry get null here. The cast is safe because containsKey was checked
     * first.
     */
    private fun buildInfoWindow(marker: l_2): View? {
        if (stopsByMarker.containsKey(marker)) {
            val stop = stopsByMarker[marker] as StopInfo
            val binding = BusStopInfoWindowBinding.inflate(layoutInflater)
            binding.detailText.text = stop.humanId
            binding.subtitleText.text = stop.description
            lineLinksFormatter.bindLineLabels(this, stop.lineIds, stop.humanLineIds, binding.linesTv)

            return binding.root
        }
        return null
    }

    /**
     * Clicks on markers with no stop entry do nothing.
     */
    override fun U(marker: l_2) {
        if (stopsByMarker.containsKey(marker)) {
            val stop = stopsByMarker[marker] as StopInfo
            presenter.openStop(stop)
        }
    }

    /**
     * Loading starts in L instead, because drawing markers needs the map.
     */
    override fun loadInitialData() {

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            overridePendingTransition(Anims.stay, Anims.slideOut)
        }
    }

    override fun showStops(list: List<StopInfo>) {
        list.forEach { stop ->
            val newMarker = map.b(
                m_2()
                    .n0(LatLng(stop.lat.toDouble(), stop.lng.toDouble()))
                    .i0(Z7.c_2.b(jointBitmap))
                    .U(0.5f, 0.5f)
            )
            // A null marker leaves its stop unstored, so that stop has no info window and cannot
            // be clicked.
            if (newMarker != null) {
                stopsByMarker[newMarker] = stop
            }
        }
    }

}
