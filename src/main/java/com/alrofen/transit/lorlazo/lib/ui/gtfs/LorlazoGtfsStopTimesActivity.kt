/*
 * Shows the arrival and departure times of one transit stop. launch serialises the stop to JSON in
 * the intent, and the activity decodes it lazily the first time it is read. The decoded stop is
 * the Koin parameter for the StopDetailViewModel, which LorlazoVmInitializer resolves. BodyContent
 * draws the reload and favourite buttons, then either a spinner or a LazyColumn.
 * StopTimesLazyColumnContent fills that list by calling back into the activity's header and row
 * composables, which in turn use the activity's time formatters.
 */
package com.alrofen.transit.lorlazo.lib.ui.gtfs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.res.stringResource
import com.alrofen.zaragoza.bustranviacercanias.R
import com.torravel.univ.domain.entities.v2.UnivStopWithRoutesData
import kotlinx.serialization.json.Json
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import transit.realtime.ComposableContent
import transit.stopfavorites.StopTimesComposables
import transit.stopfavorites.UnivStopWithRoutesItem
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import app.favorites.StopDetailViewModel
import com.torravel.univ.domain.entities.v2.UnivRoute2
import com.torravel.univ.domain.entities.v2.UnivStopInRouteScheduledTimes2
import com.torravel.univ.domain.entities.v2.UnivStopInRouteSimpleRealTime
import org.koin.android.ext.android.getKoinScope
import org.koin.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.outlined.Favorite
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Composables are member functions here because the row helpers need the activity for
 * getString-based formatting and for the shared header and item composables.
 */
class LorlazoGtfsStopTimesActivity: ComponentActivity() {

    companion object {
        /**
         * The same key is used by launch to write the JSON and by the stopWithRoutesData delegate
         * to read it back, so the two must stay in step.
         */
        private const val EXTRA_STOP_WITH_ROUTES = "LORLAZO_STOP_WITH_ROUTES_EXTRA"

        /** Opens the times of one stop; the stop travels as JSON in the intent. */
        fun launch(context: Context, stopWithRoutesData: UnivStopWithRoutesData) {
            val intent = Intent(context, LorlazoGtfsStopTimesActivity::class.java)
            // The stop goes in as a JSON string rather than as a Parcelable, using the same
            // serializer the decoder uses.
            intent.putExtra(EXTRA_STOP_WITH_ROUTES, Json.encodeToString(UnivStopWithRoutesData.serializer(), stopWithRoutesData))
            context.startActivity(intent)
        }
    }

    private val stopWithRoutesData: UnivStopWithRoutesData by lazy {
        // The !! throws if the activity was started without this extra, for example other than
        // through launch. Decoding happens only once, on first access.
        Json.decodeFromString(UnivStopWithRoutesData.serializer(), intent.getStringExtra(EXTRA_STOP_WITH_ROUTES)!!)
    }

