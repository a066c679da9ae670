/*
 * Serves a RecyclerView from a list of BaseHolder items, each supplying its view type, its binding
 * and an adapter-assigned id. The constructor and addItem stamp ids from one shared counter.
 * getItemViewType, onCreateViewHolder, onBindViewHolder and getItemId all read the same list by
 * position. removeItem runs each registered listener.
 */
package net.obnevik.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Ids come from a running counter at insertion and, with stable ids on, feed getItemId. No mutator
 * notifies the RecyclerView, so callers call updateUI after changing the list.
 */
class DataAdapter(dataList: ArrayList<BaseHolder> = arrayListOf(), val isRecyclable : Boolean = true) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list, where an item's index is its adapter position.
     */
    private val mData = mutableListOf<BaseHolder>()
    private val listeners = ArrayList<OnItemDeleted>()
    /**
     * The counter only ever increases, so ids are not reused, even after clear.
     */
    private var nextId = 0L

    init {
        setHasStableIds(true)
        addAllItem(dataList)
    }

    /**
     * Numbers the given holders in list order. For example, with the counter at 0, three holders
     * get ids 0, 1 and 2, and the counter ends at 3.
     */
    private fun addAllItem(dataList: ArrayList<BaseHolder>) {
        dataList.forEachIndexed { index, baseHolder ->
            baseHolder.id = nextId++
        }
        mData.addAll(dataList)
    }

    fun addItem(item: BaseHolder): Int {
        // The id is the next unused value of the counter, so it stays unique after removals and
        // insertions.
        item.id = nextId++
        mData.add(item)
        return mData.size-1
    }

    fun addItem(item: BaseHolder,position: Int): Int {
        item.id = nextId++
        mData.add(position,item)
        return position
    }

    /**
     * Linear scan that returns the first index whose id matches, or -1 when none does.
     */
    fun getItemPositionById(itemId: Long) : Int {
        mData.forEachIndexed { index, baseHolder ->
            if (baseHolder.id == itemId) {
                return index
            }
        }
        return -1
    }

    /**
     * Fires no listeners and leaves the id counter unchanged.
     */
    fun clear() {
        mData.clear()
    }

    fun removeItem(item: BaseHolder) {
        mData.remove(item)
        listeners.forEach { onItemDeleted ->
            onItemDeleted.onItemDeleted(item)
        }
    }

    fun removeItem(index: Int) {
        // Out-of-range indexes are ignored: with three items, index 3 or -1 does nothing.
        if(mData.isNotEmpty() && mData.size> index && index > -1) {
            removeItem(mData[index])
        }
    }

    fun getItem(position: Int): BaseHolder? {
        return if (mData.size > position && position > -1) mData[position] else null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BaseHolder.viewCreator(parent, viewType)
    }

    override fun getItemId(position: Int): Long {
        return mData[position].id
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With isRecyclable false, every bound holder is marked non-recyclable.
        if(!isRecyclable) {
            holder.setIsRecyclable(false)
        }
        mData[position].onBind(holder)
    }

    override fun getItemViewType(position: Int): Int {
        return mData[position].itemType
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setitem(position: Int,item: BaseHolder) {
        if(position >-1) {
            mData[position] = item
        }
    }

    fun addItemListener(listener: OnItemDeleted) {
        listeners.add(listener)
    }

    fun updateUI() {
        notifyDataSetChanged()
    }
}
