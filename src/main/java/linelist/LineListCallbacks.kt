package linelist

import list.ItemClickCallbacks

/**
 * What a view model's list reports: taps, long presses and the steps of a drag.
 */
interface LineListCallbacks : ItemClickCallbacks {
    override fun onItemClick(position: Int)
    fun onItemMoving(oldPosition: Int, newPosition: Int)
    fun onItemMoved(oldPosition: Int, newPosition: Int)
    fun onItemLongPress(position: Int)
    fun onDragStarted(adapterPosition: Int)
    fun onDragEnded(adapterPosition: Int)
}
