package app.data

import com.torravel.pricessummarysubmodule.domain.entities.DayPricesSummary
import result.Result2

/**
 * The day's price summary shown by the home price tag.
 */
interface ItemRepository {
    suspend fun fetchDaySummary(): Result2<DayPricesSummary, String>
}
