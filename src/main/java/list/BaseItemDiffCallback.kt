package list

import androidx.recyclerview.widget.DiffUtil

/**
 * Base diff callback for list items.
 *
 * @param <ItemClass> Item class identifying the objects inside the list
 */
abstract class BaseItemDiffCallback<ItemClass> : DiffUtil.ItemCallback<ItemClass>()
