package news.dto

import newsmodel.NativeNewsItem
import java.time.LocalDate

object NewsDtoMapper {
    /**
     * [baseUrl] ends with "/", so a leading slash of a path is dropped, as NewsDeeplinks.buildImageUrl does.
     */
    fun toNewsItem(dto: NewsDto, baseUrl: String): NativeNewsItem =
        NativeNewsItem(
            slug = dto.slug,
            title = dto.title,
            imageUrl = baseUrl + dto.imagePath.removePrefix("/"),
            date = LocalDate.parse(dto.date),
            sourceUrl = baseUrl + dto.contentPath.removePrefix("/"),
        )
}
