package favorites.firestore2

import com.alrofen.transit.lorlazo.lib.entities.Point2PointResponse
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoDirectTripV2
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoDoubleTransferTripV2
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoSingleTransferTripV2

object TripMapper {
    /**
     * The route type comes only from the first entry's transfer count. Zero gives Direct, one or
     * two give the transfer types, and three or more fall back to Direct.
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
     * Every entry is mapped, including any that carry transfers.
     */
    private fun toDirectTrips(
        point2PointResponse: Point2PointResponse
    ) = point2PointResponse.horario.map {
        LorlazoDirectTripV2(
            lineId = it.linea,
            departureTime = it.horaSalida,
            arrivalTime = it.horaLlegada,
            duration = it.duracion.replace("min.", ""),
            false,
        )
    }.toMutableList()

    private fun toSingleTransferTrips(
        point2PointResponse: Point2PointResponse
    ) = point2PointResponse.horario.filter {
        it.trans.size == 1
    }.map {
        LorlazoSingleTransferTripV2(
            originDepartureTime = it.horaSalida,
            originLineId = it.linea,
            transferArrivalTime = it.trans.first().horaLlegada,
            transferDepartureTime = it.trans.first().horaSalida,
            transferLineId = it.trans.first().linea,
            destinationArrivalTime = it.horaLlegada,
            duration = it.duracion.replace("min.", ""),
        )
    }.toMutableList()

    private fun toDoubleTransferTrips(
        point2PointResponse: Point2PointResponse
    ) = point2PointResponse.horario.filter {
        it.trans.size == 2
    }.map {
        LorlazoDoubleTransferTripV2(
            departureTime = it.horaSalida, originLineId = it.linea,
            originArrivalTime = it.trans[1].horaLlegada,
            firstTransferDepartureTime = it.trans.first().horaSalida,
            firstTransferArrivalTime = it.trans[1].horaLlegada,
            firstTransferLineId = it.trans.first().linea,
            secondTransferDepartureTime = it.trans[1].horaSalida,
            secondTransferArrivalTime = it.horaLlegada,
            secondTransferLineId = it.trans[1].linea
        )
    }.toMutableList()

    fun toScheduledInfo(point2PointResponse: Point2PointResponse): LorlazoScheduledInfoV2 {
        val result = LorlazoScheduledInfoV2(
            originStopId = point2PointResponse.peticion.cdgoEstOrigen,
            destinationStopId = point2PointResponse.peticion.cdgoEstDestino,
            tripDate = point2PointResponse.peticion.fchaViaje,
            routeType = getRouteType(point2PointResponse)
        )
        // Only the list matching routeType is filled. The other lists are not touched here.
        if (result.routeType == LorlazoScheduledInfoV2.RouteTypeV2.Direct) {
            result.directTrips.addAll(toDirectTrips(point2PointResponse))
        } else if (result.routeType == LorlazoScheduledInfoV2.RouteTypeV2.SingleTransfer) {
            result.singleTransferTrips.addAll(toSingleTransferTrips(point2PointResponse))
            // Transfer station names come from the first entry only. horario cannot be empty in
            // this branch, because an empty one gives Direct.
            result.transfers.add(point2PointResponse.horario.first().trans.first().descEstacion)
        } else if (result.routeType == LorlazoScheduledInfoV2.RouteTypeV2.DoubleTransfer) {
            result.doubleTransferTrips.addAll(toDoubleTransferTrips(point2PointResponse))
            result.transfers.add(point2PointResponse.horario.first().trans.first().descEstacion)
            result.transfers.add(point2PointResponse.horario.first().trans[1].descEstacion)
        }
        return result
    }
}
