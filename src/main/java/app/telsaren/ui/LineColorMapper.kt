package app.telsaren.ui

import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import common.SpanFlags
import resources.LineColor
import binders.FavoriteStore

class LineColorMapper : FavoriteStore {
    // Lines whose id starts with "N" get their own color
    override fun colorIdForLine(lineId: String): Int =
        if (lineId.startsWith("N")) SpanFlags.nLine else LineColor.defaultLine

    /**
     * Goes by the human-readable id, so an info whose humanId starts with "N" gets the N-line
     * color.
     */
    override fun colorIdForLineInfo(lineInfo: LineInfo): Int =
        colorIdForLine(lineInfo.humanId)
}
