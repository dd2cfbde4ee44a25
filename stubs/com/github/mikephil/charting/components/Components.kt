// Stand-in for MPAndroidChart's chart components (see LineChart.kt): axes, legend and description
// keep what the screen sets.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

open class ComponentBase {
    private var enabled = true
    val isEnabled: Boolean get() = enabled

    fun setEnabled(value: Boolean) { enabled = value }
}

open class AxisBase : ComponentBase() {
    var valueFormatter: ValueFormatter? = null
    private var minimum: Float? = null
    /**
     * When no minimum is set, this stub gives 0. MPAndroidChart computes it from the chart data
     * instead.
     */
    val axisMinimum: Float get() = minimum ?: 0f
    val isAxisMinimumCustom: Boolean get() = minimum != null

    fun setAxisMinimum(min: Float) { minimum = min }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    var position = XAxisPosition.TOP
}

class YAxis : AxisBase()

class Legend : ComponentBase()

class Description : ComponentBase() {
    var text = "Description Label"
}
