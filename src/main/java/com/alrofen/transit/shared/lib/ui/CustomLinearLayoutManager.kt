package com.alrofen.transit.shared.lib.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The LinearLayoutManager the transit map screens give their stop lists.
 */
open class CustomLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
