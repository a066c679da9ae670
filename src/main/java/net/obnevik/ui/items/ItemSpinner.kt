/*
 * Describes one spinner row in a RecyclerView list. The item holds the title, options, chosen
 * index, caption, error, mode and visibility, and onBind copies all of them into an
 * ItemSpinnerBinding each time a holder shows it. The item is also the spinner's selection
 * listener, so user picks flow back into selectedIndex and out through the onItemSelected
 * callback. The builder-style setters return the item for chaining and only take effect on the
 * next bind, since the item keeps no reference to its view.
 */
package net.obnevik.ui.items

import android.view.View
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.R
import net.obnevik.ui.databinding.ItemSpinnerBinding
import net.obnevik.ui.views.MaterialSpinner

class ItemSpinner(
    var title: String,
    var strings: Array<String>,
    @get:JvmName("selectedIndex") @set:JvmName("selectedIndex") var selectedIndex: Int = 0,
    @set:JvmName("visible") var isVisible: Boolean = true,
    var onItemSelected: ((position: Int, id: Long) -> Unit)? = null,
) : BaseHolder(3),
    MaterialSpinner.OnItemSelectedListener {
    override var id: Long = 0

    @set:JvmName("error") var error: String? = null
    private var enabled: Boolean = true
    var isEnabled: Boolean
        @JvmName("enabled") get() = enabled
        @JvmName("enabled") set(value) { enabled = value }

    /**
     * getSelectedIndex has the same JVM signature as the default getter of selectedIndex, which is
     * why that property's accessors are renamed with JvmName.
     */
    fun getSelectedIndex(): Int = selectedIndex
    fun setSelectedIndex(index: Int) = apply { selectedIndex = index }
    fun setVisible(visible: Boolean) = apply { isVisible = visible }
    fun setError(error: String?) = apply { this.error = error }
    private var caption: String? = null
    private var mode: Mode = Mode.MODE_DROPDOWN
    enum class Mode {
        MODE_DIALOG,
        MODE_DROPDOWN,
        MODE_BOTTOMSHEET
    }

    /**
     * Returns null for an empty array and for an index outside it; in the second case the caught
     * exception's stack trace is printed, so strings of size 3 with selectedIndex 5 give null.
     */
    val selectedValue: String?
        get() = if (strings.isEmpty()) null else
            try {
                strings[selectedIndex]
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }


    fun setCaption(caption: String) = apply {
        this.caption = caption
    }
    fun setListener(listener: ((position: Int, id: Long) -> Unit)) = apply {
        this.onItemSelected = listener
    }

    fun withTitle(title: String) = apply {
        this.title = title
    }

    fun withSelectedIndex(index: Int) = apply {
        this.selectedIndex = index
    }
    fun setEnabled (enabled: Boolean) = apply {
        this.enabled = enabled
    }
    /**
     * Replacing the options also resets the selection to 0 unless another index is passed, so an
     * index from the old array is not carried over.
     */
    fun setStrings(strings: Array<String>, selectedIndex: Int = 0) = apply {
        this.strings = strings
        this.selectedIndex = selectedIndex
    }
    fun withStrings(strings: Array<String>) = apply {
        setStrings(strings,0)
    }


    override fun onBind(holder: RecyclerView.ViewHolder) {
        val binding = (holder as CustomViewHolder).binding

        if (title != "") {
            binding.itemSpinner.hint = title
            binding.text.visibility = View.VISIBLE
        } else {
            binding.itemSpinner.hint = title
            binding.text.visibility = View.GONE
        }

        if (caption == null || caption == "") {
            binding.itemCaption.visibility = View.GONE
        } else {
            binding.itemCaption.text = caption
        }

        binding.itemCaption.visibility = if(caption.isNullOrEmpty())
            View.GONE
        else
            View.VISIBLE

        // Only one layout resource is given, so ArrayAdapter uses it both for the closed view and
        // for the dropdown rows.
        val adapter = ArrayAdapter(
            binding.itemSpinner.context,
            R.layout.support_simple_spinner_dropdown_item,
            strings
        )
        // Passes the enum's ordinal, so the declaration order DIALOG, DROPDOWN, BOTTOMSHEET
        // decides whether the spinner receives 0, 1 or 2.
        binding.itemSpinner.setSpinnerMode(mode.ordinal)
        binding.itemSpinner.isEnabled = enabled
        binding.itemSpinner.adapter = adapter
        // Clear listener to avoid triggering onItemSelected when setting initial selection
        binding.itemSpinner.onItemSelectedListener = (null)
        // Set the initial selectedIndex
        binding.itemSpinner.setSelection(selectedIndex)

        binding.itemSpinner.onItemSelectedListener = (this@ItemSpinner)
        binding.itemSpinner.error = error

        binding.root.visibility = (if (isVisible) View.VISIBLE else View.GONE)
    }


    /**
     * The callback fires only on a change. With selectedIndex 2, picking 2 again does nothing,
     * while picking 4 calls onItemSelected(4, id) and then stores 4.
     */
    override fun onItemSelected(parent: MaterialSpinner, view: View?, position: Int, id: Long) {
        if (this@ItemSpinner.selectedIndex != position) {
            onItemSelected?.invoke(position, id)
        }
        this@ItemSpinner.selectedIndex = position
    }

    fun setSpinnerMode(mode: Mode) = apply {
        this.mode = mode
    }

    override fun onNothingSelected(parent: MaterialSpinner) {
    }

    /**
     * onBind casts to this class, so the adapter must create this holder type for this item.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding: ItemSpinnerBinding = ItemSpinnerBinding.bind(view)
    }
}