    /** The stop's view model, resolved through Koin with the stop as its parameter. */
    internal val viewModel: StopDetailViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // No qualifier and no extras producer are given, so the initializer falls back to the
        // activity's default creation extras. NONE means the delegate has no locking, so first
        // access must come from a single thread. Reading stopWithRoutesData inside the parameters
        // lambda decodes the intent at the moment Koin builds the view model.
        LorlazoVmInitializer(this, null, null) { parametersOf(stopWithRoutesData) }.invoke() as StopDetailViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The ComposableContent wrapper is fetched from Koin each time this content block
            // runs, and StopTimesRoot is rendered inside it with the activity as the argument.
            get<ComposableContent>().render {
                StopTimesRoot(this)
            }
        }
    }

    /**
     * Both entry points delegate straight to the view model, so any loading or favourite state
     * lives there and not in the activity.
     */
    fun reload() = viewModel.loadStopTimes()

    fun toggleFavorite() = viewModel.toggleFavorite()

    /** The stop's name and its route badges, routes ordered by name. */
    @Composable
    fun HeaderContent(modifier: Modifier, stopWithRoutes: UnivStopWithRoutesData) {
        UnivStopWithRoutesItem(
            modifier.fillMaxWidth().padding(horizontal = 8.dp),
            stopWithRoutes.copy(routes = stopWithRoutes.routes.sortedWith(CompareRoutesByName())),
        )
    }

    /**
     * Reload and favourite buttons over the times. The favourite icon shows only once the
     * favourite state is known (isFavorite not null).
     */
    @Composable
    fun BodyContent(
        modifier: Modifier,
        isFavorite: Boolean?,
        isLoading: Boolean,
        realtimeTimes: List<UnivStopInRouteSimpleRealTime>,
        scheduledTimes: List<UnivStopInRouteScheduledTimes2>,
        onReloadClick: () -> Unit,
        onFavoriteClick: () -> Unit,
    ) {
        Column(modifier.fillMaxWidth().padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Reload is disabled while a load is running, which prevents a second request from
                // starting on top of the first.
                IconButton(onClick = onReloadClick, enabled = !isLoading) {
                    StopTimesComposables.refreshButtonContent()
                }
                if (isFavorite != null) {
                    IconButton(onClick = onFavoriteClick) {
                        FavoriteIconContent(isFavorite).renderFavoriteIcon()
                    }
                }
            }
            // While loading, the spinner replaces the whole list, so old times are not shown
            // during a reload.
            if (isLoading) {
                CircularProgressIndicator(Modifier.padding(16.dp).align(Alignment.CenterHorizontally))
            } else {
                // A fresh content object is built on each recomposition from the lists passed in.
                // It keeps no state of its own.
                val content = StopTimesLazyColumnContent(realtimeTimes, scheduledTimes, this@LorlazoGtfsStopTimesActivity)
                LazyColumn {
                    // buildItems is a member extension of LazyListScope, so it has to be called
                    // with both the content object and the list scope as receivers.
                    with(content) { buildItems() }
                }
            }
        }
    }

    @Composable
    fun callRealTimesHeader() {
        Text(stringResource(R.string.lorlazo_real_times_header), Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.h6)
    }

    /**
     * arrivalTimeSeconds arrives as a string and is only turned back into a number by
     * StopTimeRowContent when it formats the minutes.
     */
    @Composable
    fun callRealTimesItem(humanId: String, colorHex: String, textColorHex: String, platform: String, head: String, arrivalTimeSeconds: String) {
        StopTimeRowContent(this, colorHex, textColorHex, humanId, head, platform, arrivalTimeSeconds).renderRow()
    }

    @Composable
    fun callScheduledTimesHeader() {
        Text(stringResource(R.string.lorlazo_scheduled_times_header), Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.h6)
    }

    /** A scheduled departure: route badge, headsign and its clock time. */
    @Composable
    fun callScheduledItem(routeHumanId: String, colorHex: String, textColorHex: String, head: String, clockTime: String) {
        // The headsign takes weight 1, so it absorbs all spare width and pushes the clock time to
        // the end of the row. Both hex colours must be six or eight hex digits without the leading
        // hash, because parseColor throws on anything else.
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                routeHumanId,
                modifier = Modifier
                    .widthIn(min = 50.dp)
                    .background(Color(android.graphics.Color.parseColor("#$colorHex")), RoundedCornerShape(4.dp))
                    .padding(4.dp),
                color = Color(android.graphics.Color.parseColor("#$textColorHex")),
                textAlign = TextAlign.Center
            )
            Text(head, Modifier.weight(1f).padding(start = 8.dp))
            Text(clockTime)
        }
    }

    /** Seconds since midnight as "HH:mm"; 25:10 stays 25:10 for trips after midnight. */
    fun formatClockTime(secondsSinceMidnight: Long): String =
        "%02d:%02d".format(secondsSinceMidnight / 3600, secondsSinceMidnight % 3600 / 60)

    /** Seconds from now as whole minutes, e.g. 150 gives "2 min". */
    fun formatArrivalTime(arrivalTimeSeconds: Long): String =
        getString(R.string.lorlazo_minutes, arrivalTimeSeconds / 60)

    /**
     * Turns the two time lists into lazy list items. Real-time rows come first, then scheduled
     * rows, and each section gets its own header only when its list is not empty.
     */
    private class StopTimesLazyColumnContent(
        private val realTimes: List<UnivStopInRouteSimpleRealTime>,
        private val scheduledTimes : List<UnivStopInRouteScheduledTimes2>,
        private val parentActivity : LorlazoGtfsStopTimesActivity
    ) {
        fun LazyListScope.buildItems(){

            if(realTimes.isNotEmpty()){
                item {
                    parentActivity.callRealTimesHeader()
                }
                // At most eight real-time rows are shown. A null platform is shown as "?".
                for (realTime in realTimes.take(8)) {
                    item {
                        parentActivity.callRealTimesItem(
                            realTime.humanId, realTime.colorHex, realTime.textColorHex, realTime.platform ?:"?", realTime.head, realTime.arrivalTimeSeconds.toString()
                        )
                    }
                }
            }

            if(scheduledTimes.isNotEmpty()){
                item {
                    parentActivity.callScheduledTimesHeader()
                }

                // A local holder with one entry per individual departure, so times from different
                // routes can be merged into one sorted list.
                class SingleScheduledTime(
                    val routeHumanId: String,
                    val colorHex: String,
                    val textColorHex: String,
                    val head: String,
                    val secondSinceMidnight: Long
                )

                val mappedScheduledTimes = mutableListOf<SingleScheduledTime>()
                // Flattens each route's list of times. For example, a route with times [3600,
                // 7200] yields two entries that share its badge and headsign.
                for (scheduledTime in scheduledTimes) {
                    for (secondSinceMidnight in scheduledTime.arrivalTimeSecondsSinceMidnightList){
                        mappedScheduledTimes.add(
                            SingleScheduledTime(
                                routeHumanId = scheduledTime.humanId,
                                colorHex = scheduledTime.colorHex,
                                textColorHex = scheduledTime.textColorHex,
                                head = scheduledTime.head,
                                secondSinceMidnight = secondSinceMidnight
                                )
                        )
                    }
                }

                // sortedBy is stable, so equal times keep their route order. In the filter, with
                // now at 10:00 (36000 s) the cutoff is 35400, so a departure at exactly 35400 is
                // dropped and one at 35460 is kept. The clock is read once for each entry.
                val sortedScheduledTimes = mappedScheduledTimes.sortedBy { it.secondSinceMidnight }

                // Only departures from ten minutes ago onwards are shown
                val requiredScheduled =sortedScheduledTimes.filter { it.secondSinceMidnight > (java.time.LocalTime.now().toSecondOfDay()-10*60) }
                for (scheduledTime in requiredScheduled) {
                    item {
                        parentActivity.callScheduledItem(
                            scheduledTime.routeHumanId, scheduledTime.colorHex, scheduledTime.textColorHex, scheduledTime.head, parentActivity.formatClockTime(scheduledTime.secondSinceMidnight)
                        )
                    }
                }
            }
        }
    }

    /**
     * Wraps the favourite flag so that BodyContent only has to know whether the state is loaded,
     * not which icon to draw.
     */
    private class FavoriteIconContent(
        private val isFavorite: Boolean
    ) {
        @Composable
        fun renderFavoriteIcon() {
            // A filled heart means the stop is a favourite, and an outlined heart means it is not.
            androidx.compose.material.Icon(
                if (isFavorite) androidx.compose.material.icons.Icons.Filled.Favorite else androidx.compose.material.icons.Icons.Filled.FavoriteBorder,
                contentDescription = "Favorite"

            )
        }
    }

    /**
     * Lays out one real-time row: the route badge, an icon, the headsign, the platform and the
     * minutes until arrival.
     */
    private class StopTimeRowContent(
        private val parentActivity : LorlazoGtfsStopTimesActivity,
        private val colorHex: String,
        private val textColorHex: String,
        private val humanId: String,
        private val head: String,
        private val platform: String,
        private val arrivalTimeSeconds: String
    ) {
        @Composable
        fun renderRow() {
            // The five children are chained from left to right through constraints rather than
            // placed in a Row, so the platform can sit between the headsign and the time.
            ConstraintLayout {

                val (box, starIcon, text, previsionText, timeText) = createRefs()

                Text(
                    humanId,
                    modifier = Modifier
                        .widthIn(min = 50.dp)
                        .heightIn(min = 50.dp)
                        .constrainAs(box) {
                            // fillToConstraints together with the top and bottom links stretches
                            // the badge to the full row height, which is never below the 50 dp
                            // minimum.
                            height = Dimension.fillToConstraints
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            bottom.linkTo(parent.bottom)
                        }
                        .background(Color(android.graphics.Color.parseColor("#$colorHex")), RoundedCornerShape(4.dp))
                        .padding(4.dp)
                        .wrapContentSize(Alignment.Center),
                    color = Color(android.graphics.Color.parseColor("#$textColorHex")),
                    textAlign = TextAlign.Center
                )

                androidx.compose.material.Icon(
                    androidx.compose.material.icons.Icons.Outlined.Favorite, contentDescription = "Favorite",
                    modifier = Modifier.constrainAs(starIcon){
                        top.linkTo(parent.top)
                        start.linkTo(box.end)
                        bottom.linkTo(parent.bottom)
                    }.padding(start = 8.dp)
                )

                Text(
                    text = head,
                    modifier = Modifier.constrainAs(text) {
                        top.linkTo(parent.top)
                        start.linkTo(starIcon.end)
                        bottom.linkTo(parent.bottom)
                    }.padding(start = 4.dp)
                )

                // Because the platform is linked to both the headsign's end and the time's start,
                // it is centred in the gap between them.
                Text(
                    text = platform,
                    modifier = Modifier.constrainAs(previsionText){
                        top.linkTo(parent.top)
                        start.linkTo(text.end)
                        end.linkTo(timeText.start)
                        bottom.linkTo(parent.bottom)
                    }.padding(start = 8.dp, end = 8.dp)
                )

                // The string was produced by Long.toString in buildItems, so toLong turns it back
                // into the same value before it is cut to whole minutes.
                Text(
                    text = parentActivity.formatArrivalTime(arrivalTimeSeconds.toLong()),
                    modifier = Modifier.constrainAs(timeText){
                        top.linkTo(parent.top)
                        // Only the time is anchored to the right edge, so it stays flush right
                        // however long the headsign is.
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom)
                    }
                )
            }
        }
    }


    /**
     * A callable that resolves the view model through Koin. It always asks for
     * StopDetailViewModel, whatever the caller expects, and keys it in the activity's
     * viewModelStore and Koin scope.
     */
    class LorlazoVmInitializer(
        private val activity: ComponentActivity,
        private val qualifier: Qualifier?,
        private val extrasProducer: (() -> CreationExtras?)?,
        private val parameters: ParametersDefinition?,
        ): () -> ViewModel {
            @OptIn(KoinInternalApi::class)
            override fun invoke(): ViewModel {
                val viewModelStore = activity.viewModelStore
                // An extras producer that is absent, or that returns null, both fall back to the
                // activity's default creation extras.
                val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
                val scope = activity.getKoinScope()

                val viewmodel = resolveViewModel(
                    vmClass = StopDetailViewModel::class,
                    viewModelStore = viewModelStore,
                    extras = extras,
                    qualifier = qualifier,
                    scope = scope,
                    parameters = parameters
                )
                return viewmodel
            }
        }

    /**
     * Orders routes by name using compareValues, which places a null name before any non-null one.
     */
    class CompareRoutesByName : Comparator<UnivRoute2> {

        override fun compare(p0: UnivRoute2, p1: UnivRoute2): Int {

            return compareValues(
                p0.name, p1.name
            )
        }
    }
}
