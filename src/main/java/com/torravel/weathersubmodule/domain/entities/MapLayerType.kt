/*
 * Defines a closed set of weather map layers, each a singleton object that carries one fixed code
 * string. Callers can match on the sealed class exhaustively and read code to get the value tied
 * to the chosen layer.
 */
package com.torravel.weathersubmodule.domain.entities

/**
 * Code is set once per object and never changes; every code listed here is distinct, but nothing
 * enforces that for new entries.
 */
sealed class MapLayerType(val code: String) {
    object AccumulatedPrecipitation : MapLayerType(code = "PA0")
    object AccumulatedPrecipitationRain : MapLayerType(code = "PAR0")
    object AccumulatedPrecipitationSnow : MapLayerType(code = "PAS0")
    object AirTemperatureAt2meters : MapLayerType(code = "TA2")
    object AtmosphericPressureOnMeanSeaLevel : MapLayerType(code = "APM")
    object Cloudiness : MapLayerType(code = "CL")
    object ConvectivePrecipitation : MapLayerType(code = "PAC0")
    object DepthOfSnow : MapLayerType(code = "SD0")
    object PrecipitationIntensity : MapLayerType(code = "PR0")
    object RelativeHumidity : MapLayerType(code = "HRD0")
    object SoilTemperaturePlus10cm : MapLayerType(code = "TS10")
    object SoilTemperatureMinus10cm : MapLayerType(code = "TS0")
    object TemperatureOfDewPoint : MapLayerType(code = "TD2")
    object WindSpeedAndDirection : MapLayerType(code = "WND")
    object WindSpeedAt10meters : MapLayerType(code = "WS10")
}
