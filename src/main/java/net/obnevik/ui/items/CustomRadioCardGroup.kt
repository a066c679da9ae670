/*
 * Keeps a single selection among the ItemRadioCard rows registered through init. A click unchecks
 * every registered card, checks the chosen one, tells the listener and then refreshes the whole
 * adapter. The group subscribes to the adapter's deletions when it is built. Removing a card drops
 * it from the group and moves the check to the first card left.
 */
package net.obnevik.ui.items

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.OnItemDeleted

class CustomRadioCardGroup(private val adapter: DataAdapter) {
    private val list = arrayListOf<ItemRadioCard>()

    /**
     * Fires for every deleted holder, and other types are ignored. A group emptied by deletions
     * keeps no selection.
     */
    private val onDelete: OnItemDeleted = object : OnItemDeleted {
        override fun onItemDeleted(item: BaseHolder) {
            if(item is ItemRadioCard) {
                list.remove(item)
                if(list.size > 0) {
                    onRadioClicked(list[0])
                }
            }
        }

    }

    init {
        adapter.addItemListener(onDelete)
    }


    private var listener: OnCheckedListener? = null

    fun init(item: ItemRadioCard) {
        list.add(item)
    }

    fun onRadioClicked(item: ItemRadioCard) {
        setAllOff()
        // The unchecking step runs first, so passing the card that is already checked leaves it
        // checked.
        item.isChecked = true
        listener?.onCheckedChanged(this, item)
        adapter.notifyDataSetChanged()
    }


    private fun setAllOff() {
        for (i in list) {
            i.isChecked = false
        }
    }




    fun setOnCheckedListener(listener1: OnCheckedListener) : CustomRadioCardGroup {
        this.listener = listener1
        return this
    }

    fun setRadioChecked(item: ItemRadioCard) {
        onRadioClicked(item)
    }

    val selectedItem: ItemRadioCard? @JvmName("selectedItem") get() = getSelectedItem()

    /**
     * Returns the first checked card in registration order. Returns null when the group is empty
     * or nothing is checked.
     */
    fun getSelectedItem(): ItemRadioCard? {
        for (i in list) {
            if(i.isChecked) {
                return i
            }
        }
        return null
    }

    interface OnCheckedListener {
        fun onCheckedChanged(group: CustomRadioCardGroup, item: ItemRadioCard)
    }
}
