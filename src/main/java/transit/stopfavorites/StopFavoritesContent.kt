/*
 * Jetpack Compose UI for a screen of favorite stops. ScreenContent switches on the view model
 * state to show a centered spinner, an error block with a retry button, or a list of favorites
 * above a stop search field. The search field filters the supplied stops by name after a short
 * typing pause, lists matches in a dropdown, fills itself with the picked name and passes the stop
 * to the caller. Favorite rows and suggestion rows both show the stop name over a horizontally
 * scrolling row of colored route chips. The only state held here is the remembered state inside
 * the search field; the rest comes in as state and callbacks.
 */
package transit.stopfavorites

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.window.PopupProperties
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import app.favorites.StopFavoritesViewModel

import app.univ.route.UnivUiStopFavorite2

import com.torravel.univ.domain.entities.v2.UnivStopWithRoutesData

import kotlinx.coroutines.delay

import transit.R

/**
 * Search field with a suggestion dropdown, built from a TextField, a debounced LaunchedEffect
 * filter and a DropdownMenu sized to the field's measured width.
 */
@Composable
fun AutoCompleteEditText(
    modifier: Modifier = Modifier,
    stops: List<UnivStopWithRoutesData> = emptyList(),
    onStopSelected: (UnivStopWithRoutesData) -> Unit = {}
) {
    // Whether the suggestion dropdown is shown; opened only by the filter effect, and closed by a
    // pick, the clear icon or a dismiss.
    var expanded by remember { mutableStateOf(false) }
    // Starts as the full list, and after each filter run holds only the stops whose names contain
    // the typed text.
    var stopList by remember { mutableStateOf(stops) }
    var text by remember { mutableStateOf("") }
    // Set when a suggestion is picked so the filter does not reopen the menu for that text.
    var skipFilter by remember { mutableStateOf(false) }
    // Field size in pixels, refreshed on every layout so the dropdown below can match the field's
    // width.
    var textfieldSize by remember { mutableStateOf(Size.Zero) }

    Box(
        modifier = modifier
    ) {
        TextField(
            value = text,
            onValueChange = { text = it; skipFilter = false },
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { coordinates ->
                    textfieldSize = coordinates.size.toSize()
                },
            label = {
                Text(text = stringResource(R.string.search_stop))
            },
            trailingIcon = {
                if (text.isNotEmpty()) {
                    Icon(
                        Icons.Filled.Clear,
                        contentDescription = "contentDescription",
                        modifier = Modifier.clickable {
                            // Clearing the text also makes the filter effect return at once, so
                            // the menu stays closed until the user types again.
                            text = ""
                            expanded = false
                        }
                    )
                }
            }
        )

        // Debounce typing, then filter the given stops by name and open the suggestions
        LaunchedEffect(text) {
            // Empty text never filters or opens the menu, so clearing the field shows no
            // suggestions.
            if (text.isEmpty()) return@LaunchedEffect
            // LaunchedEffect is keyed on text, so each new keystroke cancels this delay and
            // restarts it. Typing "Ma" then "Mai" within 300 ms filters only on "Mai".
            delay(300)
            // A pick sets the text to the stop name, which restarts this effect. The flag makes
            // that run exit without reopening the menu, and resets the flag so the next edit
            // filters normally.
            if (skipFilter) {
                skipFilter = false
                return@LaunchedEffect
            }
            // Case-insensitive substring match on the current stops, so "main" matches "Main St".
            stopList = stops.filter {
                it.stop.name.contains(text, true)
            }
            expanded = true
        }

        // The width is converted from pixels to dp with the current density. The height is capped
        // at 400 dp, and beyond that the menu scrolls. With focusable false, the TextField keeps
        // focus and the keyboard stays up while the menu is open.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .width(with(LocalDensity.current) { textfieldSize.width.toDp() })
                .heightIn(0.dp, 400.dp),
            properties = PopupProperties(
                focusable = false,
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            // The flag is set before the text changes so the effect started by the new text
            // already sees it.
            stopList.forEach { stop ->
                DropdownMenuItem(
                    onClick = {
                        skipFilter = true
                        text = stop.stop.name
                        expanded = false
                        onStopSelected(stop)
                    }
                ) {
                    UnivStopWithRoutesItem(Modifier, stop)
                }
            }
        }
    }
}

/**
 * Centered error message with a fixed-width retry button that calls onRetry directly.
 */
@Composable
fun ErrorBlock(
    modifier: Modifier = Modifier,
    onRetry: () -> Unit = {}
){
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.error_message),
            modifier = Modifier.padding(8.dp),
            style = MaterialTheme.typography.body1
        )

        Button(
            onClick = onRetry,
            modifier = Modifier.width(200.dp)
        ) {
            Text(text = stringResource(R.string.retry))
        }
    }
}

/**
 * Stateless screen layout. It chooses what to draw from state alone and forwards row taps, stop
 * picks and retries to the callbacks.
 */
