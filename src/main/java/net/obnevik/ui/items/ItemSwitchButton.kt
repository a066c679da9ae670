/*
 * Binds a titled switch row with an optional caption. The item keeps the checked state, updates it
 * from the switch's change listener and reports each change through onChanged, while onBind pushes
 * the title, caption, state and enabled flag into the view.
 */
package net.obnevik.ui.items

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemSwitchBinding

class ItemSwitchButton( var title: String, var caption: String = "",
                        var isChecked: Boolean = false,
                        var isEnable: Boolean = true,
                        private val onChanged: ((isChecked: Boolean) -> Unit)? = null
): BaseHolder(24), CompoundButton.OnCheckedChangeListener {
        override var id: Long = 0


    override fun onBind(holder: RecyclerView.ViewHolder) {
        val h = holder as CustomViewHolder
        val binding = h.binding

        if (caption.isEmpty()) {
            binding.itemCaption.visibility = (View.GONE)
        } else {
            binding.itemCaption.visibility = (View.VISIBLE)
            binding.itemCaption.text = (caption)
        }

        binding.itemTitle.text = (title)


        // Detaching first stops the programmatic isChecked below from reaching the listener, which
        // on a recycled view would call onChanged for a change the user never made.
        binding.itemSwitch.setOnCheckedChangeListener(null)
        binding.itemSwitch.isChecked = isChecked
        binding.itemSwitch.setOnCheckedChangeListener(this@ItemSwitchButton)

        binding.itemSwitch.isEnabled = isEnable
        // A disabled root does not run its click listener, so a disabled row ignores taps on the
        // row as well as on the switch.
        binding.root.isEnabled = isEnable
        // A row tap toggles the switch and so passes through onCheckedChanged, which updates
        // isChecked and calls onChanged just as a direct switch tap does.
        binding.root.setOnClickListener {binding.itemSwitch.isChecked = !h.binding.itemSwitch.isChecked }

    }

    fun withCaption(caption: String) = apply {
        this.caption = caption
    }
    fun withTitle(title: String) = apply {
        this.title = title
    }

    class CustomViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val binding: ItemSwitchBinding = ItemSwitchBinding.bind(view)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        this.isChecked = isChecked
        onChanged?.invoke(isChecked)
    }

    var isEnabled: Boolean
        get() = isEnable
        set(value) { isEnable = value }

    fun setEnabled (enable: Boolean) = apply {
        this.isEnable = enable
    }
}
