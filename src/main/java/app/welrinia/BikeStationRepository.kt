/*
 * Declares suspend lookups for bike station info and status lists, each returning the list or a
 * String error.
 */
package app.welrinia

import com.alrofen.transit.bike.mvp.domain.entities.BikeStationInfo
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationStatus
import result.Result2

interface BikeStationRepository {


    suspend fun getBikeStationInfoListResult(): Result2<List<BikeStationInfo>, String>
    suspend fun getBikeStationStatusListResult(): Result2<List<BikeStationStatus>, String>

}
