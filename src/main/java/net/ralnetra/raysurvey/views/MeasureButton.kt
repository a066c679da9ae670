/*
 * Image button that the user can drag around inside its parent and that shows one of four icons
 * chosen by mode. A down event records the offset between the view position and the raw finger
 * position. A move of more than 10 pixels on either axis starts moving the view, and an up or
 * cancel after a drag pulls it back inside the parent's insets. changeSize animates the height,
 * and it shares mEndHeight and isFirst across calls so the first measured height becomes the full
 * size.
 */
package net.ralnetra.raysurvey.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import kotlin.math.abs
import net.ralnetra.raysurvey.R

class MeasureButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr), View.OnTouchListener {
    /**
     * Holds the offset from the finger's raw screen coordinate to the view's x/y. Setting x = rawX
     * + startPositionX keeps the grabbed point under the finger.
     */
    private var startPositionX: Float = 0f
    private var startPositionY: Float = 0f
    private var isDragging: Boolean = false
    private var draggable = true
    private var ableToStartDragging = false
    private var lastMotionX: Float = 0f
    private var lastMotionY: Float = 0f
    /**
     * Negative insets let the button sit up to 15 pixels past each parent edge before it is pushed
     * back.
     */
    private lateinit var edgeInsetsInParentView: Rect
    private var mEndHeight = 0
    private var isFirst = true
    private var needToCalculateStartPositions = false


    init {
        scaleType = ImageView.ScaleType.FIT_CENTER
        initDraggableTouchListener()
        setBackgroundColor(Color.TRANSPARENT)
        setImageResource(R.drawable.ic_button_topo)
        edgeInsetsInParentView = Rect(-15, -15, -15, -15)
    }

    fun setButtonMode(mode: ButtonMode) {
        when (mode) {
            ButtonMode.TOPO -> {
                setImageResource(R.drawable.ic_button_topo)
            }
            ButtonMode.AVERAGE_START -> {
                setImageResource(R.drawable.ic_button_avg_start)
            }
            ButtonMode.AVERAGE_STOP -> {
                setImageResource(R.drawable.ic_button_avg_stop)
            }
            ButtonMode.TILT -> {
                setImageResource(R.drawable.ic_button_tilt)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (draggable) {
                    startPositionX = x - event.rawX
                    startPositionY = y - event.rawY
                    lastMotionX = event.rawX
                    lastMotionY = event.rawY
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isDragging) {
                    // Every move before a drag starts restarts the animation toward the full
                    // height.
                    changeSize(view, true)
                }
                // lastMotionX/Y are set only on down, so the 10-pixel threshold is measured from
                // the down point, not from the previous move.
                if (abs(lastMotionX - event.rawX) > 10f || abs(lastMotionY - event.rawY) > 10f) {
                    ableToStartDragging = true
                }
                if (draggable && ableToStartDragging) {
                    isDragging = true
                    x = event.rawX + startPositionX
                    y = event.rawY + startPositionY
                } else {
                    ableToStartDragging = false
                }
            }
            MotionEvent.ACTION_UP -> {
                // Returning true only after a drag consumes the up. A tap without movement falls
                // through to false and can still count as a click.
                if (isDragging) {
                    ableToStartDragging = false
                    isDragging = false
                    needToCalculateStartPositions = true

                    preventDragOutside(view)
                    isPressed = false

                    return true
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    ableToStartDragging = false
                    isDragging = false
                    needToCalculateStartPositions = true

                    preventDragOutside(view)
                    isPressed = false

                    return true
                }
            }
        }
        return false
    }

    private fun preventDragOutside(view: View) {
        var positionX = x
        var positionY = y

        val parent = this.parent as ViewGroup
        var edgeChanged = false

        if (positionX < edgeInsetsInParentView.left) {
            positionX = edgeInsetsInParentView.left.toFloat()
            edgeChanged = true
        }
        if (positionY < edgeInsetsInParentView.top) {
            positionY = edgeInsetsInParentView.top.toFloat()
            edgeChanged = true
        }
        // Example: a parent width of 1000, a button width of 200 and a right inset of -15 give a
        // maximum x of 815.
        if (positionX > parent.width - edgeInsetsInParentView.right - width) {
            positionX =
                (parent.width - edgeInsetsInParentView.right - width).toFloat()
            edgeChanged = true
        }
        if (positionY > parent.height - edgeInsetsInParentView.bottom - height) {
            positionY =
                (parent.height - edgeInsetsInParentView.bottom - height).toFloat()
            edgeChanged = true
        }

        // The shrink and the zero-duration move happen only when a bound was crossed. A drop that
        // stays fully inside keeps the current height.
        if (edgeChanged) {
            changeSize(view, false)
            view.animate().x(positionX).y(positionY)
                .setDuration(0)
                .start()
        }
    }

    private fun changeSize(view: View, isLargerSize: Boolean) {
        val resizeAnimation: Animation = object : Animation() {
            private var mStartHeight = 0
            override fun initialize(
                width: Int,
                height: Int,
                parentWidth: Int,
                parentHeight: Int
            ) {
                // The height measured when the first animation starts is recorded as the full size
                // for every later animation.
                if (isFirst) {
                    mEndHeight = view.measuredHeight
                    isFirst = false
                }
                mStartHeight = view.measuredHeight
                duration = 300
            }

            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Interpolates from the current height to mEndHeight, or to mEndHeight / 1.5
                // truncated when shrinking. For example, a full height of 90 gives a shrunk target
                // of 60.
                view.layoutParams.height = (mStartHeight + (interpolatedTime
                        * ((if (isLargerSize) mEndHeight else (mEndHeight / 1.5).toInt()) - mStartHeight))).toInt()
                view.requestLayout()
            }
        }
        startAnimation(resizeAnimation)
    }


    /**
     * Registers the button as its own touch listener, so onTouch sees each event before the view's
     * own handling.
     */
    private fun initDraggableTouchListener() {
        if (!draggable) {
            setOnTouchListener(null)
        } else {
            setOnTouchListener(this)
        }
    }

    enum class ButtonMode {
        TOPO, AVERAGE_START, AVERAGE_STOP, TILT
    }
}
