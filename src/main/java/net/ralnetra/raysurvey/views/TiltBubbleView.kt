/*
 * Draws a tilt bubble level. prepareBitmap paints a fixed-size square off-screen bitmap: a
 * background, a moving bubble offset by pitch and roll, and a centre mark, with the whole picture
 * rotated by the heading. onDraw then scales that bitmap to the view's size. update is the entry
 * point: it repaints the bitmap, requests a redraw and makes the view visible. The status field
 * picks a red background and hides the moving bubble while tilt is Uninitialized. The images are
 * loaded once from assets in init, and the bitmap's size comes from the normal background image's
 * width.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import timber.log.Timber
import java.io.IOException
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin

class TiltBubbleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val mPaint: Paint
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var bgBubble: Drawable? = null

    private var gBubble: Drawable? = null

    /**
     * Read only when prepareBitmap runs, so a new value shows after the next update call.
     */
    var status: TiltStatus? = null

    private var bgBubbleRed: Drawable? = null
    private var bubble: Drawable? = null
    /**
     * Reused across updates and drawn on through mCanvas, whose transform must return to normal
     * after each pass.
     */
    private val bitmap: Bitmap
    private val mCanvas: Canvas

    companion object {
        private const val PI180 = Math.PI / 180.0
        /**
         * Tilt is scaled by sin of 1 degree, so a tilt of one degree moves the bubble to the edge.
         */
        private val MAX_SINUS = sin(PI180)
        /**
         * Lives in the companion object, so every instance shares it, and each init overwrites it
         * with the background image's width, or 0 if that image is missing.
         */
        private var bitmapSize = 500
    }

    init {
        mPaint = Paint().apply { flags = Paint.ANTI_ALIAS_FLAG }
        // A missing asset is only logged and leaves its drawable null.
        try {
            bgBubble = context.assets.open("bg_bubble_normal.png").use { Drawable.createFromStream(it, null) }
            bgBubbleRed = context.assets.open("bg_bubble_red.png").use { Drawable.createFromStream(it, null) }
            bitmapSize = (bgBubble as BitmapDrawable?)?.bitmap?.width ?: 0
            gBubble = context.assets.open("gcenter.png").use { Drawable.createFromStream(it, null) }

            bubble = context.assets.open("bubble_normal.png").use { Drawable.createFromStream(it, null) }
        } catch (e: IOException) {
            Timber.e(e)
        }


        bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
        mCanvas = Canvas(bitmap)

    }

    /**
     * Width follows the drawable's aspect ratio for the given height: for height 300 and a 200x100
     * drawable, the width becomes 600.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable

        if (d != null) {
            // width follows the drawable's aspect ratio for the given height
            viewHeight = View.MeasureSpec.getSize(heightMeasureSpec)
            viewWidth = Math.ceil((viewHeight.toFloat() * d.intrinsicWidth / d
                    .intrinsicHeight).toDouble()).toInt()
            setMeasuredDimension(viewWidth, viewHeight)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Makes a scaled copy of the square bitmap on every draw to fit the view, without
        // filtering.
        canvas.drawBitmap(
                Bitmap.createScaledBitmap(this.bitmap, viewWidth, viewHeight, false),
                0f, 0f, null)
    }

    /**
     * Angles are in degrees: p is pitch, r is roll and head is the heading used to rotate the
     * picture.
     */
    fun update(p: Double, r: Double, head: Float) {
        prepareBitmap(p, r, head)
        invalidate()
        visibility = View.VISIBLE
    }

    private fun prepareBitmap(pitch: Double, roll: Double, head: Float) {
        mPaint.style = Paint.Style.FILL
        mPaint.color = 0x00F0F0F0

        // An alpha of 0 clears the bitmap to fully transparent before each repaint.
        bitmap.eraseColor(0x00F0F0F0)
        mCanvas.drawRect(0f, 0f, bitmapSize.toFloat(), bitmapSize.toFloat(), mPaint)

        mPaint.color = -0x0F0F10

        // moving point to rotate from center
        val x0 = bitmapSize / 2f
        val y0 = bitmapSize / 2f
        // Everything up to the matching reverse rotate at the end is turned by the heading around
        // the bitmap's centre.
        mCanvas.rotate(head, x0, y0)

        // draw background bubble
        val b = when (status) {
            // While uninitialized, the red background is used; every other status, including null,
            // uses the normal one.
            TiltStatus.Uninitialized -> {
                bgBubbleRed?.let {
                    (this.bgBubbleRed as BitmapDrawable).bitmap
                }
            }
            else -> (bgBubble as BitmapDrawable?)?.bitmap
        }

        // bubble bitmap sizes are different from bitmap
        val by = b?.height ?: 0
        val bx = b?.width ?: 0
        if (b == null) return
        // Centres the background, whose size can differ from the bitmap's.
        mCanvas.drawBitmap(b, (bitmapSize - bx) / 2f,
                (bitmapSize - by) / 2f, mPaint)

        // Roll 0.5 degrees gives sin(0.5°)/sin(1°), about 0.5; each axis is then limited to the
        // range -1 to 1.
        val xSin = sin(roll * PI180) / MAX_SINUS
        val ySin = sin(pitch * PI180) / MAX_SINUS
        // calculating bubble position
        var rx = xSin
        var ry = ySin

        if (rx > 1)
            rx = 1.0
        else if (rx < -1)
            rx = -1.0

        if (ry > 1)
            ry = 1.0
        else if (ry < -1)
            ry = -1.0

        // A point outside the unit circle is moved onto it in the same quadrant, using the angle
        // atan(|ry|/|rx|). For example, rx = ry = 1 gives 45 degrees, so both become about 0.707.
        if ((rx * rx + ry * ry) > 1) {
            var xSi = 1
            var ySi = 1

            if (rx < 0)
                xSi = -1

            if (ry < 0)
                ySi = -1

            val angle = atan(ySi * xSi * ry / rx)

            rx = xSi * cos(angle)
            ry = ySi * sin(angle)
        }

        // The moving bubble is drawn only while the tilt is initialized.
        if (status != TiltStatus.Uninitialized) {
            val bubble = (this.bubble as BitmapDrawable).bitmap
            val bubbleY = bubble.height
            val bubbleX = bubble.width

            // moving bubble position to right place
            val xOff = (bitmapSize - bubbleX) / 2
            val yOff = (bitmapSize - bubbleY) / 2
            // Offset 0 leaves the bubble centred. With bitmapSize 500 and bubble width 100, xOff
            // is 200, and rx = 1 puts x at 400 - 25 = 375, so the bubble stays 25 px inside the
            // right edge.
            mCanvas.drawBitmap(bubble, (xOff * (1 + rx) - bitmapSize * rx / 20).toFloat(),
                    (yOff * (1 + ry) - bitmapSize * ry / 20).toFloat(), mPaint)
        }
        // draw center bubble
        val bc = (gBubble as BitmapDrawable).bitmap
        val bcy = bc.height
        val bcx = bc.width
        mCanvas.drawBitmap(bc, (bitmapSize - bcx) / 2f, (bitmapSize - bcy) / 2f, mPaint)

        // Undoes the heading rotation so the next repaint starts from an unrotated canvas.
        mCanvas.rotate(-head, x0, y0)
    }
}
