package tram.mapping

import com.alrofen.transit.shared.mvp.domain.entities.Mapper
import com.alrofen.transit.tram.lib.entities.TramZgzBusStopTimesResponse
import com.alrofen.transit.tram.mvp.domain.entities.TramLineTimes
import com.alrofen.transit.tram.mvp.domain.entities.TramStopRealTimeData

object TramStopRealTimeMapper : Mapper<TramZgzBusStopTimesResponse, TramStopRealTimeData>() {

    override fun mapFrom(from: TramZgzBusStopTimesResponse): TramStopRealTimeData {
        val result = mutableListOf<TramLineTimes>()
        // A null destinos yields empty data.
        from.destinos?.forEach { nextBus ->
            val lineId = nextBus.linea
            val lineDestination = nextBus.destino
            // There can be multiple lines with the same id and different directions.
            // The times have to be added to their corresponding master/parent.
            val master = result.find { it.lineId == lineId && it.destination == lineDestination }
            if (master == null) {
                // First appearance of the destination, create the destination master
                result.add(
                    TramLineTimes(
                        lineId = nextBus.linea,
                        destination = nextBus.destino,
                        tramTimeSecondsList = listOf(nextBus.minutos.toLong() * 60),
                    )
                )
            } else {
                // Add the time
                val times = master.tramTimeSecondsList.toMutableList()
                times.add(nextBus.minutos.toLong() * 60)
                // The updated copy is appended and the old one removed, so each group moves to the
                // end whenever it gains a time. Times within a group keep response order.
                result.add(master.copy(tramTimeSecondsList = times))
                result.remove(master)
            }
        }
        return TramStopRealTimeData(result)
    }
}
