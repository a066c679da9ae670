package net.obnevik.ui.items

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder

/*
 * Divider item
 */
class ItemDivider : BaseHolder(10) {

    override var id: Long = 0


    /**
     * The layout supplies the whole look, so there is no state to bind.
     */
    override fun onBind(holder: RecyclerView.ViewHolder) {
        // Nothing to bind for a divider
    }

    /**
     * Has no binding because nothing in the view is updated.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
