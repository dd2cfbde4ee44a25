/*
 * Turns gas-station data into display text and colours for the UI. Distances and prices become
 * fixed-format strings, and price tiers map to colour constants. Fuel and product enums map to
 * localized strings, and addresses are joined from UiGasStation properties. The object holds no
 * state except the two shared number formats.
 */
package app.gasstation.ui

import android.content.Context
import com.torravel.submodulegas.domain.entities.FuelType
import com.torravel.submodulegas.domain.entities.ProductType
import com.torravel.submodulegas.domain.entities.RelativePrice
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import resources.RelativePriceColors
import resources.StringRes
import kotlin.math.roundToInt

object GasFormatter {
    /**
     * The separator is forced to '.' so the output does not follow the device locale, and three
     * decimals are always shown, e.g. 1.5 gives "1.500".
     */
    private val priceFormat = DecimalFormat("0.000", DecimalFormatSymbols().apply { decimalSeparator = '.' })
    private val distanceFormat = DecimalFormat("0.0", DecimalFormatSymbols().apply { decimalSeparator = '.' })

    /**
     * Above 10 km the value is rounded to whole kilometres, e.g. 15_400 gives "15 Km". Above 1 km
     * one decimal is kept, e.g. 2_500 gives "2.5 Km". Exactly 10_000 still takes the decimal
     * branch ("10.0 Km"), and 1000 or less stays in metres, e.g. "800 m".
     */
    fun formatDistance(distanceMeters: Long) =
        if (distanceMeters > 10_000) "${(distanceMeters / 1000f).roundToInt()} Km"
        else if (distanceMeters > 1000) "${distanceFormat.format(distanceMeters / 1000f)} Km"
        else "$distanceMeters m"

    /**
     * The BigDecimal is converted to Float before formatting, so 1.459 gives "1.459 €/L".
     */
    fun formatPrice(price: BigDecimal) = "${priceFormat.format(price.toFloat())} €/L"


    /**
     * This when has no else branch, so it compiles only while every RelativePrice case is mapped,
     * and a new case must be added here.
     */
    fun relativePriceColor(relativePrice: RelativePrice) = when (relativePrice) {
        RelativePrice.Cheapest -> RelativePriceColors.CHEAPEST
        RelativePrice.Cheap -> RelativePriceColors.CHEAP
        RelativePrice.Median -> RelativePriceColors.MEDIAN
        RelativePrice.Expensive -> RelativePriceColors.EXPENSIVE
        RelativePrice.MostExpensive -> RelativePriceColors.MOST_EXPENSIVE
    }

    /**
     * The Context is needed to resolve localized string resources. Each branch returns the
     * resource for its FuelType.
     */
    fun fuelTypeName(fuelType: FuelType, context: Context) = when (fuelType) {
        FuelType.BioDiesel -> context.getString(StringRes.BIO_DIESEL)
        FuelType.BioEthanol -> context.getString(StringRes.BIO_ETHANOL)
        FuelType.CompressedNaturalGas -> context.getString(StringRes.COMPRESSED_NATURAL_GAS)
        FuelType.DieselA -> context.getString(StringRes.DIESEL_A)
        FuelType.DieselB -> context.getString(StringRes.DIESEL_B)
        FuelType.DieselPremium -> context.getString(StringRes.DIESEL_PREMIUM)
        FuelType.LiquidNaturalGas -> context.getString(StringRes.LIQUID_NATURAL_GAS)
        FuelType.LiquidPetrolGasses -> context.getString(StringRes.LIQUID_PETROL_GASSES)
        FuelType.Unleaded95 -> context.getString(StringRes.UNLEADED_95)
        FuelType.Unleaded98 -> context.getString(StringRes.UNLEADED_98)
    }

    /**
     * Unlike FuelType, ProductType splits unleaded 95 and 98 into E5 and E10 variants. The other
     * products share their string resources with fuelTypeName.
     */
    fun productTypeName(productType: ProductType, context: Context) = when (productType) {
        ProductType.BioDiesel -> context.getString(StringRes.BIO_DIESEL)
        ProductType.BioEthanol -> context.getString(StringRes.BIO_ETHANOL)
        ProductType.CompressedNaturalGas -> context.getString(StringRes.COMPRESSED_NATURAL_GAS)
        ProductType.DieselA -> context.getString(StringRes.DIESEL_A)
        ProductType.DieselB -> context.getString(StringRes.DIESEL_B)
        ProductType.DieselPremium -> context.getString(StringRes.DIESEL_PREMIUM)
        ProductType.LiquidNaturalGas -> context.getString(StringRes.LIQUID_NATURAL_GAS)
        ProductType.LiquidPetrolGasses -> context.getString(StringRes.LIQUID_PETROL_GASSES)
        ProductType.Unleaded95E10 -> context.getString(StringRes.UNLEADED_95_E10)
        ProductType.Unleaded95E5 -> context.getString(StringRes.UNLEADED_95_E5)
        ProductType.Unleaded98E10 -> context.getString(StringRes.UNLEADED_98_E10)
        ProductType.Unleaded98E5 -> context.getString(StringRes.UNLEADED_98_E5)
    }

    /**
     * Produces, for example, "address, postalCode, municipality (Province)", using the title-cased
     * province.
     */
    fun formatFullAddress(uiGasStation: UiGasStation) =
        "${uiGasStation.address}, ${uiGasStation.postalCode}, ${uiGasStation.municipality} " +
                "(${uiGasStation.capitalizedProvince})"

    fun formatLocation(uiGasStation: UiGasStation) =
        "${uiGasStation.municipality} " + "(${uiGasStation.capitalizedProvince})"
}
