package formatters

import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.Locale

/** Labels the price axis in euros per litre with three decimals, as the station prices are given. */
class PriceAxisFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String = String.format(Locale.ROOT, "%.3f €", value)
}
