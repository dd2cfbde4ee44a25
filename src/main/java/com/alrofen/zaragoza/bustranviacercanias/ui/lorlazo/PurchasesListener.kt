/*
 * Builds its view in code: a vertical, centred LinearLayout holding two buttons, one per map mode.
 * Each button launches LorlazoFullScreenActivity with its mode string.
 */
package com.alrofen.zaragoza.bustranviacercanias.ui.lorlazo

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.alrofen.transit.lorlazo.lib.ui.LorlazoFullScreenActivity
import com.alrofen.zaragoza.bustranviacercanias.R
import com.google.android.material.button.MaterialButton

/**
 * Map tab of the rail section: one button per network map, each opening
 * LorlazoFullScreenActivity in its map mode.
 */
class PurchasesListener : Fragment() {
    companion object {
        fun newInstance(): PurchasesListener = PurchasesListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(mapButton(R.string.lorlazo_map_schematic, "SCHEMATIC"))
            addView(mapButton(R.string.lorlazo_map_geographic, "GEOGRAPHIC"))
        }

    /**
     * title is a string resource id. The mode string is passed to launch unchanged, and the
     * context is taken with requireContext at click time, not when the button is built.
     */
    private fun mapButton(title: Int, mapMode: String) = MaterialButton(requireContext()).apply {
        setText(title)
        setOnClickListener { LorlazoFullScreenActivity.launch(requireContext(), mapMode) }
    }
}
