package com.torravel.univ.domain.entities

/**
 * Kind of a GTFS route (route_type): value, id and code are the same GTFS number. The "Alt"
 * types are the extended GTFS numbers for the same kinds. Stop marks stop favourites, which
 * belong to no route.
 */
sealed class RouteType(val value: Int) {
    val id: Int get() = value
    val code: Int get() = value

    data object Tram : RouteType(0)
    data object Subway : RouteType(1)
    data object Rail : RouteType(2)
    data object Bus : RouteType(3)
    data object Ferry : RouteType(4)
    data object Cable : RouteType(5)
    data object CableAlt : RouteType(6)
    data object Funicular : RouteType(7)
    data object RailAlt : RouteType(100)
    data object BusAlt : RouteType(700)
    data object Stop : RouteType(-1)

    /** The type stored in a UnivFavorite for this kind; a stop is kept under its agency's default type. */
    fun favoriteType(): Int = if (this == Stop) Agencies.Default.get().value else value

    object Agencies {
        /** Route type of an agency's own routes when none is given: rail. */
        object Default {
            fun get(): RouteType = Rail
        }
    }

    companion object {
        private val all by lazy { listOf(Tram, Subway, Rail, Bus, Ferry, Cable, CableAlt, Funicular, RailAlt, BusAlt, Stop) }

        fun fromValue(value: Int): RouteType = all.first { it.value == value }
        fun fromId(id: Int): RouteType = fromValue(id)
        fun fromInt(value: Int): RouteType = fromValue(value)
    }
}
