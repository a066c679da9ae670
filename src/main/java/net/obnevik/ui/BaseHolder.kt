/*
 * Maps integer view-type codes to RecyclerView view holders, and gives each list entry a common
 * base with a type code, an id and an optional attached object. A concrete subclass passes one of
 * the VIEW_TYPE_* constants to the constructor, supplies an id, and implements onBind to fill in a
 * holder it is handed. The companion's viewCreator takes the same kind of code, inflates the
 * matching layout into the parent and wraps it in the CustomViewHolder of the matching item class.
 * viewCreator sees only the integer, so the code a subclass reports and the branch that code
 * selects must describe the same item class.
 */
package net.obnevik.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemAutoComplete
import net.obnevik.ui.items.ItemButton
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCalibration
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemColor
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemIcon
import net.obnevik.ui.items.ItemIconSelection
import net.obnevik.ui.items.ItemImage
import net.obnevik.ui.items.ItemMenu
import net.obnevik.ui.items.ItemOutlinedButton
import net.obnevik.ui.items.ItemRadioButton
import net.obnevik.ui.items.ItemRadioCard
import net.obnevik.ui.items.ItemSeekbar
import net.obnevik.ui.items.ItemSelectableTableRow
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemSwitchButton
import net.obnevik.ui.items.ItemTableRow
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemToggle
import net.obnevik.ui.items.ItemTrimmedEditText

/**
 * Base for one list entry; the constructor code is stored once and cannot change afterwards, so an
 * entry cannot switch to another view type.
 */
abstract class BaseHolder(type: Int) {

    /**
     * Read-only copy of the constructor argument, meant to hold one of the VIEW_TYPE_* codes below
     * that viewCreator switches on.
     */
    val itemType: Int = type

    /**
     * The getter is renamed to tagValue on the JVM because the default getter name would be
     * getTag, which would clash with the explicit getTag() function further down. The private
     * setter leaves bindTag as the only way to change the value.
     */
    var tag: Any? = null
        @JvmName("tagValue") get
        private set

    /**
     * Actual binding function depending on its view type
     */
    abstract fun onBind(holder: RecyclerView.ViewHolder)

    /**
     * To track ID of a view holder
     */
    abstract var id: Long

    /**
     * To attach object to this holder object
     */
    fun bindTag(tag: Any?) {
        // Overwrites any earlier tag; passing null clears it, and getTag then returns null again.
        this.tag = tag
    }


    /**
     * To return bound tag
     */
    fun getTag(): Any? {
        // Returns the same value as the tag property, so Kotlin callers can use either.
        return tag
    }


