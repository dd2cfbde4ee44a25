package favorites.firestore2

import android.content.Context
import com.alrofen.transit.shared.mvp.domain.entities.core.TransitType
import app.transit.data.TransitDataRepository
import resources.RawResources

/**
 * This has the same contract as LorlazoResourceIds, but the ids come from RawResources instead
 * of a name lookup.
 */
class LorlazoFixedResources(context: Context) : TransitDataRepository(context, TransitType.Lorlazo) {
    override val linesResource: Int
        get() = RawResources.linesRealTime
    override val stopsResource: Int
        get() = RawResources.stopsRealTime
    override val intersectionsResource = 0

    override fun resolveLineResource(context: Context, lineId: String, isDirA: Boolean) = 0

    override fun resolveBoundsResource(context: Context, lineId: String, isDirA: Boolean) = 0
}
