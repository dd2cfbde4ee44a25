package lists

/**
 * Default list callbacks for lists whose rows are not reordered or deleted by the view model:
 * every gesture is accepted and changes nothing.
 */
open class LineListDragHelper : LineListCallbacks {
    override fun onStopSelected(position: Int) {}
    override fun onMoveCompleted(oldPosition: Int, newPosition: Int) {}
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {}
    override fun onDeleteRequested(position: Int) {}
    override fun onDragStarted(adapterPosition: Int) {}
    override fun onDragEnded(adapterPosition: Int) {}

    fun startDrag(adapterPosition: Int) = onDragStarted(adapterPosition)
    fun endDrag(adapterPosition: Int) = onDragEnded(adapterPosition)
}
