/*
 * Shows a radio row with a title and an optional caption, and reports selection to a
 * CustomRadioGroup passed in the constructor. The group is told about the item when it is created,
 * and again whenever the button becomes checked or the row is tapped while unchecked. This class
 * reads isChecked but never sets it itself.
 */
package net.obnevik.ui.items

import android.view.View
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemRadiobuttonBinding

class ItemRadioButton constructor(
    var title: String,
    var caption: String = "",
    radioGroup: CustomRadioGroup? = null,
    group: CustomRadioGroup? = null,
) : BaseHolder(
    type = 5,
), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    override var id: Long = 0
    /**
     * Either parameter supplies the group; when both are given, radioGroup wins.
     */
    private val radioGroup: CustomRadioGroup? = radioGroup ?: group
    var isChecked: Boolean = false

    init {
        this.radioGroup?.let {
            it.init(this)
        }
    }


    override fun onBind(holder: RecyclerView.ViewHolder) {
        holder as CustomViewHolder
        if (caption == "") {
            holder.binding.itemCaption.visibility = View.GONE
        } else {
            holder.binding.itemCaption.visibility = View.VISIBLE
            holder.binding.itemCaption.text = caption
        }
        holder.binding.itemTitle.text = title
        // The listener is detached while the stored state is restored, so binding does not report
        // a check to the group.
        holder.binding.itemRadioButton.setOnCheckedChangeListener(null)
        holder.binding.itemRadioButton.isChecked = isChecked
        holder.binding.itemRadioButton.setOnCheckedChangeListener(this)
        holder.binding.root.setOnClickListener(this)
    }

    fun setCaption(caption: String): ItemRadioButton {
        this.caption = caption
        return this
    }

    fun setTitle(title: String): ItemRadioButton {
        this.title = title
        return this
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ItemRadiobuttonBinding.bind(view)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked)
            radioGroup?.onRadioClicked(this)
    }

    /**
     * Tapping a row that is already checked does nothing.
     */
    override fun onClick(v: View) {
        if (!isChecked)
            radioGroup?.onRadioClicked(this)
    }

}
