/*
 * Creates row holders by reflection from a holder class and a layout ID, fills each row through
 * the holder's fillWithData, and diffs updates with the given DiffUtil callback. It remembers the
 * RecyclerView it is attached to, so that an ItemTouchHelper for the touch callback can be built
 * whether the callback arrives before or after attachment, and released on detach.
 */
package list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * One adapter for every simple list: rows inflated from layoutId into holders of class viewHolder
 * (built through their (View) constructor), row clicks sent to callbacks when it is an
 * [ItemClickCallbacks], and an optional touch callback attached to the RecyclerView.
 */
open class GenericListAdapter<T : Any, VH : BaseViewHolder<T>>(
    private val layoutId: Int,
    private val viewHolder: Class<VH>,
    private val callbacks: Any?,
    diffCallback: DiffUtil.ItemCallback<T>,
    private var touchCallback: ItemTouchHelper.Callback? = null,
) : ListAdapter<T, VH>(diffCallback) {

    private var recyclerView: RecyclerView? = null

    private var touchHelper: ItemTouchHelper? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        // The holder class needs a public constructor taking only a View, or this reflective call
        // throws.
        val holder = viewHolder.getConstructor(View::class.java).newInstance(view)
        holder.extraCallbacks = callbacks
        view.setOnClickListener {
            // The position is read at click time because holders are reused; it is NO_POSITION,
            // for example, after the row's item is removed and before the next layout.
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                (callbacks as? ItemClickCallbacks)?.onItemClick(position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.fillWithData(getItem(position))
    }

    /**
     * A copy is submitted, so later changes to the caller's list don't change what ListAdapter
     * diffs against.
     */
    fun updateItems(items: List<T>) = submitList(items.toList())

    fun setItems(items: List<T>) = updateItems(items)

    fun submitItems(items: List<T>) = updateItems(items)

    fun setData(items: List<T>) = updateItems(items)

    fun setTouchCallback(callback: ItemTouchHelper.Callback) {
        touchCallback = callback
        // The old helper is detached first so that two helpers never handle the same RecyclerView;
        // before attachment only the callback is stored.
        touchHelper?.attachToRecyclerView(null)
        touchHelper = recyclerView?.let { ItemTouchHelper(callback).apply { attachToRecyclerView(it) } }
    }

    fun attachTouchCallback(callback: ItemTouchHelper.Callback) = setTouchCallback(callback)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        touchHelper = touchCallback?.let { ItemTouchHelper(it).apply { attachToRecyclerView(recyclerView) } }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        touchHelper?.attachToRecyclerView(null)
        touchHelper = null
        this.recyclerView = null
    }
}
