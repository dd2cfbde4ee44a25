package transit.realtime

import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2
import io.reactivex.Single as w_2

interface ScheduledInfoRepository {

    /**
     * Looks up the schedule between two stations for one date string.
     */
    fun getScheduledInfo(
        originId: String,
        destinationId: String,
        date: String
    ): w_2<LorlazoScheduledInfoV2>
}
