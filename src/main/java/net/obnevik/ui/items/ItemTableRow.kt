/*
 * Builds one row of a text table in a RecyclerView: a leading row-number cell followed by one cell
 * per column. Column widths live in the companion object and are shared by every row. Constructing
 * a header row measures each header text and the row title and stores the results, and data rows
 * size their cells from those widths. So a header row must be created before any data row is
 * bound, and a data row may have no more columns than that header. Header rows drop the passed
 * click listener, while data rows keep it.
 */
package net.obnevik.ui.items

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.R
import net.obnevik.ui.databinding.LinearlayoutBinding

class ItemTableRow (
    private val columns: Array<String>,
    private val isHeader: Boolean,
    context: Context,
    listener: View.OnClickListener?)
    : BaseHolder(7) {
    override var id: Long = 0
    private var onLongClickListener: View.OnLongClickListener? = null
    private var onClickListener: View.OnClickListener? = null

    companion object {
        private var mRowWidth: Int = 0
        private const val mRowTitle: String = "Row"
        private var width: IntArray? = null
    }
    init {
        if (isHeader) {
            width = IntArray(columns.size)
            val length = columns.indices
            for (i in length) {
                width!![i] = this.getWidth(columns[i], context)
            }
            mRowWidth = this.getWidth(mRowTitle, context)
            onClickListener = null
        } else {
            onClickListener = listener
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so this returns the text's natural width. It is
     * measured bold at 30sp, larger than the 23sp that header cells use.
     */
    private fun getWidth(text: String, c: Context): Int {
        val textView = TextView(c)
        textView.text = text
        textView.setPadding(8, 6, 8, 6)
        textView.setTypeface(null, Typeface.BOLD)
        textView.textSize = 30f
        textView.measure(0, 0)
        return textView.measuredWidth
    }

    override fun onBind(holder: RecyclerView.ViewHolder) {
        val h = holder as CustomViewHolder
        // Holders are recycled, so without clearing first each bind would append its cells after
        // the earlier ones.
        h.binding.linearLayout.removeAllViews()
        if (this.isHeader) {
            h.binding.linearLayout.addView(this.createTextView(h.binding.linearLayout.context,
                mRowTitle, mRowWidth))
            h.binding.linearLayout.setBackgroundColor(Color.TRANSPARENT)
        } else {
            // Data rows show their 1-based adapter position, so position 0 is labelled 1. Rows at
            // even positions get the item_table colour and odd ones stay transparent.
            h.binding.linearLayout.addView(this.createTextView(h.binding.linearLayout.context,
                (holder.getAdapterPosition() + 1).toString(), mRowWidth))
            val color: Int = if (holder.getAdapterPosition() % 2 == 0) {
                ContextCompat.getColor(h.binding.linearLayout.context, R.color.item_table)
            } else {
                Color.TRANSPARENT
            }
            h.binding.linearLayout.setBackgroundColor(color)
        }
        var i = 0
        for (col in this.columns) {
            h.binding.linearLayout.addView(this.createTextView(h.binding.linearLayout.context,
                col, width!!.get(i++)))
        }
        // Setting the stored listeners, even when null, replaces whatever a recycled holder kept
        // from an earlier item.
        h.binding.root.setOnClickListener(this.onClickListener)
        h.binding.root.setOnLongClickListener(this.onLongClickListener)
    }



    private fun createTextView(context: Context, text: String, width: Int): View {
        val textView = TextView(context)
        if (this.isHeader) {
            textView.setTypeface(null, Typeface.BOLD)
            textView.textSize = 23f
        }

        textView.setPadding(8, 7, 8, 7)
        textView.gravity = Gravity.CENTER
        textView.text = text
        textView.width = width
        return textView
    }

    fun setOnClickListener(onClickListener: View.OnClickListener?) {
        this.onClickListener = onClickListener
    }

    fun setOnLongClickListener(onLongClickListener: View.OnLongClickListener?) {
        this.onLongClickListener = onLongClickListener
    }

    /**
     * Creates a holder through BaseHolder.viewCreator, using the same value as this class's
     * superclass constructor argument, binds it at once and returns its root view without an
     * adapter. parent must not be null.
     */
    fun asView(parent: ViewGroup?): View {
        val holder = BaseHolder.viewCreator(parent!!, 7) as CustomViewHolder
        this.onBind(holder)
        return holder.binding.root
    }

    class CustomViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val binding = LinearlayoutBinding.bind(view)
    }
}
