/*
 * Draws a news list screen in Jetpack Compose from the state of a NewsViewModel. NewsListScreen
 * collects three flows from the view model: the notification toggle state, the news loading state
 * and the latest event. It passes the first two down to TopBarContent and ScreenContent, and
 * ScreenContent draws one NewsItem row per news entry. User actions go back to the view model as
 * callbacks. The content of each event becomes a detail screen launch, a snackbar, or a jump to
 * the app's system settings page.
 */
package com.torravel.submodulenews.lib.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.Divider
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.news.viewmodel.NativeNewsEvent
import app.news.viewmodel.NewsState
import app.news.viewmodel.NewsViewModel
import app.news.viewmodel.ToggleState
import strings.SnackbarStrings
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import newsmodel.NativeNewsItem as NativeNewsUiItem
import components.ErrorView
import modifiers.coloredShadow
import resources.StringResources
import java.time.format.DateTimeFormatter

/**
 * One clickable news row. The outer Box lets the date Text be pinned to the bottom end corner on
 * top of the image and title Row. The date is formatted with the day-month-year pattern, so
 * item.date must support those fields, or DateTimeFormatter throws while composing.
 */
@Composable
fun NewsItem(item: NativeNewsUiItem, onClick: (NativeNewsUiItem) -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick(item) }
            .padding(8.dp),
    ) {
        // The fixed 100 dp height gives every row the same size, whatever the image or title
        // length.
        Row(
            modifier = Modifier
                .height(100.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // image loaded from imageUrl with Coil
            val imageUrl = item.imageUrl
            val context = LocalContext.current
            // The request is built from the current composition context and handed to
            // rememberAsyncImagePainter, which loads the image asynchronously and redraws when it
            // arrives.
            val request = ImageRequest.Builder(context)
                .data(data = imageUrl)
                .build()

            // A null contentDescription makes accessibility services skip the image, leaving the
            // title as the spoken text.
            Image(
                painter = rememberAsyncImagePainter(
                    model = request,
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxHeight(),
            )
            // title, at most two lines
            Text(
                text = item.title,
                modifier = Modifier.padding(8.dp),
                textAlign = TextAlign.Justify,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.body1,
            )
        }
        // published date in the bottom end corner
        Text(
            text = DateTimeFormatter.ofPattern("dd-MM-yyyy").format(item.date),
            modifier = Modifier.align(Alignment.BottomEnd),
            style = MaterialTheme.typography.body2,
        )
    }
}

/**
 * Wires the view model to the UI. It draws the screen first, then reacts to the current event
 * after the Surface.
 */
@Composable
fun NewsListScreen(viewModel: NewsViewModel) {
    // remember keeps a single SnackbarHostState across recompositions. The SnackbarHost and every
    // LaunchedEffect below share it, so a snackbar shown in an effect appears in that host.
    val snackbarHostState = remember { SnackbarHostState() }
    // collectAsState subscribes to the flow, and each new emission recomposes this function with
    // the new value.
    val notificationsState by viewModel.state.collectAsState()
    val newsState by viewModel.states.collectAsState()
    val newsResult by viewModel.events.collectAsState()
    // Null when there is no event; that case falls into the empty else branch below.
    val content = newsResult?.getContent()
    val context = LocalContext.current

    Surface(color = MaterialTheme.colors.background) {
        // Children of this Box are stacked, so the button and the snackbar host are drawn over the
        // column.
        Box {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(),
            ) {
                TopBarContent(
                    notificationsState = notificationsState,
                    onCheckedStateChanged = { viewModel.onToggleChanged(it) },
                )

                ScreenContent(
                    newsState = newsState,
                    onNewsItemPressed = viewModel::onNewsClicked,
                    onRetryRequested = viewModel::reload,
                )
            }

            // The permission button appears only in the Denied state. Off and On never show it.
            if (notificationsState == ToggleState.Denied) {
                FloatingActionButton(
                    onClick = viewModel::requestPermission,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 16.dp, bottom = 16.dp),
                ) {
                    Icon(imageVector = Icons.Default.Notifications, contentDescription = null)
                }
            }

            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
    }

    // Events are handled by matching the exact content type or object.
    when (content) {
        is NativeNewsEvent.ShowNewsDetail -> {
            // Keyed on content, the effect starts once per distinct event. A recomposition with an
            // equal event does not launch the detail activity again.
            LaunchedEffect(content) {
                NativeNewsDetailActivity.launch(context, content.nativeNewsItem.slug)
            }
        }

        is NativeNewsEvent.ShowNotificationPermissionRequest -> {
            // stringResource is composable, so both strings are read here and captured. The
            // coroutine inside LaunchedEffect cannot call it.
            val message = stringResource(id = SnackbarStrings.message)
            val action = stringResource(id = SnackbarStrings.action)
            LaunchedEffect(content) {
                // showSnackbar suspends until the snackbar times out, is dismissed or its action
                // is tapped, then returns which one happened.
                val result = snackbarHostState.showSnackbar(
                    message = message,
                    actionLabel = action,
                    duration = SnackbarDuration.Long,
                )
                // Only tapping the action calls onRefresh. A timeout or dismissal does nothing.
                if (result == SnackbarResult.ActionPerformed) {
                    viewModel.onRefresh()
                }
            }
        }

        // Opens the system details page for this app, where the user can grant notification
        // permission by hand.
        NativeNewsEvent.Refresh -> {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package scheme URI, for example package:com.example.app, tells the settings
            // action which app's page to open.
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }

        // A Retry event shows the refresh-failed text, while a Dismiss event below shows the retry
        // message. Both are plain snackbars with no action.
        NativeNewsEvent.Retry -> {
            val message = stringResource(id = StringResources.refreshFailed)
            LaunchedEffect(content) {
                snackbarHostState.showSnackbar(message)
            }
        }

        NativeNewsEvent.Dismiss -> {
            val message = stringResource(id = StringResources.retryMessage)
            LaunchedEffect(content) {
                snackbarHostState.showSnackbar(message)
            }
        }

        else -> {}
    }
}

