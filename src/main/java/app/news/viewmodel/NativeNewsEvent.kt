/*
 * The UI events of the native news screen, as a closed set. ShowNotificationPermissionRequest gets
 * a new random id by default, so two such requests created with defaults compare unequal.
 */
package app.news.viewmodel

import java.util.UUID
import mvi.UiEvent
import newsmodel.NativeNewsItem as NewsItem

sealed class NativeNewsEvent: UiEvent {
    internal data class ShowNewsDetail(internal val nativeNewsItem: NewsItem): NativeNewsEvent()
    internal object Dismiss: NativeNewsEvent()
    internal object Refresh: NativeNewsEvent()
    internal object Retry: NativeNewsEvent()
    internal data class ShowNotificationPermissionRequest(
        internal val id: UUID = UUID.randomUUID()
    ): NativeNewsEvent()
}
