/*
 * Checks how TripMapper.toScheduledInfo turns a decoded timetable response into legs between
 * changes. The helpers build JSON text: response wraps trips in a fixed request, trip sets a
 * departure, an arrival and a list of changes, and change sets a station with its own arrival,
 * departure and the line taken from there. Each test decodes that text, maps it, and compares the
 * route type, the change station names and each leg's line and times.
 */
package favorites.firestore2

import com.alrofen.transit.lorlazo.lib.entities.Point2PointResponse
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2.RouteTypeV2
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

/** How the timetable server's trips with changes of train become the legs the trip screen lists. */
class TripMapperTest {

    /**
     * The decoder skips keys the entity doesn't declare. The request part is the same in every
     * test, and the trips are joined with commas into the horario array.
     */
    private fun response(vararg trips: String) = Json { ignoreUnknownKeys = true }.decodeFromString<Point2PointResponse>(
        """{"actTiempoReal":false,"peticion":{"cdgoEstOrigen":"A","cdgoEstDestino":"D","descEstOrigen":"Alpha","descEstDestino":"Delta",
           "fchaViaje":"20260302","horaDesde":"00","horaHasta":"26"},
           "horario":[${trips.joinToString(",")}]}""")

    /**
     * Every trip has the same line fields, C1 for the trip and its origin and C3 for its
     * destination, so only times and changes differ.
     */
    private fun trip(departure: String, arrival: String, vararg changes: String) =
        """{"accesible":true,"cdgoTren":"1","duracion":"50 min.","horaSalida":"$departure","horaLlegada":"$arrival",
           "linea":"C1","lineaEstOrigen":"C1","lineaEstDestino":"C3","trans":[${changes.joinToString(",")}]}"""

    /**
     * Every change has the station code x, so only descEstacion tells changes apart.
     */
    private fun change(station: String, arrival: String, departure: String, nextLine: String) =
        """{"cdgoEstacion":"x","cdgoTren":"2","descEstacion":"$station","horaLlegada":"$arrival","horaSalida":"$departure","linea":"$nextLine"}"""

    @Test
    fun oneChangeGivesTwoLegsThroughTheChangeStation() {
        val info = TripMapper.toScheduledInfo(response(
            trip("07:00", "07:50", change("Bravo", "07:20", "07:30", "C2")),
            trip("08:00", "08:50", change("Bravo", "08:20", "08:30", "C2")),
        ))
        assertEquals(RouteTypeV2.SingleTransfer, info.routeType)
        assertEquals(listOf("Bravo"), info.transfers)
        // Leg two's line is C2, from the change, not the trip's destination line C3. Leg one runs
        // 07:00 to the change's arrival 07:20, and leg two runs from its departure 07:30 to the
        // trip's arrival 07:50.
        val legs = info.singleTransferTrips.map { listOf(it.line, it.departureTime, it.arrivalTime, it.line2, it.departureTime2, it.arrivalTime2) }
        assertEquals(listOf(listOf("C1", "07:00", "07:20", "C2", "07:30", "07:50"), listOf("C1", "08:00", "08:20", "C2", "08:30", "08:50")), legs)
    }

    @Test
    fun twoChangesGiveThreeLegsEachEndingWhereTheNextBegins() {
        val info = TripMapper.toScheduledInfo(response(
            trip("07:00", "07:50", change("Bravo", "07:10", "07:15", "C2"), change("Charlie", "07:30", "07:35", "C3")),
        ))
        assertEquals(RouteTypeV2.DoubleTransfer, info.routeType)
        assertEquals(listOf("Bravo", "Charlie"), info.transfers)
        // single() fails the test unless exactly one trip is mapped.
        val t = info.doubleTransferTrips.single()
        assertEquals(listOf("C1", "07:00", "07:10"), listOf(t.line, t.departureTime, t.arrivalTime))
        // The middle leg runs from the first change's departure to the second change's arrival, on
        // the first change's line.
        assertEquals(listOf("C2", "07:15", "07:30"), listOf(t.line2, t.departureTime2, t.arrivalTime2))
        assertEquals(listOf("C3", "07:35", "07:50"), listOf(t.line3, t.departureTime3, t.arrivalTime3))
    }
}
