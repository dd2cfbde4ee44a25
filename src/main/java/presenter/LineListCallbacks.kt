package presenter

/**
 * What [list.CleanListTouchCallback] reports: swipes to either side, each step of a drag, and the
 * end of a drag that changed the order (first start position, last target position).
 */
interface LineListCallbacks {
    fun onSwipeStart(position: Int)
    fun onSwipeEnd(position: Int)
    fun onItemMoved(fromPosition: Int, toPosition: Int)
    fun onDragEnded(fromPosition: Int, toPosition: Int)
}
