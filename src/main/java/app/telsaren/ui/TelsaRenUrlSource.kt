package app.telsaren.ui

import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.alrofen.transit.shared.mvp.domain.entities.core.TransitType
import network.OkHttpClientProvider
import app.transit.data.StaticDataRepository

class TelsaRenUrlSource(
    okHttpClientProvider: OkHttpClientProvider
) : StaticDataRepository(okHttpClientProvider) {

    /**
     * Stop and line lists are gzipped JSON under a folder named by the TelsaRen enum name.
     */
    override val stopsUrl: String get() =
        clientProvider.getBaseUrl() + "/" + TransitType.TelsaRen.name + "/dated_telsaren_stops_info_list.json.gz"

    override val linesUrl: String get() =
        clientProvider.getBaseUrl() + "/" + TransitType.TelsaRen.name + "/dated_telsaren_lines_info_list.json.gz"

    override suspend fun fetchLineMapUrls(lineId: String): Result<List<String>> {
        val result = getLine(lineId)
        // A failed line lookup is passed through without building any URL.
        return when (result) {
            is Result.Success -> {
                var id = result.data.humanId
                // Line 410B uses the map of line 410
                if (id == "410B")
                    id = "410"
                // One WebP map per line, named by its human id, e.g.
                // base/TelsaRen/linemaps/410.webp.
                val line = clientProvider.getBaseUrl() + "/" + TransitType.TelsaRen.name + "/linemaps/$id.webp"
                Result.Success(listOf(line))
            }
            is Result.Error -> result
        }
    }
}
