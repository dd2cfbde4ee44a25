package itemlist

import list.ItemClickCallbacks

/**
 * List callbacks of the tram/bus presenters. A swipe to either side asks for removal; the end of
 * a drag ends it at the drop position.
 */
interface LineListCallbacks : presenter.LineListCallbacks, ItemClickCallbacks {
    override fun onItemClick(position: Int)
    fun onItemMove(fromPosition: Int, toPosition: Int)
    override fun onItemMoved(fromPosition: Int, toPosition: Int)
    fun onItemRemoved(position: Int)
    fun onStartDrag(position: Int)
    fun onEndDrag(position: Int)

    override fun onSwipeStart(position: Int) = onItemRemoved(position)
    override fun onSwipeEnd(position: Int) = onItemRemoved(position)
    override fun onDragEnded(fromPosition: Int, toPosition: Int) = onEndDrag(toPosition)
}
