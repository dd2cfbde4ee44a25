/*
 * Drives a news screen with two separate outputs: the news list state, sent through the base
 * class's updateState, and a notification-toggle state held in its own StateFlow. On creation it
 * opens the settings, starts a fetch and settles the toggle from the current notification
 * permission. The fetch keeps only recent items and ends in Success or Error. Toggle and
 * permission calls prompt when the permission is missing, set a ToggleState, may save or close the
 * settings, and send events to the view.
 */
package app.news.viewmodel

import androidx.lifecycle.viewModelScope
import app.transit.data.PermissionsProvider
import app.transit.data.TimeProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import mvi.BaseViewModel
import news.NewsRepository
import news.NewsItem as NewsSettings
import newsmodel.NativeNewsItem as NewsItem
import result.Err
import result.Ok

class NewsViewModel(
    private val nativeNewsProvider: NewsRepository,
    private val newsSettings: NewsSettings,
    private val timeProvider: TimeProvider,
    private val permissionsProvider: PermissionsProvider
) : BaseViewModel<NewsState, NativeNewsEvent>() {

    /**
     * Starts as Loading and stays so until refreshPermissionState decides, which may wait on a
     * pending permission prompt.
     */
    private val mutableState =
        MutableStateFlow<ToggleState>(ToggleState.Loading)
    val state: StateFlow<ToggleState> = mutableState.asStateFlow()

    /**
     * Settings are opened first, so the isExpanded read and any save come after it; fetchNews only
     * launches a coroutine, so the toggle is resolved without waiting for news.
     */
    init {
        newsSettings.open()
        fetchNews()
        refreshPermissionState()
    }

    /**
     * Loading is published synchronously before the coroutine starts, then a 500 ms delay precedes
     * the repository call; Ok becomes Success with the filtered list, Err becomes Error.
     */
    private fun fetchNews() {
        updateState(NewsState.Loading)

        viewModelScope.launch {
            delay(500)

            when (val result = nativeNewsProvider.listItems()) {
                is Ok -> {
                    val news = result.value
                    // Keep only the news of the last 30 days
                    val recent = if (news.isEmpty()) {
                        // An empty list passes through without reading the clock and still yields
                        // Success.
                        news
                    } else {
                        val today = timeProvider.nowInZone("UTC")
                        val startDate = today.minusDays(30).toLocalDate()
                        news.filter { news ->
                            val newsDate = news.date
                            // toLocalDate drops the time, so the cutoff is a UTC calendar day;
                            // isAfter is strict, so with today as day D an item dated D−30 is
                            // dropped and one dated D−29 kept.
                            newsDate.isAfter(startDate)
                        }
                    }
                    updateState(NewsState.Success(recent))
                }
                is Err -> updateState(NewsState.Error)
            }
        }
    }

    private fun refreshPermissionState() {
        // Check if already granted
        if (permissionsProvider.isGranted(PermissionsProvider.PermissionKind.Notifications)) {
            // Permission already granted, consider as "subscribed" if already opted in
            mutableState.value =
                if (newsSettings.isExpanded()) ToggleState.On else ToggleState.Off
        } else {
            // Not granted yet: request permission and opt in on success
            viewModelScope.launch {
                val result =
                    permissionsProvider.requestPermission(PermissionsProvider.PermissionKind.Notifications)
                when (result) {
                    PermissionsProvider.PermissionState.Granted -> {
                        mutableState.value = ToggleState.On
                        newsSettings.save()
                    }

                    PermissionsProvider.PermissionState.Denied -> {
                        mutableState.value = ToggleState.Denied
                    }
                }
            }
        }
    }

    fun onNewsClicked(item: NewsItem) {
        sendEvent(NativeNewsEvent.ShowNewsDetail(item))
    }

    /**
     * With the permission, isChecked picks On, save and Dismiss or Off, close and Retry; without
     * it, a prompt runs whatever isChecked is, so an unchecked toggle can still end On.
     */
    fun onToggleChanged(isChecked: Boolean) {
        if (permissionsProvider.isGranted(PermissionsProvider.PermissionKind.Notifications)) {
            if (isChecked) {
                mutableState.value = ToggleState.On
                newsSettings.save()
                sendEvent(NativeNewsEvent.Dismiss)
            } else {
                mutableState.value = ToggleState.Off
                newsSettings.close()

                sendEvent(NativeNewsEvent.Retry)
            }
        } else {
            viewModelScope.launch {
                val result =
                    permissionsProvider.requestPermission(PermissionsProvider.PermissionKind.Notifications)
                when (result) {
                    PermissionsProvider.PermissionState.Granted -> {
                        mutableState.value = ToggleState.On
                        newsSettings.save()
                        sendEvent(NativeNewsEvent.Dismiss)
                    }

                    PermissionsProvider.PermissionState.Denied -> {
                        mutableState.value = ToggleState.Denied
                        sendEvent(NativeNewsEvent.ShowNotificationPermissionRequest())
                    }
                }
            }
        }
    }

    /**
     * Prompts even when already granted; it only sets the toggle and sends an event, leaving the
     * settings as they are.
     */
    fun requestPermission() {
        viewModelScope.launch {
            val result =
                permissionsProvider.requestPermission(PermissionsProvider.PermissionKind.Notifications)
            when (result) {
                PermissionsProvider.PermissionState.Granted -> {
                    mutableState.value = ToggleState.On
                    sendEvent(NativeNewsEvent.Dismiss)
                }

                PermissionsProvider.PermissionState.Denied -> {
                    mutableState.value = ToggleState.Denied
                    sendEvent(NativeNewsEvent.ShowNotificationPermissionRequest())
                }
            }
        }
    }

    fun onRefresh() {
        sendEvent(NativeNewsEvent.Refresh)
    }

    /**
     * The lock covers only publishing Loading and launching; the repository call runs later in the
     * coroutine, so two calls start two independent fetches.
     */
    @Synchronized
    fun reload() {
        fetchNews()
    }

    companion object

}
