// Stand-in for MPAndroidChart's data classes (see LineChart.kt): plain holders of what the price
// history screen sets, read back by the stand-in LineChart when it draws.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/** One point: x is the day's index, y its price. */
open class Entry(val x: Float, val y: Float)

class LineDataSet(override val entries: List<Entry>, val label: String) : ILineDataSet {
    override var color: Int = 0xFF000000.toInt()
    var circleColor: Int = color
    override val yMin: Float get() = entries.minOfOrNull { it.y } ?: 0f
    override val yMax: Float get() = entries.maxOfOrNull { it.y } ?: 0f
}

class LineData(val dataSets: List<ILineDataSet>) {
    var isDrawValuesEnabled = true
        private set

    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }
}
