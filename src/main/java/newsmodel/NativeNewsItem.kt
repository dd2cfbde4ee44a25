package newsmodel

import java.time.LocalDate

/**
 * One item of the news feed, as the repository, the view models and the screens use it.
 * [imageUrl] and [sourceUrl] are full URLs; [sourceUrl] gives the item's HTML body.
 */
data class NativeNewsItem(
    val slug: String,
    val title: String,
    val imageUrl: String,
    val date: LocalDate,
    val sourceUrl: String,
)
