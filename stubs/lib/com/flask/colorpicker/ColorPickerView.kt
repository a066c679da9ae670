// Stand-in for the QuadFlask colour picker: not the real library; a wheel of colour dots (hue round, saturation out) that a tap selects from.
package com.flask.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * The QuadFlask view is built from a Context or layout attributes and then set up through setters,
 * while this stub takes the wheel type, density and starting colour in its constructor.
 */
class ColorPickerView(context: Context, private val wheelType: WHEEL_TYPE, private val density: Int, var selectedColor: Int) : View(context) {
    enum class WHEEL_TYPE { FLOWER, CIRCLE }

    private class Dot(val x: Float, val y: Float, val r: Float, val color: Int)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var dots = emptyList<Dot>()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val radius = min(w, h) / 2f
        val step = radius / (density + 0.5f)
        val list = mutableListOf(Dot(w / 2f, h / 2f, step / 2, Color.WHITE))
        for (ring in 1..density) {
            val count = ring * 6
            val saturation = ring / density.toFloat()
            for (i in 0 until count) {
                val angle = 2 * PI * i / count
                val r = if (wheelType == WHEEL_TYPE.FLOWER) step / 2 * (0.5f + saturation / 2) else step / 2
                list += Dot(
                    w / 2f + (ring * step * cos(angle)).toFloat(),
                    h / 2f + (ring * step * sin(angle)).toFloat(),
                    r, Color.HSVToColor(floatArrayOf((angle * 180 / PI).toFloat(), saturation, 1f))
                )
            }
        }
        dots = list
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        paint.style = Paint.Style.FILL
        for (dot in dots) {
            paint.color = dot.color
            canvas.drawCircle(dot.x, dot.y, dot.r, paint)
        }
        paint.color = selectedColor
        canvas.drawCircle(width - 24f, 24f, 20f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.DKGRAY
        canvas.drawCircle(width - 24f, 24f, 20f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dots.minByOrNull { hypot(it.x - event.x, it.y - event.y) }?.let {
            selectedColor = it.color
            invalidate()
        }
        if (event.action == MotionEvent.ACTION_UP) performClick()
        return true
    }

    override fun performClick() = super.performClick()
}
