// Stand-in for MPAndroidChart's line data set interface (see LineChart.kt).
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry

interface ILineDataSet {
    val entries: List<Entry>
    val color: Int
    val yMin: Float
    val yMax: Float
}
