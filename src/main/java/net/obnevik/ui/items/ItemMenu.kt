package net.obnevik.ui.items

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemMenuBinding

/**
 * Menu row; onClick takes no arguments, so the handler does not learn which view was clicked.
 */
class ItemMenu(
    private val title: String,
    private val imageResId: Int,
    private val onClick: (() -> Unit),
) : BaseHolder(
    type = 20,
) {

    override var id: Long = 0

    override fun onBind(holder: RecyclerView.ViewHolder) {
        holder as CustomViewHolder
        holder.binding.itemTitle.text = title
        holder.binding.itemImage.setImageResource(imageResId)
        // A new wrapper listener is set on every bind and replaces the previous one.
        holder.binding.root.setOnClickListener { onClick() }
    }

    // View Holder
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ItemMenuBinding.bind(view)
    }


}
