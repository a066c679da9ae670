/*
 * Keeps a single selection among the ItemRadioButton rows registered through init. A click
 * unchecks every registered button, checks the chosen one, tells the listener and then refreshes
 * the whole adapter. The group subscribes to the adapter's deletions when it is built. Removing a
 * button drops it from the group and moves the check to the first button left.
 */
package net.obnevik.ui.items

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.OnItemDeleted

class CustomRadioGroup(private val adapter: DataAdapter) {
    private val list = arrayListOf<ItemRadioButton>()

    /**
     * Fires for every deleted holder, and other types are ignored. A group emptied by deletions
     * keeps no selection.
     */
    private val onDelete: OnItemDeleted = object : OnItemDeleted {
        override fun onItemDeleted(item: BaseHolder) {
            if(item is ItemRadioButton) {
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

    fun init(item: ItemRadioButton) {
        list.add(item)
    }

    fun onRadioClicked(item: ItemRadioButton) {
        setAllOff()
        // The unchecking step runs first, so passing the button that is already checked leaves it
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




    fun setOnCheckedListener(listener1: OnCheckedListener) : CustomRadioGroup {
        this.listener = listener1
        return this
    }

    fun setRadioChecked(item: ItemRadioButton) {
        onRadioClicked(item)
    }

    val selectedItem: ItemRadioButton? @JvmName("selectedItem") get() = getSelectedItem()

    /**
     * Returns the first checked button in registration order. Returns null when the group is empty
     * or nothing is checked.
     */
    fun getSelectedItem(): ItemRadioButton? {
        for (i in list) {
            if(i.isChecked) {
                return i
            }
        }
        return null
    }

    interface OnCheckedListener {
        fun onCheckedChanged(group: CustomRadioGroup, item: ItemRadioButton)
    }
}
