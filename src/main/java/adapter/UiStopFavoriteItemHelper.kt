package adapter

import androidx.recyclerview.widget.DiffUtil
import app.univ.route.UnivUiStopFavorite

/**
 * One favourite stop is the same row while its stop id and type stay; its contents change with its
 * name or routes.
 */
class UiStopFavoriteItemHelper : DiffUtil.ItemCallback<UnivUiStopFavorite>() {
    override fun areItemsTheSame(oldItem: UnivUiStopFavorite, newItem: UnivUiStopFavorite): Boolean =
        oldItem.favorite.composedId == newItem.favorite.composedId && oldItem.favorite.type == newItem.favorite.type

    override fun areContentsTheSame(oldItem: UnivUiStopFavorite, newItem: UnivUiStopFavorite): Boolean =
        oldItem == newItem
}
