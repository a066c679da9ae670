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
        // Each child holder is built and attached only on the first bind. Later binds reuse it, so
        // a frame never gets a second child view.
        if (holder1 == null) {
            holder1 = viewCreator(customHolder.binding.frame1, item1.itemType)
            customHolder.binding.frame1.addView(holder1!!.itemView)
        }

        if (holder2 == null) {
            holder2 = viewCreator(customHolder.binding.frame2, item2.itemType)
            customHolder.binding.frame2.addView(holder2!!.itemView)
        }

        // Both children are re-bound on every bind, so changes to item1 or item2 show up after a
        // refresh.
        item1.onBind(holder1!!)
        item2.onBind(holder2!!)

    }



    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding : Item2columnsBinding

        init {
            binding = Item2columnsBinding.bind(view)
        }
    }
}
