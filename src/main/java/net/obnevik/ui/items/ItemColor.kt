/*
 * Shows a title next to a swatch filled with a colour given as a string, and sends taps on the
 * whole row to listener. The string is parsed on every bind, so a value passed to setColor appears
 * on the next onBind.
 */
package net.obnevik.ui.items

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemColorBinding

class ItemColor(private val title: String,
                private var color: String,
                private val listener: View.OnClickListener) : BaseHolder(14) {

    override var id: Long = 0


    override fun onBind(holder: RecyclerView.ViewHolder) {
        (holder as CustomViewHolder).let {
            // Color.parseColor throws IllegalArgumentException for a string it does not recognise,
            // such as "red!", so a bad value fails here at bind time rather than in setColor;
            // "#FF0000" fills the swatch red.
            it.binding.itemColor.setBackgroundColor(Color.parseColor(color))
            it.binding.root.setOnClickListener(listener)
            it.binding.itemTitle.text = title
        }
    }

    fun setColor(color: String): ItemColor {
        this.color = color
        return this
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding: ItemColorBinding = ItemColorBinding.bind(view)
    }
}
