package callbacks

/**
 * Marker for the callbacks object a stop-in-line row reads its state from
 * (see com.alrofen.transit.shared.mvp.presenter.LineSelectionView).
 */
interface StopInfoInLineExtraCallbacks
