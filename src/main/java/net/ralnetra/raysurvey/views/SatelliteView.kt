/*
 * Draws a sky plot of satellites over a polar background bitmap scaled to fit the view. updateData
 * filters a MsgSatellite message down to system codes 0, 2, 3 and 5, stores the result in info and
 * calls invalidate; onDraw then reads info and places one colored circle per satellite. The
 * circle's distance from the center comes from elevation and its angle from azimuth, with the PRN
 * drawn on top. The four sat* flags, which start from XML attributes read in init, decide which
 * systems are drawn, and the paints keep their state from one frame to the next.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.color.MaterialColors
import net.ralnetra.raysurvey.R
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite.Satellite
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class SatelliteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    /**
     * Satellites to plot; while this is null, onDraw draws only the polar background.
     */
    var info: ArrayList<Satellite>? = null
    var paint = Paint()
    private var paintFont = Paint()
    /**
     * Visibility toggles checked on every onDraw, so changing one takes effect at the next redraw.
     */
    var satGalileo = true
    var satGps = true
    var satGlonass = true
    var satBeidou = true

    private var gpsCount = 0
    private var glonassCount = 0
    private var beidouCount = 0
    private var galileoCount = 0

    private var deviceWidth = 0f
    private var deviceHeight = 0f

    /**
     * onDraw dereferences this with !!, so a null drawable throws before anything is drawn; the
     * exception is caught and printed.
     */
    private var polarImage: BitmapDrawable? =
        ResourcesCompat.getDrawable(context.resources, R.drawable.polar, null) as BitmapDrawable?

    private var fontSize = 0f

    /**
     * Multiplies the marker radius and is added to the label text size; it defaults to 1 when the
     * attribute is absent.
     */
    private var displayRatio = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The counters are reset on every frame, so they hold only the satellites counted in this
        // pass.
        gpsCount = 0
        glonassCount = 0
        beidouCount = 0
        galileoCount = 0
        val width = width
        val height = height
        try {
            val radiusInPixels: Int
            val centerX: Int
            val centerY: Int

            // The chart is the largest square that fits, centered on the longer axis: for a
            // 400x800 view, radius is 200 and the image's top-left corner is at (0, 200).
            if (width < height) { // portrait
                radiusInPixels = width / 2

                centerX = 0
                centerY = (height / 2) - radiusInPixels
            } else {  // landscape
                radiusInPixels = height / 2

                centerX = (width / 2) - radiusInPixels
                centerY = 0
            }

            val radius = radiusInPixels // radius of the polar image
            // Satellites are plotted within 0.896 of the image radius, so a marker at elevation 0
            // still sits inside the bitmap edge.
            val r = 0.896f * radius
            // The bitmap is rescaled on every draw, so it follows size changes without extra
            // state.
            val scaledPolarImage =
                getResizedBitmap(polarImage!!.bitmap, radius * 2, radius * 2)
            canvas.drawBitmap(scaledPolarImage, centerX.toFloat(), centerY.toFloat(), paint)
            if (info != null) {
                paintFont.typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
                paintFont.textSize = (fontSize / 1.5f) + displayRatio
                paintFont.color = Color.WHITE
                for (i in info!!.indices) {
                    // Elevation 90 maps to the center and 0 to the rim; with radius 200, r is
                    // 179.2 and elevation 45 gives distance 89.6. Azimuth 0 gives cx = 0 and a
                    // positive cy (up), and azimuth 90 gives cx = distance (right).
                    val distance = r - (r / 90 * info!![i].elevation)
                    val cx =
                        distance * sin(info!![i].azimuth * (PI / 180)).toFloat()
                    val cy =
                        distance * cos(info!![i].azimuth * (PI / 180)).toFloat()
                    if (info!![i].snr1.toString().compareTo("") != 0) {
                        paint.style = Paint.Style.FILL_AND_STROKE

                        // Only codes 0, 2, 3 and 5 set a color and bump a counter; any other code
                        // keeps the previous color, but such entries never pass the visibility
                        // check below.
                        when (info!![i].system) {
                            0 -> {
                                paint.color = Color.RED
                                gpsCount++
                            }
                            2 -> {
                                paint.color = Color.BLUE
                                glonassCount++
                            }
                            3 -> {
                                paint.color = Color.GREEN
                                galileoCount++
                            }
                            5 -> {
                                paint.color = Color.GRAY
                                beidouCount++
                            }
                        }

                        if ((satGps && info!![i].system == 0) ||
                            (satGalileo && info!![i].system == 3) ||
                            (satBeidou && info!![i].system == 5) ||
                            (satGlonass && info!![i].system == 2)
                        ) {
                            // This shifts the center-relative offsets to bitmap coordinates, then
                            // adds centerX and centerY to place them in the view.
                            val adjustedCx = cx + radius
                            val adjustedCy =
                                -cy + radius // y vector is reversed cause the canvas Y0 is top left
                            val strokeToCircleValue = 14f
                            canvas.drawCircle(
                                adjustedCx + centerX,
                                adjustedCy + centerY,
                                strokeToCircleValue * displayRatio,
                                paint
                            )

                            val strPrn = info!![i].prn.toString()
                            // The offsets roughly center the label on the marker: with
                            // displayRatio 1, the circle radius is 14, a two-digit PRN starts 7 px
                            // left of the center and other lengths start 4.375 px left, with the
                            // baseline 5.6 px lower.
                            if (strPrn.length == 2) {
                                canvas.drawText(
                                    strPrn,
                                    adjustedCx + centerX - (strokeToCircleValue * displayRatio / 2f),
                                    adjustedCy + centerY + (strokeToCircleValue * displayRatio / 2.5f),
                                    paintFont
                                )
                            } else {
                                canvas.drawText(
                                    strPrn,
                                    adjustedCx + centerX - (strokeToCircleValue * displayRatio / 3.2f),
                                    adjustedCy + centerY + (strokeToCircleValue * displayRatio / 2.5f),
                                    paintFont
                                )
                            }
                        }
                    }
                }
            }
            // Resets the label paint to the theme text color and the base font size once the
            // labels are drawn.
            paintFont.color = MaterialColors.getColor(context, R.attr.text_color, Color.BLACK)
            paintFont.textSize = fontSize

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scales with a matrix so the output is exactly newWidth by newHeight; for example, a 500x500
     * source resized to 400x400 uses a scale of 0.8 on both axes.
     */
    private fun getResizedBitmap(bm: Bitmap, newHeight: Int, newWidth: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight)

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
            bm, 0, 0, width, height, matrix, false
        )
    }

    /**
     * Replaces the whole list on each call instead of merging, and invalidate schedules onDraw
     * with the new data.
     */
    fun updateData(data: MsgSatellite) {
        info = ArrayList(data.bdsCount + data.gloCount + data.gpsCount)
        for (i in data.satelliteArray) {
            when (i.system) {
                0 -> {
                    info!!.add(i)
                }
                2 -> {
                    info!!.add(i)
                }
                3 -> {
                    info!!.add(i)
                }
                5 -> {
                    info!!.add(i)
                }
            }
        }

        invalidate()
    }

    /**
     * Stores the given size; onDraw sizes the chart from the view's own width and height.
     */
    fun setSize(width: Float, height: Float) {
        deviceWidth = width
        deviceHeight = height
    }


    init {
        // Attributes are read by fixed index into the SatelliteView styleable array, and the
        // TypedArray is recycled in finally even if a read throws.
        val a = context.obtainStyledAttributes(attrs, R.styleable.SatelliteView, 0, 0)
        try {
            fontSize = a.getFloat(2, 18f)
            displayRatio = a.getFloat(1, 1f)
            satGalileo = a.getBoolean(3, true)
            satGps = a.getBoolean(5, true)
            satGlonass = a.getBoolean(4, true)
            satBeidou = a.getBoolean(0, true)
        } finally {
            a.recycle()
        }
    }
}
