package providers

import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivStopRoutesRealTimes2
import com.torravel.univ.domain.entities.UnivStopRoutesScheduledTimes
import result.Result2

/** Today's scheduled times of every route at a stop. */
interface ScheduleRepository {
    suspend fun fetchScheduledTimes(agencyAndId: UnivAgencyAndId, type: UnivAgencyAndType): Result2<UnivStopRoutesScheduledTimes, String>
}

/** The next arrivals of every route at a stop. */
interface StopRoutesRealTimesProvider {
    suspend fun fetchStopRealTimes(id: UnivAgencyAndId, type: UnivAgencyAndType): Result2<UnivStopRoutesRealTimes2, String>
}

/** The next arrivals at a stop, as an image (JPEG or PNG bytes). */
interface StopRoutesRealTimesImageProvider {
    suspend fun fetchStopImage(id: UnivAgencyAndId, type: UnivAgencyAndType): Result2<ByteArray, String>
}
