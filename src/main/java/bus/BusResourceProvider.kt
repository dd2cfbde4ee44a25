/*
 * Supplies raw resource ids for bus data to TransitDataRepository, which is created with
 * TransitType.Bus. The stops and lines files are fixed resources, while the per-line path files
 * are looked up by name at runtime from the line id and direction.
 */
package bus

import android.content.Context
import app.transit.data.TransitDataRepository
import com.alrofen.transit.shared.mvp.domain.entities.core.TransitType

class BusResourceProvider(context: Context) : TransitDataRepository(context, TransitType.Bus) {

    private val primaryColorRes = R.raw.bus_stops
    private val secondaryColorRes = R.raw.bus_lines

    /**
     * Builds the name from the lowercased line id and a dira or dirb part, so "CI1" in direction A
     * looks for a name starting bus_path_bounds_ci1_dira. getIdentifier returns 0 when no such raw
     * resource exists.
     */
    override fun resolveBoundsResource(context: Context, lineId: String, isDirA: Boolean): Int {
        val dpart = if (isDirA) "dira" else "dirb"
        return context.resources.getIdentifier(
            "bus_path_bounds_${lineId.lowercase()}_${dpart}_20180709_simply",
            "raw",
            context.packageName
        )
    }

    /**
     * Uses the same naming as resolveBoundsResource without the bounds segment, so the two lookups
     * differ only in that part of the name.
     */
    override fun resolveNameResource(context: Context, lineId: String, isDirA: Boolean): Int {
        val dpart = if (isDirA) "dira" else "dirb"
        return context.resources.getIdentifier(
            "bus_path_${lineId.lowercase()}_${dpart}_20180709_simply",
            "raw",
            context.packageName
        )
    }

    override fun getLinesResource(): Int = secondaryColorRes
    override fun getStopsResource(): Int = primaryColorRes
    /**
     * 0 is never a valid resource id, so buses report no intersections file.
     */
    override fun getIntersectionsResource(): Int = 0
}
