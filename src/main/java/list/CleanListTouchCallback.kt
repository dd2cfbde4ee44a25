/*
 * Turns ItemTouchHelper drag and swipe events into presenter calls, with each gesture gated by the
 * constructor flags. getMovementFlags decides which gestures are allowed. onMove reports every
 * step of a drag and records where the drag began and where it currently is. clearView then
 * reports the whole drag once, only if the item ended somewhere new, and resets that record. A
 * dragged row is dimmed to half opacity on pickup and restored on release.
 */
package list

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import presenter.LineListCallbacks

/**
 * Enables drag for rearranging and swipe actions on the list items
 */
class CleanListTouchCallback(
    cleanListPresenter: LineListCallbacks,
    isDragEnabled: Boolean,
    isLeftSwipeEnabled: Boolean,
    isRightSwipeEnabled: Boolean,
) : ItemTouchHelper.Callback() {

    private val presenter: LineListCallbacks = cleanListPresenter
    private val dragEnabled: Boolean = isDragEnabled
    private val leftSwipeEnabled: Boolean = isLeftSwipeEnabled
    private val rightSwipeEnabled: Boolean = isRightSwipeEnabled

    /* Start and end positions of the current drag, reported once the drag stops */
    private var dragFromPosition = RecyclerView.NO_POSITION
    private var dropToPosition = RecyclerView.NO_POSITION

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
            viewHolder?.itemView?.alpha = 0.5f
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        when (direction) {
            // START and END follow layout direction, so in a right-to-left layout START is a
            // rightward swipe.
            ItemTouchHelper.START -> presenter.onSwipeStart(viewHolder.adapterPosition)
            ItemTouchHelper.END -> presenter.onSwipeEnd(viewHolder.adapterPosition)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Undoes the dimming from onSelectedChanged; this also runs after swipes, where the alpha
        // was never changed.
        viewHolder.itemView.alpha = 1f

        // Trigger an update of the list only when dragging ends after changes
        if (dragFromPosition != RecyclerView.NO_POSITION && dropToPosition != RecyclerView.NO_POSITION && dragFromPosition != dropToPosition) {
            presenter.onDragEnded(dragFromPosition, dropToPosition)
        }
        // Clearing both positions makes the next drag record its own start in onMove instead of
        // reusing this one.
        dragFromPosition = RecyclerView.NO_POSITION
        dropToPosition = RecyclerView.NO_POSITION
    }

    override fun getMovementFlags(recyclerView: RecyclerView,
                                  viewHolder: RecyclerView.ViewHolder): Int {
        // When enabled, drag is allowed on both axes, so a row can move up, down or sideways.
        val dragFlags: Int = if (dragEnabled) ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END else 0
        // ACTION_STATE_IDLE is 0, so with left swipe off this adds no direction; left off and
        // right on leaves only END.
        val swipeDirections = if (leftSwipeEnabled) ItemTouchHelper.START else ItemTouchHelper.ACTION_STATE_IDLE
        val swipeFlags = if (rightSwipeEnabled) swipeDirections or ItemTouchHelper.END else swipeDirections
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
    }

    /**
     * A long press starts a drag wherever drag is enabled (nothing calls ItemTouchHelper.startDrag).
     */
    override fun isLongPressDragEnabled() = dragEnabled

    override fun onMove(recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        // Update the list as it's being dragged
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // Only the first step of a drag sets the start; moving row 2 down two places calls
        // onMove(2,3) then onMove(3,4), leaving start 2 and drop 4, so clearView reports
        // onDragEnded(2,4).
        dragFromPosition = if (dragFromPosition == RecyclerView.NO_POSITION) fromPosition else dragFromPosition
        dropToPosition = toPosition
        presenter.onItemMoved(fromPosition, toPosition)

        // Returning true accepts the move, so ItemTouchHelper keeps tracking the drag from the
        // target's position.
        return true
    }
}
