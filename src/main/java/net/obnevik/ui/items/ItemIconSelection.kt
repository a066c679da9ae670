/*
 * Shows a single image from a resource id, with the click listener set on the image view rather
 * than on the row's root view.
 */
package net.obnevik.ui.items

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemIconSelectionBinding

class ItemIconSelection constructor(
    private val imageId: Int,
    private val listener: View.OnClickListener,
) : BaseHolder(type = 15) {
    override var id: Long = 0


    override fun onBind(holder: RecyclerView.ViewHolder) {
        holder as CustomViewHolder
        holder.binding.itemImage.setOnClickListener(listener)
        holder.binding.itemImage.setImageResource(imageId)
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ItemIconSelectionBinding.bind(view)
    }

}
