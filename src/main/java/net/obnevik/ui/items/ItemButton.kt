/*
 * A row with one MaterialButton built in code rather than taken from the layout. The button is
 * created on the first bind of a holder, added to binding.view and cached as the root's tag. Later
 * binds fetch it from the tag and only refresh its click handler, enabled state, text and
 * visibility. The setters change fields and return the item for chaining, so changes appear only
 * after the row is bound again.
 */
package net.obnevik.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.R
import net.obnevik.ui.databinding.ItemButtonBinding

class ItemButton(

    var title: String,
    private var isOutline: Boolean = false,
    private var enabled : Boolean = true,
    var isVisible : Boolean = true,
    private val onClick: () -> Unit
) : BaseHolder(22) {
    override var id: Long = 0L


    override fun onBind(holder: RecyclerView.ViewHolder) {
        val customHolder = holder as CustomViewHolder
        val binging = customHolder.binging
        if (customHolder.binging.root.getTag() == null) {
            val button = MaterialButton(
                binging.view.context, null, if (isOutline) R.attr.materialButtonOutlinedStyle else R.attr.materialButtonStyle
            )
            button.isAllCaps = true
            binging.view.addView(button)
            customHolder.binging.root.tag = button
        }

        val button = binging.root.tag as MaterialButton
        button.setOnClickListener {
            onClick()
        }
        button.isEnabled = enabled
        button.text = title

        // GONE collapses the row instead of leaving empty space.
        binging.root.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    fun setText(title: String): ItemButton {
        this.title = title
        return this
    }

    fun setEnabled(enabled: Boolean): ItemButton {
        this.enabled = enabled
        return this
    }

    fun setOutlined(isOutline: Boolean): ItemButton {
        this.isOutline = isOutline
        return this
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binging : ItemButtonBinding

        init {
            binging = ItemButtonBinding.bind(view)
        }
    }
}
