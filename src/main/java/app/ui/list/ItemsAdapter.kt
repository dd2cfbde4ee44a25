/*
 * Shows a list of ListItem rows in a RecyclerView, choosing a layout and view holder for each row
 * kind. Lists passed to submitItems go to an AsyncListDiffer, which compares them with
 * ItemDiffCallback off the main thread and applies the changes to this adapter. Count, view type
 * and binding all read the differ's current snapshot. Each item's rowType id serves as the view
 * type, and onCreateViewHolder maps it back through RowType.fromId. Some holders also get the
 * injected settings, repository or time provider, and the footer holder gets the image-press
 * callback.
 */
package app.ui.list

import app.R
import providers.ConfigurationsProvider
import providers.RepositoryStore
import app.transit.data.TimeProvider
import app.transit.viewholder.AlertItemViewHolder
import app.transit.viewholder.BaseItemViewHolder
import app.transit.viewholder.EmptyItemViewHolder
import app.transit.viewholder.GroupItemViewHolder
import app.transit.viewholder.NoticeItemViewHolder
import app.transit.viewholder.RealTimeItemViewHolder
import app.transit.viewholder.RealTimesHeaderViewHolder
import app.transit.viewholder.RealTimesImageViewHolder
import app.transit.viewholder.ScheduledTimeViewHolder
import app.transit.viewholder.ScheduledTimesHeaderViewHolder
import app.transit.viewholder.StubItemViewHolder
import app.transit.viewholder.SummaryItemViewHolder
import app.transit.items.ListItem
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView

/**
 * ItemsAdapter allows for the creation and setting of values on the different views depending on
 * which type of item this is.
 */
class ItemsAdapter(
    private val onRealTimesImagePressed: (ByteArray) -> Unit,
) : RecyclerView.Adapter<BaseItemViewHolder>(), KoinComponent {
    // dependencies come from the component's own scope if it has one, else from the root scope
    private val settings: ConfigurationsProvider by inject()
    /**
     * Only text-row holders need this. Settings and repository go to both text and progress
     * holders.
     */
    private val api: TimeProvider by inject()
    private val repository: RepositoryStore by inject()

    /**
     * AdapterListUpdateCallback turns each computed diff into insert, remove, move and change
     * notifications on this adapter.
     */
    private val differ = AsyncListDiffer(
        AdapterListUpdateCallback(this),
        AsyncDifferConfig
            .Builder(ItemDiffCallback())
            .build()
    )

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseItemViewHolder {
        // viewType comes from getItemViewType. For ProgressRow it is 4, which gives progress_row
        // here and ScheduledTimeViewHolder below. An unknown id throws.
        val layout = when (RowType.fromId(viewType)) {
            RowType.HeaderRow -> R.layout.header_row
            RowType.TextRow -> R.layout.text_row
            RowType.CardRow -> R.layout.card_row
            RowType.ProgressRow -> R.layout.progress_row
            RowType.SpacerRow -> R.layout.spacer_row
            RowType.ChipRow -> R.layout.chip_row
            RowType.ButtonRow -> R.layout.button_row
            RowType.DividerRow -> R.layout.divider_row
            RowType.ImageRow -> R.layout.image_row
            RowType.ErrorRow -> R.layout.error_row
            RowType.FooterRow -> R.layout.footer_row
        }

        // attachToRoot is false because the RecyclerView adds the view itself. The parent still
        // supplies the layout params.
        val view = LayoutInflater
            .from(parent.context)
            .inflate(layout, parent, false)

        // This when must stay paired with the layout when above, so that each inflated layout gets
        // the holder written for it.
        return when (RowType.fromId(viewType)) {
            RowType.HeaderRow -> RealTimesHeaderViewHolder(view)
            RowType.TextRow -> RealTimeItemViewHolder(view, settings, repository, api)
            RowType.CardRow -> ScheduledTimesHeaderViewHolder(view)
            RowType.ProgressRow -> ScheduledTimeViewHolder(view, settings, repository)
            RowType.SpacerRow -> GroupItemViewHolder(view)
            RowType.ChipRow -> SummaryItemViewHolder(view)
            RowType.ButtonRow -> StubItemViewHolder(view)
            RowType.DividerRow -> NoticeItemViewHolder(view)
            RowType.ImageRow -> EmptyItemViewHolder(view)
            RowType.ErrorRow -> AlertItemViewHolder(view)
            RowType.FooterRow -> RealTimesImageViewHolder(view, onRealTimesImagePressed)
        }
    }

    /**
     * The snapshot changes only after the diff has run. Submitting the same list instance again is
     * ignored.
     */
    fun submitItems(items: List<ListItem>) {
        differ.submitList(items)
    }

    override fun getItemCount(): Int {
        // This is zero until the first list is applied.
        return differ.currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        return differ.currentList[position].rowType.id
    }

    override fun onBindViewHolder(
        holder: BaseItemViewHolder,
        position: Int
    ) {
        // Picks the item by position, which indexes the same applied snapshot that count and
        // type read.
        val item = differ.currentList[position]
        holder.bind(item)
    }
}
