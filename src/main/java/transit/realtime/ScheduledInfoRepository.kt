/*
 * Supplies scheduled info for an origin, destination and date as an RxJava Single that emits once
 * or fails.
 */
package transit.realtime

import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2
import io.reactivex.Single

interface ScheduledInfoRepository {

    fun getScheduledInfo(
        originId: String,
        destinationId: String,
        date: String
    ): Single<LorlazoScheduledInfoV2>
}
