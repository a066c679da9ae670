/*
 * Shows a titled group of two to four buttons and tracks which ones the user picks. onBind clears
 * the group, then checks either all buttons or only the one in selectedItem. It then sets the
 * labels and hides the third and fourth buttons when their titles are null. Finally it installs
 * click listeners. Each listener stores its button in selectedItem, so the next bind restores that
 * choice, calls onSelectedItem, and then adds or removes the button in selectedItems to match the
 * group's checked ids.
 */
package net.obnevik.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemToggleBinding

class ItemToggle(
    private val title: String,
    private val titleOne: String,
    private val titleTwo: String,
    private val titleThree: String? = null,
    private val titleFour: String? = null,
    private val singleSelection: Boolean = true,
    var selectedItem: ToggleButtons? = null,
    private val selectedAll: Boolean = false,
    var onSelectedItem: ((ToggleButtons) -> Unit)? = null
) : BaseHolder(21) {

    override var id: Long = 0

    /**
     * Returns the item itself so calls can be chained.
     */
    fun setSelectedItem(item: ToggleButtons?) = apply { selectedItem = item }
    /**
     * Kept as a set, so adding the same button twice keeps one entry.
     */
    var selectedItems = hashSetOf<ToggleButtons>()

    override fun onBind(holder: RecyclerView.ViewHolder) {
        with((holder as CustomViewHolder).binding) {
            mbtGroup.isSingleSelection = singleSelection
            // Clearing first stops a reused holder from keeping the checks of the item bound
            // before it.
            mbtGroup.clearChecked()
            // selectedAll checks all four buttons, including any hidden below, and ignores
            // selectedItem.
            if(selectedAll){
                mbtGroup.check(btnOne.id)
                mbtGroup.check(btnTwo.id)
                mbtGroup.check(btnThree.id)
                mbtGroup.check(btnFour.id)
                selectedItems.apply {
                    add(ToggleButtons.ONE)
                    add(ToggleButtons.TWO)
                    add(ToggleButtons.THREE)
                    add(ToggleButtons.FOUR)
                }
            } else
            selectedItem?.apply {
                // Reached only when selectedAll is false and selectedItem is not null; a null
                // selection leaves every button unchecked.
                when (this) {
                    ToggleButtons.ONE -> mbtGroup.check(btnOne.id)
                    ToggleButtons.TWO -> mbtGroup.check(btnTwo.id)
                    ToggleButtons.THREE -> mbtGroup.check(btnThree.id)
                    ToggleButtons.FOUR -> mbtGroup.check(btnFour.id)
                }
            }
            tvTitle.text = title
            btnOne.text = titleOne
            btnTwo.text = titleTwo
            // A null title hides the button.
            if (titleThree != null) {
                btnThree.text = titleThree
                btnThree.visibility = View.VISIBLE
            } else {
                btnThree.visibility = View.GONE
            }
            if (titleFour != null) {
                btnFour.text = titleFour
                btnFour.visibility = View.VISIBLE
            } else {
                btnFour.visibility = View.GONE
            }
            // selectedItem takes this button even when the click unchecked it. onSelectedItem runs
            // before selectedItems is updated, so the callback still sees the previous set.
            btnOne.setOnClickListener {
                selectedItem = ToggleButtons.ONE
                onSelectedItem?.invoke(ToggleButtons.ONE)
                if (mbtGroup.checkedButtonIds.contains(btnOne.id))
                    selectedItems.add(ToggleButtons.ONE)
                else
                    selectedItems.remove(ToggleButtons.ONE)
            }
            btnTwo.setOnClickListener {
                selectedItem = ToggleButtons.TWO
                onSelectedItem?.invoke(ToggleButtons.TWO)
                if (mbtGroup.checkedButtonIds.contains(btnTwo.id))
                    selectedItems.add(ToggleButtons.TWO)
                else
                    selectedItems.remove(ToggleButtons.TWO)
            }
            btnThree.setOnClickListener {
                selectedItem = ToggleButtons.THREE
                onSelectedItem?.invoke(ToggleButtons.THREE)
                if (mbtGroup.checkedButtonIds.contains(btnThree.id))
                    selectedItems.add(ToggleButtons.THREE)
                else
                    selectedItems.remove(ToggleButtons.THREE)
            }
            btnFour.setOnClickListener {
                selectedItem = ToggleButtons.FOUR
                onSelectedItem?.invoke(ToggleButtons.FOUR)
                if (mbtGroup.checkedButtonIds.contains(btnFour.id))
                    selectedItems.add(ToggleButtons.FOUR)
                else
                    selectedItems.remove(ToggleButtons.FOUR)
            }
        }
    }

    /**
     * The given view must contain the toggle layout's views for the generated bind call to
     * succeed.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding: ItemToggleBinding = ItemToggleBinding.bind(view)
    }

    /**
     * Names the buttons by position, so ONE to FOUR match btnOne to btnFour.
     */
    enum class ToggleButtons {
        ONE, TWO, THREE, FOUR
    }
}
