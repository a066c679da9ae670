/*
 * Shows a title, an optional caption and a checkbox, and keeps the checked state in isChecked.
 * User toggles, from the box or from a tap on the row, go through onCheckedChanged, which updates
 * that field and forwards the change to listener. The setters only change fields and return this
 * for chaining, so their effect appears on the next onBind.
 */
package net.obnevik.ui.items

import android.view.View
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemCheckboxBinding

class ItemCheckBox(var title: String,
                   var caption: String = "",
                   var isChecked: Boolean = false,
                   var isVisible: Boolean = true,
                   private var listener: CompoundButton.OnCheckedChangeListener? = null,
                   onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null) : BaseHolder(2), CompoundButton.OnCheckedChangeListener {
    /**
     * If both constructor listeners are given, listener is kept and onCheckedChangeListener is
     * ignored.
     */
    init {
        if (listener == null) listener = onCheckedChangeListener
    }

    /**
     * Defaults to true; isEnable and setEnabled both write this same field.
     */
    private var enabled: Boolean = true
    private var longClickListener: View.OnLongClickListener? = null
    override var id: Long = 0


    override fun onBind(holder: RecyclerView.ViewHolder) {
        (holder as CustomViewHolder).let {

            // Only an exactly empty caption hides the view; a caption of spaces is still shown.
            if (caption == "") {
                it.binding.itemCaption.visibility = View.GONE
            } else {
                it.binding.itemCaption.visibility = View.VISIBLE
                it.binding.itemCaption.text = caption
            }

            it.binding.itemTitle.text = title

            it.binding.itemCheckbox.apply {
                // The listener is removed while the stored state is restored. Otherwise setting
                // isChecked could call onCheckedChanged, possibly on a listener a recycled view
                // kept from another item, and report a change the user never made.
                setOnCheckedChangeListener(null)
                isChecked = this@ItemCheckBox.isChecked
                setOnCheckedChangeListener(this@ItemCheckBox)
                setOnLongClickListener(longClickListener)
            }

            it.binding.root.setOnLongClickListener(longClickListener)
            // This blocks taps on the box itself, while the row's click handler below checks
            // enabled on its own.
            it.binding.itemCheckbox.isEnabled = enabled

            it.binding.root.setOnClickListener { _ ->
                if (enabled) {
                    // Toggling the box fires the listener set above, so the field and the outer
                    // listener update just as for a direct tap.
                    it.binding.itemCheckbox.isChecked = !it.binding.itemCheckbox.isChecked
                }
            }

            it.binding.root.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The stored value is what the next bind restores into the checkbox.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        this.isChecked = isChecked
        listener?.onCheckedChanged(buttonView, isChecked)
    }

    fun setCaption(caption: String): ItemCheckBox {
        this.caption = caption
        return this
    }

    fun setTitle(title: String): ItemCheckBox {
        this.title = title
        return this
    }

    fun setChecked(isChecked: Boolean): ItemCheckBox {
        this.isChecked = isChecked
        return this
    }

    fun setListener(listener: CompoundButton.OnCheckedChangeListener?): ItemCheckBox {
        this.listener = listener
        return this
    }

    /**
     * Unlike the other setters, this returns Unit and cannot be chained.
     */
    fun setLongClickListener(longClickListener: View.OnLongClickListener?) {
        this.longClickListener = longClickListener
    }

    var isEnable: Boolean
        get() = enabled
        set(value) { enabled = value }

    fun setVisible(visible: Boolean) = apply { isVisible = visible }

    fun setEnabled(enabled: Boolean): ItemCheckBox {
        this.enabled = enabled
        return this
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding: ItemCheckboxBinding = ItemCheckboxBinding.bind(view)
    }
}
