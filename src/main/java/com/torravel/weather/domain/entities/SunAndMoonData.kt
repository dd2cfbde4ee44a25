package com.torravel.weather.domain.entities

import java.time.ZonedDateTime

/**
 * Astronomical data
 */
data class SunAndMoonData(
    val utcDateTime: ZonedDateTime,

    // Actual sun rise
    val sunRiseUtcDate: ZonedDateTime,

    // Actual sun set
    val sunSetUtcDate: ZonedDateTime,

    // Sun current azimuth
    val sunCurrentAzDegrees: Double,

    // Sun current elevation
    val sunCurrentElevDegrees: Double,

    // Sun UTC transit time
    val sunTransit: ZonedDateTime,
    // Max sun elevation
    val sunMaxElevDegrees: Double,

    // Sun distance from earth
    val sunDistAu: Double,

    // Moon rise time in UTC
    val moonRiseUtcDate: ZonedDateTime,

    // Moon set time in UTC
    val moonSetUtcDate: ZonedDateTime,

    // Moon distance from Earth in km
    val moonDistanceKm: Double,

    // Moon age
    val moonAgeDays: Double,

    // Moon age in %
    val moonAgePercent: Double,

    // Moon current azimuth
    val moonCurrentAzDegrees: Double,

    // Moon current elevation
    val moonCurrentElevDegrees: Double,

    // Moon azimuth at moonrise
    val moonRiseAzDegrees: Double,

    // Moon azimuth at moonset
    val moonSetAzDegrees: Double,

    // Moon transit
    val moonTransit: ZonedDateTime,

    // Max moon elevation
    val moonMaxElevDegrees: Double,

    // Civil sunrise and civil sunset
    val civilSunRiseUtcDate: ZonedDateTime,
    val civilSunSetUtcDate: ZonedDateTime,

    // Nautical Sunrise and Sunset
    val nauticalSunRiseUtcDate: ZonedDateTime,
    val nauticalSunSetUtcDate: ZonedDateTime,

    // Astronomical Sunrise and sunset
    val astronomicalSunRiseUtdDate: ZonedDateTime,
    val astronomicalSunSetUtcDate: ZonedDateTime
)
