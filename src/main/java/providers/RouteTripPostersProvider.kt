package providers

import com.torravel.univ.domain.entities.UnivRoute
import result.Result2

/** The addresses of a route's poster images, one per direction. */
interface RouteTripPostersProvider {
    fun getPosterUrls(route: UnivRoute): Result2<List<String>, String>
}
