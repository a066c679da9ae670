package net.obnevik.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view whose width follows its height, keeping the image's aspect ratio (square without one).
 */
class ImageViewHeight @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val d = drawable
        val h = measuredHeight
        val w = if (d != null && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) h * d.intrinsicWidth / d.intrinsicHeight else h
        setMeasuredDimension(w, h)
    }
}
