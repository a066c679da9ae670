/*
 * Shows a scale bar and a distance label over an ArcGIS map, and fades them out once zooming
 * stops. update() fades both views in and estimates metres per screen pixel. It then picks the
 * first round distance whose bar fits 80–220 dp and sets the label text and bar width. Each call
 * also posts a three-second check that hides both views if the scale has not moved, and fadeOuts
 * lets a later fade-in cancel that hide while it is still running.
 */
package net.ralnetra.mapping.sdk.arc10

import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import com.esri.android.map.MapView
import com.esri.core.geometry.GeometryEngine
import com.esri.core.geometry.Point
import java.util.Locale

class ScaleView(
    private val mapView: MapView,
    private val scaleBar: View,
    private val scaleText: TextView
) {

    private val context: Context = mapView.context

    /**
     * Holds fade-out animations that have started but not yet ended. fadeInAndShowView checks this
     * set to tell a pending hide from any other animation on the view.
     */
    private val fadeOuts = HashSet<Animation>()

    private val distances = doubleArrayOf(
        .01,
        .02,
        .05,
        .1,
        .2,
        .5,
        1.toDouble(),
        2.toDouble(),
        5.toDouble(),
        10.toDouble(),
        20.toDouble(),
        50.toDouble(),
        100.toDouble(),
        200.toDouble(),
        500.toDouble(),
        1000.toDouble(),
        2000.toDouble(),
        5000.toDouble(),
        10000.toDouble(),
        20000.toDouble(),
        50000.toDouble(),
        100000.toDouble(),
        200000.toDouble(),
        500000.toDouble(),
        1000000.toDouble(),
        2000000.toDouble(),
        5000000.toDouble(),
        10000000.toDouble()
    )

    fun update() {

        fadeInAndShowView(scaleBar)
        fadeInAndShowView(scaleText)

        val mpp = metersPerPixel()
        // Hide the scale once the map has stopped changing scale
        scaleBar.postDelayed({
            // Compares the scale captured at this call with the scale three seconds later. While
            // zooming continues the difference stays large and the views stay shown; only a check
            // whose window saw no change hides them.
            var tmpMpp = mpp - metersPerPixel()
            if (tmpMpp < 0) {
                tmpMpp *= -1
            }
            if (tmpMpp < 1E-4) {
                fadeOutAndHideView(scaleBar)
                fadeOutAndHideView(scaleText)
            }
        }, 3000)

        // Worked example: at density 2 the bar must be 160–440 px. With 2 m per pixel, 200 m gives
        // 100 px, which is too short, and 500 m gives 250 px, so the text becomes "500 m".
        val minLength = dpsToPixels(80)
        val maxLength = dpsToPixels(220)
        var rulerMeters = 0.0
        var rulerLength = 0.0
        // If no entry fits, the loop ends on the last one: the text keeps its earlier value and
        // the bar takes that entry's length.
        for (dist in distances) {
            rulerMeters = dist
            rulerLength = rulerMeters / mpp
            if (rulerLength >= minLength && rulerLength <= maxLength) {
                // The comparisons are strict, so exactly 1000 m is shown as "1000 m" and exactly 1
                // m as "100 cm".
                if (rulerMeters > 1000.0) {
                    scaleText.text = String.format(Locale.ENGLISH, "%d km", (rulerMeters / 1000).toInt())
                } else if (rulerMeters > 1.0) {
                    scaleText.text = String.format(Locale.ENGLISH, "%d m", rulerMeters.toInt())
                } else {
                    scaleText.text = String.format(Locale.ENGLISH, "%d cm", (rulerMeters * 100).toInt())
                }
                break
            }
        }

        val lp = scaleBar.layoutParams
        lp.width = rulerLength.toInt()
        scaleBar.layoutParams = lp
    }

    private fun dpsToPixels(dps: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 80 dp at density 2.75
        // gives 220.5, then 220.
        return (dps * scale + 0.5f).toInt()
    }

    /**
     * Takes map points 20 px either side of the screen centre, projects them to WGS84 and passes
     * them to MapUtils.getDistance, then divides by the 40 px between them. Any exception leaves
     * the fallback value of 1.0.
     */
    private fun metersPerPixel(): Double {
        var mpp = 1.0
        try {
            val displayMetrics = context.resources.displayMetrics
            val midH = displayMetrics.heightPixels / 2f
            val midW = displayMetrics.widthPixels / 2f
            val offset = 20f
            val p1 = mapView.toMapPoint(midW - offset, midH)
            val p2 = mapView.toMapPoint(midW + offset, midH)
            val distance =
                GeometryEngine.project(
                    p1,
                    MainMapView.WebMercator,
                    MainMapView.WGS84
                ) as Point
            val distance1 =
                GeometryEngine.project(
                    p2,
                    MainMapView.WebMercator,
                    MainMapView.WGS84
                ) as Point
            val d =
                MapUtils().getDistance(distance, distance1)
            mpp = d / (offset * 2)
        } catch (ignored: Exception) {
        }
        return mpp
    }

    private fun fadeOutAndHideView(view: View) {
        if (view.visibility == View.GONE) return
        val fadeOut: Animation = AlphaAnimation(1f, 0f)
        fadeOut.interpolator = AccelerateInterpolator()
        fadeOut.duration = 500
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                fadeOuts.remove(animation)
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })
        fadeOuts.add(fadeOut)
        view.startAnimation(fadeOut)
    }

    private fun fadeInAndShowView(view: View) {
        // A visible view is either fully shown or still fading out. Cancelling a tracked fade-out
        // drops its listener, so GONE is never applied, and clearing the animation restores full
        // opacity.
        if (view.visibility == View.VISIBLE) {
            val running = view.animation
            if (running != null && fadeOuts.remove(running)) {
                running.setAnimationListener(null)
                view.clearAnimation()
            }
            return
        }
        val fadeIn: Animation = AlphaAnimation(0f, 1f)
        fadeIn.interpolator = AccelerateInterpolator()
        fadeIn.duration = 500
        fadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {
                view.visibility = View.VISIBLE
            }
        })
        view.startAnimation(fadeIn)
    }
}
