package news.dto

import kotlinx.serialization.Serializable

/**
 * One entry of native_notifications.json. Paths are relative to the app's news base URL and
 * [date] is an ISO date (yyyy-MM-dd).
 */
@Serializable
data class NewsDto(
    val slug: String,
    val title: String,
    val imagePath: String,
    val date: String,
    val contentPath: String,
)
