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
    override fun getLinesResource(): Int = RawResources.linesRealTime
    override fun getStopsResource(): Int = RawResources.stopsRealTime
    override fun getIntersectionsResource() = 0

    override fun resolveNameResource(context: Context, lineId: String, isDirA: Boolean) = 0

    override fun resolveBoundsResource(context: Context, lineId: String, isDirA: Boolean) = 0
}
