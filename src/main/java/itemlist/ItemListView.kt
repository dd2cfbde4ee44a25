package itemlist

/**
 * A view showing a list of items. Presenters call setItems; a view overrides updateItems (an
 * adapter of its own) or showStopList.
 */
interface ItemListView<T> {
    fun setItems(items: List<T>) = updateItems(items)
    fun updateItems(items: List<T>) = showStopList(items)
    fun showStopList(items: List<T>) {}
}
