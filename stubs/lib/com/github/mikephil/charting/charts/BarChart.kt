// Stand-in for MPAndroidChart: not the real library; a View that draws grouped bars with x labels, a left axis and a legend.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData

class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val xAxis = XAxis()
    val legend = Legend()
    var data: BarData? = null
    private var description = ""
    private var pinchZoom = true
    private var drawBarShadow = false
    private var drawGridBackground = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The flag is only stored: this View handles no touch, so the chart never zooms, pans or
     * highlights, unlike MPAndroidChart.
     */
    fun setPinchZoom(enabled: Boolean) {
        pinchZoom = enabled
    }

    fun setDrawBarShadow(enabled: Boolean) {
        drawBarShadow = enabled
    }

    fun setDrawGridBackground(enabled: Boolean) {
        drawGridBackground = enabled
    }

    fun setDescription(desc: String) {
        description = desc
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = data ?: return
        val dp = resources.displayMetrics.density
        val max = maxOf(1f, data.dataSets.flatMap { it.entries }.maxOfOrNull { it.value } ?: 0f)
        paint.textSize = axisLeft.textSize * dp
        val left = if (axisLeft.isEnabled) paint.measureText(max.toInt().toString()) + 6 * dp else 2 * dp
        val right = width - if (axisRight.isEnabled) paint.measureText(max.toInt().toString()) + 6 * dp else 2 * dp
        val top = paint.textSize
        val bottom = height - xAxis.textSize * dp * 1.6f
        if (drawGridBackground) {
            paint.color = Color.rgb(240, 240, 240)
            canvas.drawRect(left, top, right, bottom, paint)
        }
        // Bars scale linearly from zero to the largest value (at least 1). Each axis is labelled
        // only at that maximum and at 0, and no grid lines are drawn, whereas MPAndroidChart
        // computes several axis labels with grid lines.
        fun y(value: Float) = bottom - (bottom - top) * value / max
        for (axis in listOf(axisLeft, axisRight).filter { it.isEnabled }) {
            paint.color = axis.textColor
            val x = if (axis === axisLeft) 2 * dp else right + 4 * dp
            canvas.drawText(max.toInt().toString(), x, top + paint.textSize / 2, paint)
            canvas.drawText("0", x, bottom, paint)
        }
        val groups = data.xVals.size
        if (groups > 0) {
            val groupWidth = (right - left) / groups
            val barWidth = groupWidth / (data.dataSets.size + data.groupSpace / 100f)
            data.dataSets.forEachIndexed { s, set ->
                for (entry in set.entries) {
                    val x = left + entry.xIndex * groupWidth + barWidth * (s + data.groupSpace / 200f)
                    if (drawBarShadow) {
                        paint.color = Color.LTGRAY
                        canvas.drawRect(x, top, x + barWidth, bottom, paint)
                    }
                    paint.color = set.color
                    canvas.drawRect(x, y(entry.value), x + barWidth, bottom, paint)
                    if (set.isDrawValuesEnabled) {
                        paint.textSize = 8 * dp
                        canvas.drawText(entry.value.toInt().toString(), x, y(entry.value) - dp, paint)
                    }
                }
            }
            if (xAxis.isEnabled) {
                paint.color = xAxis.textColor
                paint.textSize = xAxis.textSize * dp
                val space = paint.measureText("0") * xAxis.spaceBetweenLabels
                val baseline = if (xAxis.position == XAxis.XAxisPosition.BOTTOM) height - 2 * dp else top
                var free = 0f
                data.xVals.forEachIndexed { i, label ->
                    val w = paint.measureText(label)
                    val x = left + (i + 0.5f) * groupWidth - w / 2
                    if (x >= free) {
                        canvas.drawText(label, x, baseline, paint)
                        free = x + w + space
                    }
                }
            }
        }
        // legend.position is never read: entries always stack at the top right inside the chart,
        // whereas MPAndroidChart places the legend by its position.
        if (legend.isEnabled) {
            paint.textSize = legend.textSize * dp
            var y = top + paint.textSize
            for (set in data.dataSets) {
                val x = right - paint.measureText(set.label) - paint.textSize * 2
                paint.color = set.color
                canvas.drawRect(x, y - paint.textSize * 0.8f, x + paint.textSize * 0.8f, y, paint)
                paint.color = legend.textColor
                canvas.drawText(set.label, x + paint.textSize, y, paint)
                y += paint.textSize * 1.4f
            }
        }
        if (description.isNotEmpty()) {
            paint.color = Color.BLACK
            paint.textSize = 9 * dp
            canvas.drawText(description, right - paint.measureText(description), bottom - dp, paint)
        }
    }
}
