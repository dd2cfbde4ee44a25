// Stand-in for MPAndroidChart's axis value formatters (see LineChart.kt).
package com.github.mikephil.charting.formatter

/** Turns an axis value into its label. */
abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()
}

/** Labels the axis value i with labels[i], and any other value with nothing. */
class IndexAxisValueFormatter(labels: Collection<String>) : ValueFormatter() {
    private val values = labels.toList()

    override fun getFormattedValue(value: Float): String {
        val index = Math.round(value)
        return if (index >= 0 && index < values.size && index.toFloat() == value) values[index] else ""
    }
}
