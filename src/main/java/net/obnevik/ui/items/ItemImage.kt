/*
 * Shows one image from a resource id with no click handling; the id is fixed at construction, so
 * each bind shows the same drawable.
 */
package net.obnevik.ui.items

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemImageBinding

class ItemImage constructor(
    private val imageId: Int,
) : BaseHolder(type = 9) {
    override var id: Long = 0


    override fun onBind(holder: RecyclerView.ViewHolder) {
        holder as CustomViewHolder
        holder.bindig.itemImage.setImageResource(imageId)
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bindig = ItemImageBinding.bind(view)
    }

}
