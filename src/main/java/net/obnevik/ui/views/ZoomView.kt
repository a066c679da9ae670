/*
 * Pinch-zooms and one-finger pans an image by building up a zoom matrix. On the first gesture
 * after a new image, apply copies the fitted image matrix into zoom and switches to MATRIX scale
 * type, so the zoom starts from the fitted view. setImageBitmap returns to FIT_CENTER and resets
 * both zoom and scale.
 */
package net.obnevik.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that zooms with a pinch (1x to 5x) and pans with one finger; a new image starts fitted.
 */
class ZoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    private val zoom = Matrix()
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamps the total scale to 1..5 and turns it into a step factor; for example, scale 4
            // with a detector factor of 2 gives 5/4 = 1.25, which ends at 5.
            val f = (scale * detector.scaleFactor).coerceIn(1f, 5f) / scale
            scale *= f
            zoom.postScale(f, f, detector.focusX, detector.focusY)
            apply()
            return true
        }
    })

    override fun setImageBitmap(bm: android.graphics.Bitmap?) {
        super.setImageBitmap(bm)
        scaleType = ScaleType.FIT_CENTER
        zoom.reset()
        scale = 1f
    }

    private fun apply() {
        if (scaleType != ScaleType.MATRIX) {
            val base = Matrix(imageMatrix)
            scaleType = ScaleType.MATRIX
            base.postConcat(zoom)
            zoom.set(base)
        }
        imageMatrix = zoom
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastX = event.x; lastY = event.y }
            // Pans only with a single finger, outside a pinch, and only while zoomed in past 1x.
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1 && scale > 1f) {
                zoom.postTranslate(event.x - lastX, event.y - lastY)
                apply()
                lastX = event.x; lastY = event.y
            }
            // When a finger lifts, the pan continues from the remaining finger (index 1 if the
            // lifted one was 0), so the image does not jump.
            MotionEvent.ACTION_POINTER_UP -> { val i = if (event.actionIndex == 0) 1 else 0; lastX = event.getX(i); lastY = event.getY(i) }
        }
        return true
    }
}
