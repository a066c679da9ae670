/*
 * Shows two other holders side by side in one row. Each bind makes sure frame1 and frame2 each
 * hold a child view holder matching the current item's type, then hands binding to item1 and
 * item2. The child holders and their types live on the recycled CustomViewHolder. holder1 and
 * holder2 expose the ones this item used last.
 */
package net.obnevik.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.Item2columnsBinding

class Item2Columns(private val item1: BaseHolder, val item2: BaseHolder) : BaseHolder(11) {
    override var id: Long = 0L
    var holder1: RecyclerView.ViewHolder? = null
        private set

    var holder2: RecyclerView.ViewHolder? = null
        private set


    override fun onBind(holder: RecyclerView.ViewHolder) {
        val customHolder = holder as CustomViewHolder
        // Each child holder is built and attached once per view holder and child type. Later binds
        // reuse it, so a frame never gets a second child view.
        if (customHolder.child1 == null || customHolder.child1Type != item1.itemType) {
            customHolder.child1?.let { customHolder.binding.frame1.removeView(it.itemView) }
            customHolder.child1 = viewCreator(customHolder.binding.frame1, item1.itemType)
            customHolder.child1Type = item1.itemType
            customHolder.binding.frame1.addView(customHolder.child1!!.itemView)
        }
        // Points at the child of whichever row view this item was bound to last. It changes when
        // the item is bound to another recycled view.
        holder1 = customHolder.child1

        if (customHolder.child2 == null || customHolder.child2Type != item2.itemType) {
            customHolder.child2?.let { customHolder.binding.frame2.removeView(it.itemView) }
            customHolder.child2 = viewCreator(customHolder.binding.frame2, item2.itemType)
            customHolder.child2Type = item2.itemType
            customHolder.binding.frame2.addView(customHolder.child2!!.itemView)
        }
        holder2 = customHolder.child2

        item1.onBind(holder1!!)
        item2.onBind(holder2!!)

    }



    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding : Item2columnsBinding
        var child1: RecyclerView.ViewHolder? = null
        /**
         * Compared with the item's itemType to decide whether the cached child can be reused.
         */
        var child1Type: Any? = null
        var child2: RecyclerView.ViewHolder? = null
        var child2Type: Any? = null

        init {
            binding = Item2columnsBinding.bind(view)
        }
    }
}
