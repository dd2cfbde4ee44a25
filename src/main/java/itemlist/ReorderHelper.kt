package itemlist

/**
 * Drag bookkeeping for a presenter's list: the position being dragged (-1 when none) and where it
 * now stands. The list itself is reordered by the presenter and redrawn through [view].
 */
class ReorderHelper<T>(private val view: ItemListView<T>) {
    var dragPosition = -1
        private set

    val isDragging: Boolean
        get() = dragPosition != -1

    fun onStartDrag(position: Int) {
        dragPosition = position
    }

    fun onItemMove(fromPosition: Int, toPosition: Int) {
        if (dragPosition == fromPosition) dragPosition = toPosition
    }

    fun onItemMoved(fromPosition: Int, toPosition: Int) = onItemMove(fromPosition, toPosition)

    fun onItemRemoved(position: Int) {
        if (dragPosition == position) dragPosition = -1
    }

    fun onEndDrag(position: Int) {
        dragPosition = -1
    }
}
