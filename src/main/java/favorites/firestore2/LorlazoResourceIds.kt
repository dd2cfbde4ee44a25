/*
 * Supplies Lorlazo real-time line and stop data as raw resource ids looked up by name on each
 * call; intersection, name and bounds resources are 0 for every line.
 */
package favorites.firestore2

import android.content.Context
import com.alrofen.transit.shared.mvp.domain.entities.core.TransitType
import app.transit.data.TransitDataRepository

class LorlazoResourceIds(context: Context) : TransitDataRepository(context, TransitType.Lorlazo) {
    /**
     * getIdentifier returns 0 when the package has no raw resource with that name.
     */
    override fun getLinesResource(): Int =
        getContext().resources.getIdentifier("lorlazo_lines_real_time", "raw", getContext().packageName)
    override fun getStopsResource(): Int =
        getContext().resources.getIdentifier("lorlazo_stops_real_time", "raw", getContext().packageName)

    override fun getIntersectionsResource() = 0

    override fun resolveNameResource(context: Context, lineId: String, isDirA: Boolean) = 0

    override fun resolveBoundsResource(context: Context, lineId: String, isDirA: Boolean) = 0
}
