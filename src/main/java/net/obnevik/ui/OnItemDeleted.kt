/*
 * Callback that DataAdapter.removeItem runs for each removed item.
 */
package net.obnevik.ui

interface OnItemDeleted {
    fun onItemDeleted(item: BaseHolder)
}
