package list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder of [GenericListAdapter]: binds one item; extraCallbacks is the adapter's callbacks
 * object, for rows that read state from it.
 */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var extraCallbacks: Any? = null

    abstract fun fillWithData(item: T)
}
