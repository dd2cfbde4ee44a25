// Starts every stand-in server that the app's settings (res/values/settings.xml) point at, each on a free
// loopback port, and sets the Java system property of each setting to it, which is how the start run
// and the tests point the app at them. A part that adds a server adds it here.
package standin

import standin.bike.BikeStationServer
import standin.bus.BusArrivalsServer
import standin.directions.DirectionsServer
import standin.gas.GasStationsServer
import standin.lorlazo.LorlazoRailServer
import standin.news.NewsServer
import standin.prices.PricesServer
import standin.telsaren.TelsaRenServer
import standin.tram.TramArrivalsServer
import standin.univ.UnivTransitServer
import standin.updater.UpdateServer
import standin.weather.WeatherServer

object StandInServers {

    /** The update server, where tests publish releases. */
    lateinit var updates: UpdateServer

    private val stops = mutableListOf<() -> Unit>()

    fun startAll() {
        if (stops.isNotEmpty()) return
        val weather = WeatherServer().start()
        set("weather_base_url", weather.baseUrl) { weather.stop() }
        val prices = PricesServer().start()
        set("functions_base_url", prices.baseUrl) { prices.stop() }
        val news = NewsServer().start()
        set("news_base_url", news.baseUrl) { news.stop() }
        val tram = TramArrivalsServer().start()
        set("tramRealTimeBaseUrl", tram.baseUrl) { tram.stop() }
        val bike = BikeStationServer()
        set("bike_base_url", bike.baseUrl) { bike.close() }
        val rail = LorlazoRailServer()
        set("lorlazoGtfsBaseUrl", rail.start()) { rail.stop() }
        set("lorlazoTimetableBaseUrl", rail.baseUrl) {}
        val directions = DirectionsServer().start()
        set("backend_url", directions.baseUrl) { directions.stop() }
        val bus = BusArrivalsServer().start()
        set("busRealTimeBaseUrl", bus.baseUrl) { bus.stop() }
        val telsaren = TelsaRenServer().start()
        set("telsarenStaticDataUrl", telsaren.baseUrl) { telsaren.stop() }
        set("telsarenTimesUrl", telsaren.timesUrl) {}
        val univ = UnivTransitServer().start()
        set("univ_base_url", univ.baseUrl) { univ.stop() }
        val update = UpdateServer().start()
        set("update_base_url", update.baseUrl) { update.stop() }
        updates = update
        val gas = GasStationsServer().start()
        set("gas_base_url", gas.baseUrl) { gas.stop() }
    }

    fun stopAll() {
        stops.forEach { it() }
        stops.clear()
    }

    private fun set(setting: String, baseUrl: String, stop: () -> Unit) {
        System.setProperty(setting, baseUrl)
        stops += stop
    }
}
