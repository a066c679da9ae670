/*
 * Keeps a data observer on the current adapter and, after each data change, adapter swap or new
 * empty view, shows either the list or the empty view.
 */
package net.ralnetra.filepicker.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that shows an empty view in its place while its adapter has no items.
 */
class EmptyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr) {

    private var emptyView: View? = null

    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = checkIfEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = checkIfEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = checkIfEmpty()
    }

    private fun checkIfEmpty() {
        // A null adapter counts as not empty (null == 0 is false), so the list stays visible.
        val empty = adapter?.itemCount == 0
        emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
        // Without an empty view the list is never hidden.
        visibility = if (empty && emptyView != null) View.GONE else View.VISIBLE
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Unregisters from the old adapter first, so that adapter stops calling back into this
        // view.
        this.adapter?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        checkIfEmpty()
    }

    fun setEmptyView(view: View?) {
        emptyView = view
        checkIfEmpty()
    }
}
