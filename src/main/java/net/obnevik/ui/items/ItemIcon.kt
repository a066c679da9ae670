/*
 * Shows one clickable row with an icon and a title; onBind puts the click listener on the whole
 * row, not just the image.
 */
package net.obnevik.ui.items

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemIconBinding

class ItemIcon constructor(
    private val title: String,
    private var imageId: Int,
    private val listener: View.OnClickListener,
) : BaseHolder(type = 13) {
    override var id: Long = 0

    /**
     * Only the stored id changes; the view shows the new icon once the item is bound again.
     */
    fun setIcon(imgId: Int): ItemIcon {
        imageId = imgId
        return this
    }

    override fun onBind(holder: RecyclerView.ViewHolder) {
        holder as CustomViewHolder
        holder.binding.root.setOnClickListener(listener)
        holder.binding.itemImage.setImageResource(imageId)
        holder.binding.itemTitle.text = title
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ItemIconBinding.bind(view)
    }

}
