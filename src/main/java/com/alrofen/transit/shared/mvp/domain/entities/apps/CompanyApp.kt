/*
 * Fixed set of apps, each a singleton pairing a package name with a short id, resolved from either
 * value by scanning the all list in order.
 */
package com.alrofen.transit.shared.mvp.domain.entities.apps

sealed class CompanyApp(val packageName: String, val id: String) {

    object MadridTransit : CompanyApp("com.greenlionsoft.free.madrid", "madt")
    object SanDiegoTransit : CompanyApp("com.torravel.sandiegotrolleybus", "sdot")
    object ZaragozaTransit : CompanyApp("com.alrofen.zaragoza.bustranviacercanias", "zgzt")
    object BarcelonaTransit : CompanyApp("com.alrofen.barcelona.metrobusrodaliesbicing", "bcnt")
    object KissWeather : CompanyApp("com.torravel.weather", "kissw")
    object SpainTides : CompanyApp("com.greenlionsoft.mareas.espana", "estides")
    object MadridPollution : CompanyApp("com.greenlionsoft.pollution.madrid", "madpol")
    object SpainElectricityFares : CompanyApp("com.alrofen.preciodelaluzhoy", "esef")
    object TallinnTransit : CompanyApp("com.torravel.tallinnbusstrolltramm", "tnnt")
    object SpainGasStations : CompanyApp("com.torravel.gasolineras", "esgas")


    companion object {
        /**
         * Returns the app whose id equals appId exactly; first throws NoSuchElementException when
         * nothing matches.
         */
        fun getCompanyAppById(appId: String): CompanyApp {
            return all.first() { app -> app.id == appId }
        }

        /**
         * Matches when the stored package name contains the argument, so "madrid" returns
         * MadridTransit rather than MadridPollution because it comes earlier in all.
         */
        fun getCompanyAppByPackage(packageName: String): CompanyApp {
            return all.first() { app -> app.packageName.contains(packageName) }
        }

        /**
         * Builds a new list on each access; its order decides which app wins a partial package
         * match.
         */
        val all: List<CompanyApp>
            get() = listOf(
                MadridTransit,
                SanDiegoTransit,
                ZaragozaTransit,
                BarcelonaTransit,
                KissWeather,
                SpainTides,
                MadridPollution,
                SpainElectricityFares,
                TallinnTransit,
                SpainGasStations
            )
    }
}
