package net.obnevik.ui.items

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemMenuBinding

/**
 * Menu row; doAction takes no arguments, so the handler does not learn which view was clicked.
 */
class ItemMenu(
    private val text: String,
    private val imgRes: Int,
    private val doAction: (() -> Unit),
) : BaseHolder(
    type = 20,
) {

    override var id: Long = 0

    override fun onBind(holder: RecyclerView.ViewHolder) {
        holder as CustomViewHolder
        holder.binding.itemTitle.text = text
        holder.binding.itemImage.setImageResource(imgRes)
        // A new wrapper listener is set on every bind and replaces the previous one.
        holder.binding.root.setOnClickListener { doAction() }
    }

    // View Holder
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ItemMenuBinding.bind(view)
    }


}
