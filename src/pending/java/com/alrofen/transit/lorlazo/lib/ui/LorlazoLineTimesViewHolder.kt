/*
 * Binds one line-times entry into a recycled row. Line code and destination are copied as they
 * are. A blank track becomes a dash and a blank time becomes an arrival marker. The extra actions
 * are shown and the line-code badge is tinted only when extraCallbacks is set.
 */
package com.alrofen.transit.lorlazo.lib.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.transit.modules.lorlazo.R
import app.transit.modules.lorlazo.mvp.model.LorlazoLineColors
import app.widgets.recycler.adapter.BaseViewHolder

import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoLineTimes

/**
 * RecyclerView ViewHolder for Lorlazo line times.
 */
internal class LorlazoLineTimesViewHolder(itemView: View) :
    BaseViewHolder<LorlazoLineTimes>(itemView) {

    companion object {
        /**
         * Shown in the time column when the entry's time is null or holds only characters up to a
         * space, so a train with no time reads as arriving.
         */
        private val ARRIVING = "<<<"
        private val EMPTY_TRACK = "-"
    }
    override fun fillWithData(item: LorlazoLineTimes) {
        itemView.findViewById<TextView>(R.id.tv_line_code).text = item.line
        itemView.findViewById<TextView>(R.id.tv_destination).text = item.destination
        // Characters up to a space count as blank
        if (item.track?.trim { it <= ' ' }?.isNotEmpty() == true) {
            // Only a track with some non-blank character gets here, so null, "" and " " all fall
            // to the dash. The untrimmed track is formatted, so " 2 " is shown with its spaces.
            // Any view's context resolves the string; the line-code view is simply the one used.
            itemView.findViewById<TextView>(R.id.tv_track).text = String.format(
                itemView.findViewById<TextView>(R.id.tv_line_code).context.getString(R.string.lorlazo_track),
                item.track
            )
        } else {
            itemView.findViewById<TextView>(R.id.tv_track).text = EMPTY_TRACK
        }
        // Same blank test as the track, and again the untrimmed time is shown.
        if (item.time?.trim { it <= ' ' }?.isNotEmpty() == true) {
            itemView.findViewById<TextView>(R.id.tv_time).text =
                item.time
        } else {
            itemView.findViewById<TextView>(R.id.tv_time).text = ARRIVING
        }
        // Runs only when extra callbacks exist. Here line must be non-null or the !! throws, the
        // badge background must be a GradientDrawable, and the colour string from
        // LorlazoLineColors must be one that Color.parseColor accepts.
        if (extraCallbacks != null) {
            itemView.findViewById<LinearLayout>(R.id.ll_extra_actions).visibility = View.VISIBLE
            (itemView.findViewById<TextView>(R.id.tv_line_code).background as GradientDrawable)
                .setColor(Color.parseColor(LorlazoLineColors.getLineColor(item.line!!)))
        }
    }
}
