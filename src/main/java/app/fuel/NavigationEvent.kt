package app.fuel

import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint

/** Where the gas stations screen goes next: driving directions to a station, or its price history. */
sealed class NavigationEvent {
    data class NavigateTo(val location: GeoPoint) : NavigationEvent()
    data class OpenStationPrices(val stationId: String) : NavigationEvent()
}
