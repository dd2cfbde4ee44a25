package binders

import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo

/**
 * Colour resource of a line, by its id or its info; the other names are the forms the lists call.
 */
interface FavoriteStore {
    fun colorIdForLine(lineId: String): Int
    fun colorIdForLineInfo(lineInfo: LineInfo): Int

    fun colorOf(lineId: String): Int = colorIdForLine(lineId)
    fun colorForHumanId(humanId: String): Int = colorIdForLine(humanId)
    fun lineColorRes(line: LineInfo): Int = colorIdForLineInfo(line)
    fun colorForLine(line: LineInfo): Int = colorIdForLineInfo(line)
    fun colorFor(line: LineInfo): Int = colorIdForLineInfo(line)
}
