/*
 * Binds a TramStopInfo row in the favourites list by putting the stop's description into its
 * description text view.
 */
package com.alrofen.transit.tram.lib.ui

import android.view.View
import android.widget.TextView
import com.alrofen.transit.tram.R
import com.alrofen.transit.tram.mvp.domain.entities.TramStopInfo
import list.BaseViewHolder

class TramStopInfoViewHolder(itemView: View) : BaseViewHolder<TramStopInfo>(itemView) {

    override fun fillWithData(item: TramStopInfo) {
        itemView.findViewById<TextView>(R.id.stop_description_tv).text = item.description
    }
}
