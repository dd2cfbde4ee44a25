/*
 * Supplies the tram transit type's resources to TransitDataRepository. Stops and lines use fixed
 * raw ids, while path resources are found by name from the line id and direction.
 */
package app.favorites2

import android.content.Context
import com.alrofen.transit.shared.mvp.domain.entities.core.TransitType
import tramres.TramRawResources
import app.transit.data.TransitDataRepository

/**
 * Defines the [TransitType.Tram] transit provider.
 */
internal class TramTransitConfig(context: Context) : TransitDataRepository(context, TransitType.Tram) {

    private val stopsRawResId = TramRawResources.stops
    private val linesRawResId = TramRawResources.lines

    /**
     * Builds the raw resource name from the lower-cased line id and the direction, then looks it
     * up at runtime. For example, lineId "L1" with isDirA false gives a name containing "l1_dirb".
     * getIdentifier returns 0 when no such resource exists.
     */
    override fun resolveBoundsResource(context: Context, lineId: String, isDirA: Boolean): Int {
        val dir = if (isDirA) "dira" else "dirb"

        return context.resources.getIdentifier(
            "tram_path_bounds_${lineId.lowercase()}_${dir}_20180713", "raw", context.packageName
        )
    }

    /**
     * Same lookup as the bounds resource, but without the bounds part of the name.
     */
    override fun resolveNameResource(context: Context, lineId: String, isDirA: Boolean): Int {
        val dir = if (isDirA) "dira" else "dirb"

        return context.resources.getIdentifier(
            "tram_path_${lineId.lowercase()}_${dir}_20180713", "raw", context.packageName
        )
    }

    override fun getLinesResource(): Int = linesRawResId

    override fun getStopsResource(): Int = stopsRawResId

    override fun getIntersectionsResource(): Int = 0
}