// Shows a loading indicator, the news list, an empty message or an error view for the given state
@Composable
fun ScreenContent(
    newsState: NewsState?,
    onNewsItemPressed: (NativeNewsUiItem) -> Unit,
    onRetryRequested: () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        // The exhaustive when covers every NewsState plus null.
        when (newsState) {
            NewsState.Loading -> {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                )
            }

            is NewsState.Success -> {
                // A successful load with no items shows a centered message instead of an empty
                // list.
                if (newsState.news.isEmpty()) {
                    Text(
                        text = stringResource(StringResources.noNewsMessage),
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colors.secondary,
                        style = MaterialTheme.typography.body1,
                    )
                } else {
                    // LazyColumn composes only the rows currently visible, so long lists stay
                    // cheap.
                    LazyColumn {
                        items(
                            items = newsState.news,
                        ) { item ->
                            NewsItem(item, onNewsItemPressed)
                            // Each row is followed by a 1 dp divider, including the last one.
                            Divider(color = Color(0x1F000000), thickness = 1.dp)
                        }
                    }
                }
            }

            is NewsState.Error -> {
                // ErrorView gets the reload callback so the user can retry the load.
                ErrorView(onRetryRequested)
            }

            // Null, before any state arrives, leaves the box blank.
            null -> {}
        }
    }
}

/**
 * Shows the notifications label and a switch in the top bar, chosen by the toggle state.
 */
@Composable
fun TopBarContent(notificationsState: ToggleState, onCheckedStateChanged: (Boolean) -> Unit) {
    TopAppBar {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // In the Loading state the bar is left empty, with no label or switch.
            when (notificationsState) {
                ToggleState.On -> {
                    Text(
                        text = stringResource(id = StringResources.notificationsLabel),
                        color = MaterialTheme.colors.onPrimary,
                        style = MaterialTheme.typography.body2,
                    )
                    // checked is fixed per state rather than held by the Switch. A tap only
                    // reports the new value, and the switch visibly flips once the view model
                    // emits a new state.
                    Switch(
                        checked = true,
                        onCheckedChange = onCheckedStateChanged,
                        modifier = Modifier.coloredShadow(MaterialTheme.colors.onSurface, 0.1f),
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = MaterialTheme.colors.primary,
                            checkedTrackColor = MaterialTheme.colors.onPrimary,
                        ),
                    )
                }

                // Off and Denied look the same here: an unchecked switch with default colors.
                // Denied is told apart only by the floating button in NewsListScreen.
                ToggleState.Off, ToggleState.Denied -> {
                    Text(
                        text = stringResource(id = StringResources.notificationsLabel),
                        color = MaterialTheme.colors.onPrimary,
                        style = MaterialTheme.typography.body2,
                    )
                    Switch(
                        checked = false,
                        onCheckedChange = onCheckedStateChanged,
                    )
                }

                ToggleState.Loading -> {}
            }
        }
    }
}
