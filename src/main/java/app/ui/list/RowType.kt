/*
 * Lists the eleven row kinds the adapter can display, each with a fixed integer id that serves as
 * the RecyclerView view type. getItemViewType emits the id and fromId turns it back, so ids must
 * stay unique and match the fromId branches.
 */
package app.ui.list

/**
 * RowType represents the possible UI views that can be put in the ItemsAdapter
 */
sealed class RowType (val id: Int){
    object HeaderRow : RowType(1)
    object TextRow : RowType(2)
    object CardRow : RowType(3)
    object ProgressRow : RowType(4)
    object SpacerRow : RowType(5)
    object ChipRow : RowType(6)
    object ButtonRow : RowType(7)
    object DividerRow : RowType(8)
    object ImageRow : RowType(9)
    object ErrorRow : RowType(10)
    object FooterRow : RowType(11)

    companion object {
        /**
         * Any other id, such as 0 or 12, throws IllegalArgumentException.
         */
        fun fromId(id: Int): RowType {
            return when (id) {
                1 -> HeaderRow
                2 -> TextRow
                3 -> CardRow
                4 -> ProgressRow
                5 -> SpacerRow
                6 -> ChipRow
                7 -> ButtonRow
                8 -> DividerRow
                9 -> ImageRow
                10 -> ErrorRow
                11 -> FooterRow
                else -> throw IllegalArgumentException("Not a valid row id: $id")
            }
        }
    }
}
