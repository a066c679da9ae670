/*
 * Builds one row of a table inside a RecyclerView and creates one TextView per column each time
 * the row is bound. Column widths are shared companion state. Constructing a header row measures
 * each header string and the "Row" label, and every row then uses those widths, so a header must
 * be created before any data row is bound. Data rows show their 1-based position first and
 * alternate a background tint by position. A long press toggles a red selected state, which is
 * published as (isSelected, itemId) through bindTag.
 */
package net.obnevik.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.R
import net.obnevik.ui.databinding.LinearlayoutBinding

@Suppress("unused", "MemberVisibilityCanBePrivate")
class ItemSelectableTableRow(private val columns: List<String>,
                             val itemId: Long = -1,
                             private val isHeader: Boolean,
                             private val context: Context,
                             private var onClickListener: View.OnClickListener? = null,
                             private var onLongClickListener: View.OnLongClickListener? = null): BaseHolder(18) {

    private var textViewColor: ColorStateList? = null

    init {
        // The header row measures the column widths shared by all rows
        if (isHeader) {
            // Replacing the list means a newly created header resets the widths for every row,
            // including rows already on screen once they rebind.
            width = mutableListOf()
            columns.forEach {
                width.add(getWidth(it, context))
            }
            mRowWidth = getWidth(mRowTitle, context)
        }
    }

    companion object {
        private const val mRowTitle = "Row"
        private var mRowWidth = 0
        /**
         * Index i holds the width of column i, so a data row needs no more columns than the header
         * that filled this list.
         */
        private var width: MutableList<Int> = mutableListOf()
    }

    override var id: Long = 0

    var isSelected: Boolean = false
        private set

    override fun onBind(holder: RecyclerView.ViewHolder) {
        holder as CustomViewHolder
        // Cells are rebuilt on every bind because a recycled holder may still hold another row's
        // cells.
        holder.binding.linearLayout.removeAllViews()
        // For example, positions 0 and 2 get the item_table tint when not selected, while position
        // 1 stays transparent.
        val isEven = holder.adapterPosition % 2 == 0
        val viewList = mutableListOf<TextView>()
        if (isHeader) {
            holder.binding.linearLayout.addView(
                createTextView(holder.binding.linearLayout.context, mRowTitle, mRowWidth)
            )

            holder.binding.linearLayout.setBackgroundColor(Color.TRANSPARENT)
        } else {
            viewList.add(createTextView(holder.binding.linearLayout.context,
                                        (holder.adapterPosition+1).toString(), mRowWidth).also {
                holder.binding.linearLayout.addView(it)
            })
        }

        columns.indices.forEach {
            viewList.add(createTextView(holder.binding.linearLayout.context, columns[it], width[it])
                .also {
                holder.binding.linearLayout.addView(it)
            })
        }
        // Keeps the first cell's default text colour so deselecting can restore it; this is null
        // only when viewList is empty.
        textViewColor = viewList.firstOrNull()?.textColors
        if (!isHeader) {
            if (isSelected) {
                holder.binding.linearLayout.setBackgroundColor(Color.RED)
                viewList.forEach {
                    it.setTextColor(Color.WHITE)
                }
            } else {
                holder.binding.linearLayout.setBackgroundColor(
                    if (isEven) ContextCompat.getColor(holder.binding.linearLayout.context, R.color.item_table)
                    else Color.TRANSPARENT
                )
            }
        }
        holder.binding.root.setOnClickListener(onClickListener)
        bindTag(Pair(isSelected, itemId))

        if (!isHeader) {
            // The long press toggles the selection and repaints at once, without waiting for a
            // rebind; for data rows it takes the place of any listener set through
            // setOnLongClickListener.
            holder.binding.root.setOnLongClickListener {
                isSelected = !isSelected
                bindTag(Pair(isSelected, itemId))
                if (isSelected) {
                    holder.binding.linearLayout.setBackgroundColor(Color.RED)
                    viewList.forEach {
                        it.setTextColor(Color.WHITE)
                    }
                } else {
                    holder.binding.linearLayout.setBackgroundColor(
                        if (isEven) ContextCompat.getColor(holder.binding.linearLayout.context, R.color.item_table)
                        else Color.TRANSPARENT
                    )
                    viewList.forEach {
                        it.setTextColor(textViewColor)
                    }
                }
                // Returning true consumes the long press, so no click follows it.
                true
            }
        } else {
            holder.binding.root.setOnLongClickListener(onLongClickListener)
        }
    }

    fun setOnClickListener(onClickListener: View.OnClickListener?) {
        this.onClickListener = onClickListener
    }

    @SuppressLint("SetTextI18n")
    private fun createTextView(cxt: Context, text: String, width: Int):TextView {
        val columnView = TextView(cxt)
        if (isHeader) {
            columnView.setTypeface(null, Typeface.BOLD)
            columnView.textSize = 23F
        }
        columnView.setPadding(6, 9, 6, 9)
        columnView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 1f
        )
        columnView.gravity = Gravity.CENTER
        columnView.text = text
        // The measured width sets both the minimum and maximum width, so cells line up across rows
        // despite the WRAP_CONTENT and weight-1 layout params.
        columnView.width = width
        return columnView
    }

    /**
     * Measures the unconstrained width of the text at bold 28sp with padding, which is larger than
     * the cells drawn later, so each column has room for its header text.
     */
    private fun getWidth(text: String, context: Context): Int {
        val tempView = TextView(context)
        tempView.text = text
        tempView.setPadding(7, 4, 7, 4)
        tempView.setTypeface(null, Typeface.BOLD)
        tempView.textSize = 28F
        tempView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return tempView.measuredWidth
    }

    fun setOnLongClickListener(onLongClickListener: View.OnLongClickListener?) {
        this.onLongClickListener = onLongClickListener
    }

    /**
     * If the holder is not attached to an adapter, adapterPosition is -1, so a data row shows "0"
     * and gets no tint.
     */
    fun asView(parent: ViewGroup): View {
        val viewHolder = viewCreator(parent, 18) as CustomViewHolder
        onBind(viewHolder)
        return viewHolder.binding.root
    }

    class CustomViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val binding = LinearlayoutBinding.bind(view)
    }
}
