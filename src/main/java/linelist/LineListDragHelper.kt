package linelist

/**
 * Default list callbacks for lists whose rows the view model doesn't reorder: every gesture is
 * accepted and changes nothing.
 */
open class LineListDragHelper : LineListCallbacks {
    override fun onItemClick(position: Int) {}
    override fun onItemMoving(oldPosition: Int, newPosition: Int) {}
    override fun onItemMoved(oldPosition: Int, newPosition: Int) {}
    override fun onItemLongPress(position: Int) {}
    override fun onDragStarted(adapterPosition: Int) {}
    override fun onDragEnded(adapterPosition: Int) {}
}