    /**
     * The codes run from 1 to 24 with no gaps or duplicates, and each has its own branch in
     * viewCreator. Adding a type needs both a new unique constant and a new branch, or the code
     * falls through to the text view default.
     */
    companion object {
        const val VIEW_TYPE_EDITTEXT = 1
        const val VIEW_TYPE_CHECKBOX = 2
        const val VIEW_TYPE_SPINNER = 3
        const val VIEW_TYPE_BUTTONS = 4
        const val VIEW_TYPE_RADIO_BTN = 5
        const val VIEW_TYPE_TEXTVIEW = 6
        const val VIEW_TYPE_TABLEROW = 7
        const val VIEW_TYPE_AUTOCOMP = 8
        const val VIEW_TYPE_IMAGE = 9
        const val VIEW_TYPE_DIVIDER = 10
        const val VIEW_TYPE_2COLUMNS = 11
        const val VIEW_TYPE_CALIBRATION = 12
        const val VIEW_TYPE_ICON = 13
        const val VIEW_TYPE_COLOR = 14
        const val VIEW_TYPE_ICON_SELECTION = 15
        const val VIEW_TYPE_SEEKBAR = 16
        const val VIEW_TYPE_RADIO_CARD = 17
        const val VIEW_TYPE_SELECTABLE_TABLEROW = 18
        const val VIEW_TYPE_TRIMMED_EDITTEXT = 19
        const val VIEW_TYPE_MENU_ITEM = 20
        const val VIEW_TYPE_TOGGLE_ITEM = 21
        const val VIEW_TYPE_BUTTON = 22
        const val VIEW_TYPE_OUTLINE_BUTTON = 23
        const val VIEW_TYPE_SWITCH_BUTTON = 24


        /**
         * Returns a View Holder depends on its view type
         */
        fun viewCreator(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Each branch inflates with attachToRoot false: the parent is passed only so the
            // layout params of the root element are resolved against it, and RecyclerView attaches
            // the view itself later.
            return when (viewType) {
                VIEW_TYPE_EDITTEXT -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_edittext, parent, false)
                    ItemEditText.CustomViewHolder(view)
                }
                VIEW_TYPE_CHECKBOX -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_checkbox, parent, false)
                    ItemCheckBox.CustomViewHolder(
                        view
                    )
                }
                VIEW_TYPE_SPINNER -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_spinner, parent, false)
                    ItemSpinner.CustomViewHolder(view)
                }
                VIEW_TYPE_BUTTONS -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_buttons, parent, false)
                    ItemButtons.CustomViewHolder(view)
                }
                VIEW_TYPE_RADIO_BTN -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_radiobutton, parent, false)
                    ItemRadioButton.CustomViewHolder(
                        view
                    )
                }
                VIEW_TYPE_TEXTVIEW -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_textview, parent, false)
                    ItemTextView.CustomViewHolder(
                        view
                    )
                }
                // The plain table row and the selectable table row, further down, inflate the same
                // linearlayout resource and differ only in the holder class that wraps it.
                VIEW_TYPE_TABLEROW -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.linearlayout, parent, false)
                    ItemTableRow.CustomViewHolder(view)
                }
                VIEW_TYPE_AUTOCOMP -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_autocomp, parent, false)
                    ItemAutoComplete.CustomViewHolder(
                        view
                    )
                }
                VIEW_TYPE_IMAGE -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_image, parent, false)
                    ItemImage.CustomViewHolder(view)
                }
                VIEW_TYPE_DIVIDER -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_divider, parent, false)
                    ItemDivider.CustomViewHolder(view)
                }
                VIEW_TYPE_2COLUMNS -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_2columns, parent, false)
                    Item2Columns.CustomViewHolder(view)
                }
                // Calibration, icon, color and icon selection each inflate their own layout
                // resource.
                VIEW_TYPE_CALIBRATION -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_calibration, parent, false)
                    ItemCalibration.CustomViewHolder(view)
                }
                VIEW_TYPE_ICON -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_icon, parent, false)
                    ItemIcon.CustomViewHolder(view)
                }
                VIEW_TYPE_COLOR -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_color, parent, false)
                    ItemColor.CustomViewHolder(view)
                }
                VIEW_TYPE_ICON_SELECTION -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_icon_selection, parent, false)
                    ItemIconSelection.CustomViewHolder(view)
                }
                VIEW_TYPE_SEEKBAR -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_seekbar, parent, false)
                    ItemSeekbar.CustomViewHolder(
                        view
                    )
                }
                VIEW_TYPE_RADIO_CARD -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_radio_card, parent, false)
                    ItemRadioCard.CustomViewHolder(
                        view
                    )
                }
                // Same layout as VIEW_TYPE_TABLEROW; only ItemSelectableTableRow's holder makes
                // this row behave differently.
                VIEW_TYPE_SELECTABLE_TABLEROW -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.linearlayout, parent, false)
                    ItemSelectableTableRow.CustomViewHolder(
                        view
                    )
                }
                // Reuses the ordinary edit text layout, so the two edit text types differ only in
                // their holder class.
                VIEW_TYPE_TRIMMED_EDITTEXT -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_edittext, parent, false)
                    ItemTrimmedEditText.CustomViewHolder(view)
                }
                // The menu, toggle, button, outlined button and switch codes each inflate their
                // own layout resource.
                VIEW_TYPE_MENU_ITEM -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_menu, parent, false)
                    ItemMenu.CustomViewHolder(view)
                }
                VIEW_TYPE_TOGGLE_ITEM -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_toggle, parent, false)
                    ItemToggle.CustomViewHolder(view)
                }
                VIEW_TYPE_BUTTON -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_button, parent, false)
                    ItemButton.CustomViewHolder(view)
                }
                VIEW_TYPE_OUTLINE_BUTTON -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_outline_button, parent, false)
                    ItemOutlinedButton.CustomViewHolder(view)
                }
                VIEW_TYPE_SWITCH_BUTTON -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_switch, parent, false)
                    ItemSwitchButton.CustomViewHolder(view)
                }
                else -> {
                    val view =
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_textview, parent, false)
                    ItemTextView.CustomViewHolder(view)
                }

            }
        }
    }
}