@Composable
fun ScreenContent(
    state: StopFavoritesViewModel.State,
    events: StopFavoritesViewModel.StopFavoritesEvents,
    onStopSelected: (UnivStopWithRoutesData) -> Unit,
    onRetry: () -> Unit,
    onFavoriteSelected: (UnivUiStopFavorite2) -> Unit
){
    Surface(
        modifier = Modifier.fillMaxSize()
    ) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp)
        ) {
            val (listRef, autoCompleteRef, centerRef) = createRefs()

            // Loading and Error share centerRef because only one of them is drawn at a time.
            // Linking all four edges to the parent centers the view.
            when (state) {
                is StopFavoritesViewModel.State.Loading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.constrainAs(centerRef) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                        }
                    )
                }
                is StopFavoritesViewModel.State.Error -> {
                    ErrorBlock(
                        modifier = Modifier.constrainAs(centerRef) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                        },
                        onRetry = onRetry
                    )
                }
                else -> {
                    // Favorites fill the space above the search field
                    LazyColumn(
                        modifier = Modifier.constrainAs(listRef) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            // The list's bottom is tied to the search field's top, and with
                            // fillToConstraints it takes all height left above the field.
                            bottom.linkTo(autoCompleteRef.top)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                    ) {
                        (state as StopFavoritesViewModel.State.Success).favorites.forEach { favorite ->
                            item {
                                // Each favorite is one lazy item that holds the row and its
                                // divider, so the divider scrolls with the row.
                                UnivStopFavorite2Item(
                                    favorite = favorite,
                                    onClick = onFavoriteSelected
                                )
                                Divider(thickness = 1.dp)
                            }
                        }
                    }

                    // Pinned to the parent's bottom and as tall as its content, it sets where the
                    // list above ends. The else branch reads the state as Success for both its
                    // favorites and its stops.
                    AutoCompleteEditText(
                        modifier = Modifier.constrainAs(autoCompleteRef) {
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                            width = Dimension.fillToConstraints
                            height = Dimension.wrapContent
                        },
                        stops = (state as StopFavoritesViewModel.State.Success).stops,
                        onStopSelected = onStopSelected
                    )
                }
            }
        }
    }
}


/**
 * Favorite row. A tap anywhere on the row passes this favorite to onClick.
 */
@Composable
fun UnivStopFavorite2Item(
    modifier: Modifier = Modifier,
    favorite: UnivUiStopFavorite2,
    onClick: (UnivUiStopFavorite2) -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable {
                onClick(favorite)
            }
    ) {
        Text(
            text = favorite.stopWithRoutes.stop.name,
            modifier = Modifier,
            fontSize = MaterialTheme.typography.h6.fontSize
        )

        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState())
        ) {
            // distinctBy keeps the first route for each name, so for duplicates the first one's
            // colors win. Sorting is by string, so routes "3", "12", "3" show as "12", "3".
            favorite.stopWithRoutes.routes.distinctBy { it.name }.sortedBy { it.name }.let { routes ->
                routes.forEach { route ->
                    Box(
                        modifier = Modifier
                            .padding(4.dp)
                            .background(
                                Color(android.graphics.Color.parseColor("#${route.colorHex}")),
                                RoundedCornerShape(4.dp)
                            )
                    ) {
                        // Colors come from colorHex and textColorHex with "#" prepended, so each
                        // value must be bare hex digits that parseColor accepts, such as "FF8800".
                        Text(
                            text = route.name,
                            modifier = Modifier
                                .padding(start = 4.dp, end = 4.dp)
                                .align(Alignment.Center),
                            color = Color(android.graphics.Color.parseColor("#${route.textColorHex}"))
                        )
                    }
                }
            }
        }
    }
}

/**
 * Suggestion row drawn inside the dropdown. It shows the same route chips as a favorite row with a
 * smaller title, and draws its own divider at the bottom.
 */
@Composable
fun UnivStopWithRoutesItem(
    modifier: Modifier = Modifier,
    data: UnivStopWithRoutesData,
){
    val stopXRoutes = data
    Column(
        modifier = modifier.padding(top = 8.dp, bottom = 8.dp)
    ) {
        Text(
            text = stopXRoutes.stop.name,
            modifier = Modifier,
            fontSize = MaterialTheme.typography.subtitle1.fontSize
        )

        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(bottom = 4.dp)
        ) {
            // Same chip rules as favorite rows: routes are deduplicated by name, sorted by string,
            // and colored from bare hex prefixed with "#".
            stopXRoutes.routes.distinctBy { it.name }.sortedBy { it.name }.let { routes ->
                routes.forEach { route ->
                    Box(
                        modifier = Modifier
                            .padding(4.dp)
                            .background(
                                Color(android.graphics.Color.parseColor("#${route.colorHex}")),
                                RoundedCornerShape(4.dp)
                            )
                    ) {
                        Text(
                            text = route.name,
                            modifier = Modifier
                                .padding(start = 4.dp, end = 4.dp)
                                .align(Alignment.Center),
                            color = Color(android.graphics.Color.parseColor("#${route.textColorHex}"))
                        )
                    }
                }
            }
        }

        // The divider sits inside the item, so each dropdown entry comes with its own separator.
        Divider(thickness = 1.dp)
    }
}
