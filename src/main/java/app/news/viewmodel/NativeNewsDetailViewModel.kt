/*
 * Keeps the screen state for one news item, looked up by its slug. On creation it calls open() on
 * the settings provider, starts loading and logs an analytics event chosen by origin. Loading
 * fetches the item by slug and then asks the repository for its share content. Both calls must
 * succeed for nativeNewsData to be filled; otherwise showRetry is raised. Sharing fetches the item
 * again and publishes it, which puts either a link or an error flag into the events part of the
 * state. Those event values stay set until clearShareNewsLink or clearShareLinkError resets them.
 * Every update replaces the whole state through copy.
 */
package app.news.viewmodel

import app.analytics.Analytics
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import news.NativeNewsItemPublisher
import news.NewsRepository
import news.NewsItem as NewsSettingsProvider
import newsmodel.NativeNewsItem as NewsItem
import result.Err
import result.Ok

internal class NativeNewsDetailViewModel(
    private val slug: String,
    private val origin: Int,
    private val nativeNewsProvider: NewsRepository,
    private val newShareLinkProvider: NativeNewsItemPublisher,
    private val newsSettingsProvider: NewsSettingsProvider,
) : ViewModel() {
    internal companion object

    /**
     * The state starts with isLoading true, so observers see a loading screen before the first
     * coroutine writes anything.
     */
    private val _uiState: MutableStateFlow<NativeNewsDetailUiState> = MutableStateFlow(
        NativeNewsDetailUiState(
            isLoading = true,
            showShareNewsButton = false,
            nativeNewsData = null,
            showRetry = false,
            events = NativeNewsDetailUiEvents(
                showShareLinkErrorEvent = false,
                shareNewsLinkEvent = null
            )
        )
    )
    internal val uiState: StateFlow<NativeNewsDetailUiState> = _uiState.asStateFlow()

    /**
     * open() runs before loading starts. loadNews only launches a coroutine and returns at once,
     * so the analytics event is logged whatever the load result turns out to be.
     */
    init {
        newsSettingsProvider.open()
        loadNews()
        // origin: 1 = menu, 2 = notification, 3 = link
        when (origin) {
            1 -> {
                Analytics.logTagged(
                    eventName = "news_from_menu",
                    eventExtraTag = slug
                )
            }
            2 -> {
                Analytics.logTagged(
                    eventName = "news_from_notification",
                    eventExtraTag = slug
                )
            }
            3 -> {
                Analytics.logTagged(
                    eventName = "news_from_link",
                    eventExtraTag = slug
                )
            }
        }
    }

    /**
     * Each call launches a new coroutine, so an earlier load that is still running can also write
     * the state; whichever finishes last wins.
     */
    internal fun reloadNews() {
        loadNews()
    }

    /**
     * copy keeps every other field, including a pending share link.
     */
    internal fun clearShareLinkError(){
        _uiState.value = _uiState.value.copy(events = _uiState.value.events.copy(showShareLinkErrorEvent = false))
    }

    internal fun clearShareNewsLink(){
        _uiState.value = _uiState.value.copy(events = _uiState.value.events.copy(shareNewsLinkEvent = null))
    }

    /**
     * This does not reuse nativeNewsData but fetches the item by slug again. The link or error
     * therefore comes from a fresh lookup.
     */
    internal fun requestShareLink() {
        viewModelScope.launch {
            // The share button stays hidden until one of the branches below sets it back to true.
            _uiState.value = _uiState.value.copy(isLoading = true, showShareNewsButton = false)
            val itemResponse = nativeNewsProvider.findItemBySlug(slug)
            when (itemResponse) {
                is Ok -> {
                    val newsItem: NewsItem = itemResponse.value
                    val shareLinkResponse = newShareLinkProvider.publish(newsItem)
                    when (shareLinkResponse) {
                        is Ok -> {
                            val shareNewsLinkEvent: String = shareLinkResponse.value
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                showShareNewsButton = true,
                                events = _uiState.value.events.copy(
                                    shareNewsLinkEvent = shareNewsLinkEvent
                                )
                            )
                        }
                        is Err -> {
                            // The error text is dropped; the state only carries the flag. The
                            // share button is shown again so the user can try once more.
                            val error: String = shareLinkResponse.error
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                showShareNewsButton = true,
                                events = _uiState.value.events.copy(
                                    showShareLinkErrorEvent = true
                                )
                            )
                        }
                    }
                }
                is Err -> {
                    // A failed lookup is reported the same way as a failed publish, with the error
                    // flag and the share button shown again.
                    val error: String = itemResponse.error
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        showShareNewsButton = true,
                        events = _uiState.value.events.copy(
                            showShareLinkErrorEvent = true
                        )
                    )
                }
            }
        }
    }

    /**
     * On success it fills nativeNewsData and shows the share button. On either failure it clears
     * nativeNewsData, even if an earlier load had succeeded, and raises showRetry.
     */
    private fun loadNews() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, showRetry = false)
            val itemResponse = nativeNewsProvider.findItemBySlug(slug)
            when (itemResponse) {
                is Ok -> {
                    val newsItem: NewsItem = itemResponse.value
                    // The Ok value of shareItem becomes the content stored next to the item in
                    // NativeNewsData.
                    val shareContentResponse = nativeNewsProvider.shareItem(newsItem)
                    when (shareContentResponse) {
                        is Ok -> {
                            val content: String = shareContentResponse.value
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                nativeNewsData = NativeNewsData(
                                    news = newsItem,
                                    content = content
                                ),
                                showShareNewsButton = true
                            )
                        }
                        is Err -> {
                            val error: String = shareContentResponse.error
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                showRetry = true,
                                nativeNewsData = null,
                                showShareNewsButton = false
                            )
                        }
                    }
                }
                is Err -> {
                    val error: String = itemResponse.error
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        showRetry = true,
                        nativeNewsData = null,
                        showShareNewsButton = false
                    )
                }
            }
        }
    }

    /**
     * showShareNewsButton is set to true only after a successful load or after a share attempt
     * finishes.
     */
    internal data class NativeNewsDetailUiState(
        internal val isLoading: Boolean,
        internal val showRetry: Boolean,
        internal val nativeNewsData: NativeNewsData?,
        internal val showShareNewsButton: Boolean,

        internal val events: NativeNewsDetailUiEvents
    )

    internal data class NativeNewsDetailUiEvents(
        internal val showShareLinkErrorEvent: Boolean,
        internal val shareNewsLinkEvent: String?,
    )

    internal data class NativeNewsData(
        internal val news: NewsItem,
        internal val content: String
    )
}
