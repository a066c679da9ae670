/*
 * Shows one button whose label and click listener come from this item and are copied onto the view
 * on each bind.
 */
package net.obnevik.ui.items

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemOutlineButtonBinding

class ItemOutlinedButton constructor(
    var title: String,
    private var listener: View.OnClickListener?,
) : BaseHolder(
    type = 23,
) {
    override var id: Long = 0

    /**
     * Like setText1, this only changes the stored value; the view picks it up at the next bind. A
     * null listener is handed to setOnClickListener as is.
     */
    fun setListener(listener: View.OnClickListener?) {
        this.listener = listener
    }


    override fun onBind(holder: RecyclerView.ViewHolder) {
        holder as CustomViewHolder
        holder.binging.itemBtn.text = title
        holder.binging.itemBtn.setOnClickListener(listener)
    }

    fun setText1(title: String): ItemOutlinedButton {
        this.title = title
        return this
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binging = ItemOutlineButtonBinding.bind(view)
    }
}
