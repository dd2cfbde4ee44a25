package list

/**
 * Row clicks of a [GenericListAdapter] go to a callbacks object implementing this.
 */
interface ItemClickCallbacks {
    fun onItemClick(position: Int)
}
