package app.transit.data

import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop

/**
 * Static stop and line data of one network: stops with their lines, lines, one stop, and the URLs
 * of a line's map images.
 */
interface TransitDataProvider {
    suspend fun getUiStops(): Result<List<UiStop>>
    suspend fun getLines(): Result<List<LineInfo>>
    suspend fun getUiStop(stopId: String): Result<UiStop>
    suspend fun fetchLineMapUrls(lineId: String): Result<List<String>>
}
