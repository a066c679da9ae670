package net.obnevik.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view whose height follows its width, keeping the image's aspect ratio (square without one).
 */
class ImageViewWidth @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val d = drawable
        val w = measuredWidth
        val h = if (d != null && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) w * d.intrinsicHeight / d.intrinsicWidth else w
        setMeasuredDimension(w, h)
    }
}
