// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, not Maven
// Central): the line chart members the price history screen calls. LineChart draws its data set as a
// polyline over the view, from the left axis minimum to the data's highest value, with the x axis
// labels of its formatter along the bottom.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val description = Description()
    val legend = Legend()
    var data: LineData? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f; textSize = 24f }

    override fun onDraw(canvas: Canvas) {
        val set = data?.dataSets?.firstOrNull() ?: return
        val entries = set.entries
        if (entries.isEmpty()) return
        val low = if (axisLeft.isAxisMinimumCustom) axisLeft.axisMinimum else set.yMin
        val high = maxOf(set.yMax, low + 0.001f)
        val last = maxOf(entries.size - 1, 1).toFloat()
        val bottom = height - if (xAxis.isEnabled) 32f else 0f
        fun x(i: Float) = i / last * (width - 1)
        fun y(v: Float) = bottom - (v - low) / (high - low) * (bottom - 1)
        paint.color = set.color
        for (i in 1 until entries.size) {
            canvas.drawLine(x(entries[i - 1].x), y(entries[i - 1].y), x(entries[i].x), y(entries[i].y), paint)
        }
        val labels = xAxis.valueFormatter ?: return
        for (entry in entries) canvas.drawText(labels.getFormattedValue(entry.x), x(entry.x), height - 4f, paint)
    }
}
