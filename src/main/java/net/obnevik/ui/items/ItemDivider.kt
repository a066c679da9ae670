package net.obnevik.ui.items

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder

/*
 * Divider item
 */
class ItemDivider : BaseHolder(10) {

    private var id: Long = 0

    override fun getId(): Long {
        return id
    }

    override fun setId(id: Long) {
        this.id = id
    }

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
