package com.alrofen.transit.shared.mvp.presenter

import callbacks.StopInfoInLineExtraCallbacks
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo

/**
 * View contract adding a selected index, a LineInfo and an enabled flag to
 * StopInfoInLineExtraCallbacks.
 */
interface LineSelectionView : StopInfoInLineExtraCallbacks {
    val selectedIndex: Int
    val lineInfo: LineInfo
    val isEnabled: Boolean
}
