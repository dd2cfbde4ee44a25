/*
 * Suspending contract for fetching a region's gas stations and a station's price history from a
 * given date, each returning a Result2 whose second type is String.
 */
package gas.api

import com.torravel.gasentities.domain.entities.PricesHistoricResponse
import com.torravel.gasentities.domain.entities.RegionGasStationsResponse
import result.Result2
import java.time.LocalDate

interface GasStationsApi {

  suspend fun fetchPriceHistory(stationId: String, from: LocalDate): Result2<PricesHistoricResponse, String>

  suspend fun fetchRegionStations(regionId: String): Result2<RegionGasStationsResponse, String>

}
