/*
 * Wraps an inflated stakeout layout and switches it between two displays. The normal display shows
 * direction and per-axis arrows with northing, easting, height and distance texts. The
 * reference-line display hides those and shows the ΔL, ΔH and ΔO texts instead. Child views are
 * looked up once in init, and every setter skips a child that the layout did not provide. Tapping
 * the root swaps the two displays only after setRefLine(true). setRefLine(false) forces the normal
 * display again.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import net.ralnetra.raysurvey.R

class StakeoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var northingText: TextView? = null
    private var eastingText: TextView? = null
    private var heightText: TextView? = null
    private var distanceText: TextView? = null

    private var northingArrow: ImageView? = null
    private var eastingArrow: ImageView? = null
    private var heightArrow: ImageView? = null
    private var directionArrow: ImageView? = null

    private var deltaLText: TextView? = null
    private var deltaHText: TextView? = null
    private var deltaOText: TextView? = null

    private var isRefLine = false

    /**
     * The layout has to be inflated before the findViewById calls, or every lookup returns null.
     */
    init {
        inflate(context, R.layout.stakeout_view, this)

        northingText = findViewById(R.id.northingText)
        eastingText = findViewById(R.id.eastingText)
        heightText = findViewById(R.id.heightText)
        distanceText = findViewById(R.id.distanceText)

        northingArrow = findViewById(R.id.northingArrow)
        eastingArrow = findViewById(R.id.eastingArrow)
        heightArrow = findViewById(R.id.heightArrow)
        directionArrow = findViewById(R.id.directionArrow)

        deltaLText = findViewById(R.id.deltaLText)
        deltaHText = findViewById(R.id.deltaHText)
        deltaOText = findViewById(R.id.deltaOText)

        // The view always starts in the normal display, whatever the layout XML sets.
        setRefLineVisible(false)

        // When isRefLine is true, the hidden state of deltaLText decides which way a tap flips, so
        // the three delta texts and the normal views always trade places together.
        findViewById<View>(R.id.stakeout_view_root)?.setOnClickListener {
            if (isRefLine) {
                setRefLineVisible(deltaLText?.visibility == View.GONE)
            }
        }
    }

    fun setNorthingText(text: String?) {
        if (northingText != null)
            northingText!!.text = text
    }

    fun setEastingText(text: String?) {
        if (eastingText != null)
            eastingText!!.text = text
    }

    fun setHeightText(text: String?) {
        if (heightText != null)
            heightText!!.text = text
    }

    fun setDistanceText(text: String?) {
        if (distanceText != null)
            distanceText!!.text = text
    }

    /**
     * set North arrow rotation. (in degree)
     */
    fun setNorthingArrowRotation(rotation: Float) {
        northingArrow?.rotation = rotation
    }

    /**
     * set East arrow rotation. (in degree)
     */
    fun setEastingArrowRotation(rotation: Float) {
        eastingArrow?.rotation = rotation
    }

    /**
     * set Height arrow rotation. (in degree)
     */
    fun setHeightArrowRotation(rotation: Float) {
        heightArrow?.rotation = rotation
    }

    /**
     * set direction arrow rotation. (in degree)
     */
    fun setDirectionArrowRotation(rotation: Float) {
        directionArrow?.rotation = rotation
    }

    /**
     * ImageView.imageAlpha takes a value from 0, which is fully transparent, to 255, which is
     * opaque.
     */
    fun setDirectionArrowAlpha(alpha: Int) {
        directionArrow?.imageAlpha = alpha
    }

    /**
     * The text gets a "ΔO = " prefix; it is shown only while the reference-line display is active.
     */
    fun setDeltaOText(text: String) {
        if (deltaOText != null)
            deltaOText!!.text = "ΔO = $text"
    }

    fun setDeltaHText(text: String) {
        if (deltaHText != null)
            deltaHText!!.text = "ΔH = $text"
    }

    fun setDeltaLText(text: String) {
        if (deltaLText != null)
            deltaLText!!.text = "ΔL = $text"
    }

    /**
     * Turning reference-line mode on does not show the delta texts by itself; the user has to tap
     * the view. Turning it off returns to the normal display at once.
     */
    fun setRefLine(isRefLine: Boolean) {
        this.isRefLine = isRefLine
        if (!isRefLine) {
            setRefLineVisible(false)
        }
    }

    /**
     * Every child handled here is either shown or fully gone (GONE, not INVISIBLE), so hidden
     * views take no layout space.
     */
    private fun setRefLineVisible(visible: Boolean) {
        deltaLText?.visibility = if (visible) VISIBLE else GONE
        deltaHText?.visibility = if (visible) VISIBLE else GONE
        deltaOText?.visibility = if (visible) VISIBLE else GONE

        directionArrow?.visibility = if (visible) GONE else VISIBLE
        distanceText?.visibility = if (visible) GONE else VISIBLE

        northingArrow?.visibility = if (visible) GONE else VISIBLE
        northingText?.visibility = if (visible) GONE else VISIBLE
        eastingArrow?.visibility = if (visible) GONE else VISIBLE
        eastingText?.visibility = if (visible) GONE else VISIBLE
        heightArrow?.visibility = if (visible) GONE else VISIBLE
        heightText?.visibility = if (visible) GONE else VISIBLE
    }
}
