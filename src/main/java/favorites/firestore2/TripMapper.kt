/*
 * Converts a point-to-point timetable response into a LorlazoScheduledInfoV2. toScheduledInfo
 * picks one route type from the first timetable entry. It then fills only the trip list for that
 * type, and adds transfer station names for transfer routes. The private mappers take each entry's
 * own departure, arrival and line, and its trans list supplies the intermediate legs.
 */
package favorites.firestore2

import com.alrofen.transit.lorlazo.lib.entities.Point2PointResponse
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoDirectTripV2
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoDoubleTransferTripV2
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoSingleTransferTripV2

object TripMapper {
    /**
     * Only the first entry's trans count is checked: 0 gives Direct, 1 SingleTransfer and 2
     * DoubleTransfer. An empty timetable or three or more transfers fall back to Direct.
     */
    private fun getRouteType(point2PointResponse: Point2PointResponse) =
        if (point2PointResponse.horario.isEmpty())
            LorlazoScheduledInfoV2.RouteTypeV2.Direct
        else if (point2PointResponse.horario.first().trans.isEmpty())
            LorlazoScheduledInfoV2.RouteTypeV2.Direct
        else if (point2PointResponse.horario.first().trans.size == 1)
            LorlazoScheduledInfoV2.RouteTypeV2.SingleTransfer
        else if (point2PointResponse.horario.first().trans.size == 2)
            LorlazoScheduledInfoV2.RouteTypeV2.DoubleTransfer
        else
            LorlazoScheduledInfoV2.RouteTypeV2.Direct

    /**
     * Maps every entry, including any with transfers, and strips the text "min." from the
     * duration, so "45min." becomes "45".
     */
    private fun toDirectTrips(
        point2PointResponse: Point2PointResponse
    ) = point2PointResponse.horario.map {
        LorlazoDirectTripV2(
            line = it.linea,
            departureTime = it.horaSalida,
            arrivalTime = it.horaLlegada,
            elapsedTime = it.duracion.replace("min.", ""),
            false,
        )
    }.toMutableList()

    /**
     * Entries whose transfer count is not one are dropped. The first leg runs from the entry's
     * departure to the transfer's arrival, and the second from the transfer's departure to the
     * entry's arrival.
     */
    private fun toSingleTransferTrips(
        point2PointResponse: Point2PointResponse
    ) = point2PointResponse.horario.filter {
        it.trans.size == 1
    }.map {
        LorlazoSingleTransferTripV2(
            departureTime = it.horaSalida,
            line = it.linea,
            arrivalTime = it.trans.first().horaLlegada,
            departureTime2 = it.trans.first().horaSalida,
            line2 = it.trans.first().linea,
            arrivalTime2 = it.horaLlegada,
            elapsedTime = it.duracion.replace("min.", ""),
        )
    }.toMutableList()

    /**
     * Keeps only entries with exactly two transfers. Legs split at trans[0] and trans[1], and the
     * entry's own times bound the first and last legs.
     */
    private fun toDoubleTransferTrips(
        point2PointResponse: Point2PointResponse
    ) = point2PointResponse.horario.filter {
        it.trans.size == 2
    }.map {
        LorlazoDoubleTransferTripV2(
            departureTime = it.horaSalida, line = it.linea,
            arrivalTime = it.trans.first().horaLlegada,
            departureTime2 = it.trans.first().horaSalida,
            arrivalTime2 = it.trans[1].horaLlegada,
            line2 = it.trans.first().linea,
            departureTime3 = it.trans[1].horaSalida,
            arrivalTime3 = it.horaLlegada,
            line3 = it.trans[1].linea
        )
    }.toMutableList()

    fun toScheduledInfo(point2PointResponse: Point2PointResponse): LorlazoScheduledInfoV2 {
        val result = LorlazoScheduledInfoV2(
            originId = point2PointResponse.peticion.cdgoEstOrigen,
            destinationId = point2PointResponse.peticion.cdgoEstDestino,
            date = point2PointResponse.peticion.fchaViaje,
            routeType = getRouteType(point2PointResponse)
        )
        if (result.routeType == LorlazoScheduledInfoV2.RouteTypeV2.Direct) {
            result.directTrips.addAll(toDirectTrips(point2PointResponse))
        } else if (result.routeType == LorlazoScheduledInfoV2.RouteTypeV2.SingleTransfer) {
            result.singleTransferTrips.addAll(toSingleTransferTrips(point2PointResponse))
            // These first() calls cannot throw, because transfer route types are only chosen when
            // the first entry exists with that many transfers. Transfer names come from that first
            // entry alone.
            result.transfers.add(point2PointResponse.horario.first().trans.first().descEstacion)
        } else if (result.routeType == LorlazoScheduledInfoV2.RouteTypeV2.DoubleTransfer) {
            result.doubleTransferTrips.addAll(toDoubleTransferTrips(point2PointResponse))
            result.transfers.add(point2PointResponse.horario.first().trans.first().descEstacion)
            result.transfers.add(point2PointResponse.horario.first().trans[1].descEstacion)
        }
        return result
    }
}
