/*
 * A transparent surface that turns finger strokes into smoothed paths. While a finger is down,
 * onDraw draws the stroke from mPath. When the finger lifts, the stroke is painted onto an
 * off-screen bitmap the size of the view, and a copy is kept in pathHistory. Undo and clear
 * rebuild or erase that bitmap from the history.
 */
package net.obnevik.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class PaintView(c: Context?, attrs: AttributeSet?) : View(c, attrs) {

    companion object {
        /**
         * Moves shorter than this on both axes are ignored, which thins out the points of a
         * stroke.
         */
        private const val TOUCH_TOLERANCE = 6f
    }
    private var mBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null
    private val mPath: Path
    private val mBitmapPaint: Paint
    private val mPaint: Paint
    private var mX = 0f
    private var mY = 0f
    private val pathHistory = mutableListOf<Pair<Path,Paint>>()

    init {
        mPath = Path()
        mBitmapPaint = Paint(Paint.DITHER_FLAG)
        mPaint = Paint()

        mPaint.isAntiAlias = true
        mPaint.isDither = true
        mPaint.color = Color.GRAY
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeWidth = 8f
        this.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The bitmap is created blank at the new size, so strokes painted before the size change
        // are gone from it, although pathHistory still holds them.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        if(mBitmap != null) mCanvas = Canvas(mBitmap!!)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(mBitmap!!, 0f, 0f, mBitmapPaint)
        canvas.drawPath(mPath, mPaint)
    }

    private fun touchStart(x: Float, y: Float) {
        mPath.reset()
        mPath.moveTo(x, y)
        mX = x
        mY = y
    }

    /**
     * Each accepted point extends the curve with the previous point as control and the midpoint as
     * end. Example: from (10,10) to (20,12), dx is 10, so the curve ends at (15,11).
     */
    private fun touchMove(x: Float, y: Float) {
        val dx = abs(x - mX)
        val dy = abs(y - mY)
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2)
            mX = x
            mY = y
        }
    }

    private fun touchUp() {
        mPath.lineTo(mX, mY)
        // Copies are stored because mPath is reset below and setColor changes mPaint for later
        // strokes.
        pathHistory.add(Pair(Path(mPath), Paint(mPaint)))
        mCanvas?.drawPath(mPath, mPaint)
        mPath.reset()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStart(x, y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                touchMove(x, y)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                touchUp()
                invalidate()
            }
        }
        return true
    }

    /**
     * Copies the drawing cache, which holds the background and the painted strokes, into a new
     * bitmap.
     */
    fun getBitmap(): Bitmap  {
        this.isDrawingCacheEnabled = true
        this.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(this.drawingCache)
        this.isDrawingCacheEnabled = false
        return bitmap
    }

    fun clear(){
        mBitmap?.eraseColor(Color.TRANSPARENT)
        pathHistory.clear()
        invalidate()
        System.gc()
    }

    fun undo(){
        // Strokes already painted into the bitmap cannot be removed one by one, so the bitmap is
        // cleared and every remaining stroke is redrawn with its own paint.
        if(pathHistory.size > 0){
            pathHistory.removeLast()
            mCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            pathHistory.forEach {
                mCanvas?.drawPath(it.first, it.second)
            }
            invalidate()
            System.gc()
        }
    }

    fun getColor(): Int{
        return mPaint.color
    }
    fun setColor(color: Int){
        mPaint.color = color
    }
    /**
     * True only once a stroke has been completed.
     */
    fun hasPainting(): Boolean{
        return pathHistory.size > 0
    }
}
