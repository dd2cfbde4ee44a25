package lists

import list.ItemClickCallbacks

/**
 * List callbacks of the view-model lists: a row tap selects, a swipe to either side asks to
 * delete, and the end of a drag that changed the order completes the move.
 */
interface LineListCallbacks : presenter.LineListCallbacks, ItemClickCallbacks {
    fun onStopSelected(position: Int)
    fun onMoveCompleted(oldPosition: Int, newPosition: Int)
    override fun onItemMoved(fromPosition: Int, toPosition: Int)
    fun onDeleteRequested(position: Int)
    fun onDragStarted(adapterPosition: Int)
    fun onDragEnded(adapterPosition: Int)

    override fun onItemClick(position: Int) = onStopSelected(position)
    override fun onSwipeStart(position: Int) = onDeleteRequested(position)
    override fun onSwipeEnd(position: Int) = onDeleteRequested(position)
    override fun onDragEnded(fromPosition: Int, toPosition: Int) = onMoveCompleted(fromPosition, toPosition)
}
