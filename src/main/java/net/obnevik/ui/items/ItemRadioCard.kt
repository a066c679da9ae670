/*
 * Represents one selectable card with a title, an optional caption and a checked flag, and
 * registers itself with a CustomRadioCardGroup when constructed. Binding copies these values into
 * the row's views. A tap on the row or on the radio button reports the card to the group through
 * onRadioClicked; the card never changes isChecked itself.
 */
package net.obnevik.ui.items

import android.view.View
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemRadioCardBinding

class ItemRadioCard(
  /**
   * Get the card Title
   */
  var title: String,
  /**
   * Get the card caption
   */
  var caption: String = "",
  private val radioGroup: CustomRadioCardGroup,
) : BaseHolder(17), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

  override var id: Long = 0

  /**
   * Whether the card is checked
   */
  var isChecked = false

  init {
    radioGroup.init(this)
  }

  /**
   * Sets the card caption, hidden when empty
   */
  fun setCaption(caption: String): ItemRadioCard {
    this.caption = caption
    return this
  }

  /**
   * Sets the card title
   */
  fun setTitle(title: String): ItemRadioCard {
    this.title = title
    return this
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
    // The listener is detached before isChecked is set, so restoring a recycled view's state does
    // not fire onCheckedChanged and report a false click to the group.
    holder.binding.itemRadioButton.setOnCheckedChangeListener(null)
    holder.binding.itemRadioButton.isChecked = isChecked
    holder.binding.itemRadioButton.setOnCheckedChangeListener(this)
    holder.binding.root.setOnClickListener(this)
  }

  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    if (isChecked) {
      radioGroup.onRadioClicked(this)
    }
  }

  override fun onClick(v: View) {
    // Tapping an already checked card does nothing.
    if (!isChecked) {
      radioGroup.onRadioClicked(this)
    }
  }

  class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val binding = ItemRadioCardBinding.bind(view)
  }
}
