package com.alrofen.zaragoza.bustranviacercanias.ui.lorlazo

import androidx.fragment.app.Fragment
import resources.LayoutIds

/**
 * Fragment that only inflates its layout.
 */
class PurchasesFragment : Fragment(LayoutIds.purchases) {
    companion object {
        /**
         * Takes no arguments, and every call returns a new instance.
         */
        fun create(): PurchasesFragment = PurchasesFragment()
    }
}
