package app.transit.items

import app.ui.list.RowType
import univ.ui.UnivUiStopRouteRealTimes
import univ.ui.UnivUiStopRouteScheduledTime

/**
 * The rows of a stop's times list; each one names the row type that ItemsAdapter draws it with.
 */
sealed class ListItem(val rowType: RowType)

/** Heads the real-time section. */
class RealTimesHeaderListItem : ListItem(RowType.HeaderRow)

/** The arrivals of one route and headsign. */
data class TextListItem(val realTimes: UnivUiStopRouteRealTimes) : ListItem(RowType.TextRow)

/** Heads the scheduled section. */
class ScheduledTimesHeaderListItem : ListItem(RowType.CardRow)

/** One scheduled departure. */
data class ImageListItem(val scheduledTime: UnivUiStopRouteScheduledTime) : ListItem(RowType.ProgressRow)

/** Real times are loading. */
class GroupListItem : ListItem(RowType.SpacerRow)

/** Scheduled times are loading. */
class SummaryListItem : ListItem(RowType.ChipRow)

/** Scheduled times could not be loaded. */
class StubListItem : ListItem(RowType.ButtonRow)

/** No more scheduled departures today. */
class NoticeListItem : ListItem(RowType.DividerRow)

/** No real-time arrivals right now. */
class EmptyListItem : ListItem(RowType.ImageRow)

/** Real times could not be loaded. */
class AlertListItem : ListItem(RowType.ErrorRow)

/** The real-time image. */
class ButtonListItem(val imageBytes: ByteArray) : ListItem(RowType.FooterRow)
