/*
 * Items match by equals, and matched items always count as unchanged.
 */
package list

class DefaultItemDiffCallback<T: Any> : BaseItemDiffCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    override fun areContentsTheSame(oldItem: T, newItem: T) = true
}
