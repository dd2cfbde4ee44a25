/*
 * Screen states for the news list: loading, failed, or loaded with items.
 */
package app.news.viewmodel

import mvi.UiState
import newsmodel.NativeNewsItem as NewsItem

sealed class NewsState : UiState {
    object Loading : NewsState()
    object Error : NewsState()
    data class Success(val news: List<NewsItem>) : NewsState()
}
