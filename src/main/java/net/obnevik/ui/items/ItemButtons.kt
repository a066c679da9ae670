/*
 * A row with up to three buttons from the layout, each shown only when its title is non-null. All
 * three share one click listener, so the listener has to tell them apart by the view it receives.
 * Titles and enabled flags are stored on the item and applied to the recycled holder on each bind.
 * The setters return the item for chaining and take effect at the next bind.
 */
package net.obnevik.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemButtonsBinding

class ItemButtons(
    var title: String?,
    private var title2: String? = null,
    private var title3: String? = null,
    var listener: View.OnClickListener? = null,
    onClickListener: View.OnClickListener? = null
) : BaseHolder(4) {
    /**
     * The named listener wins, and onClickListener is used only when listener was not given. For
     * example, ItemButtons("OK", onClickListener = l) ends with listener == l.
     */
    init {
        if (listener == null) listener = onClickListener
    }

    /**
     * Unlike the constructor, passing null here clears the listener.
     */
    fun setListener(listener: View.OnClickListener?) = apply { this.listener = listener }

    override var id: Long = 0L

    /**
     * All buttons start enabled. A button with a null title stays hidden whatever its flag.
     */
    private var btn1Enabled : Boolean = true
    private var btn2Enabled : Boolean = true
    private var btn3Enabled : Boolean = true

    override fun onBind(holder: RecyclerView.ViewHolder) {
        val customHolder = holder as CustomViewHolder

        if (title != null) {
            customHolder.binging.itemBtn1.text = title
            customHolder.binging.itemBtn1.visibility = View.VISIBLE
            customHolder.binging.itemBtn1.isEnabled = btn1Enabled
            customHolder.binging.itemBtn1.setOnClickListener(listener)
        } else  {
            customHolder.binging.itemBtn1.visibility = View.GONE
            customHolder.binging.itemBtn1.setOnClickListener(null)
        }

        if (title2 != null) {
            customHolder.binging.itemBtn2.text = title2
            customHolder.binging.itemBtn2.visibility = View.VISIBLE
            customHolder.binging.itemBtn2.isEnabled = btn2Enabled
            customHolder.binging.itemBtn2.setOnClickListener(listener)
        } else  {
            customHolder.binging.itemBtn2.visibility = View.GONE
            customHolder.binging.itemBtn2.setOnClickListener(null)
        }

        if (title3 != null) {
            customHolder.binging.itemBtn3.text = title3
            customHolder.binging.itemBtn3.visibility = View.VISIBLE
            customHolder.binging.itemBtn3.isEnabled = btn3Enabled
            customHolder.binging.itemBtn3.setOnClickListener(listener)
        } else  {
            customHolder.binging.itemBtn3.visibility = View.GONE
            customHolder.binging.itemBtn3.setOnClickListener(null)
        }
    }


    fun setText1(title: String): ItemButtons {
        this.title = title
        return this
    }

    fun setText2(title: String): ItemButtons {
        this.title2 = title
        return this
    }

    fun setText3(title: String): ItemButtons {
        this.title3 = title
        return this
    }

    fun setBtn1Enabled(enabled: Boolean): ItemButtons {
        this.btn1Enabled = enabled
        return this
    }

    fun setBtn2Enabled(enabled: Boolean): ItemButtons {
        this.btn2Enabled = enabled
        return this
    }

    fun setBtn3Enabled(enabled: Boolean): ItemButtons {
        this.btn3Enabled = enabled
        return this
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binging : ItemButtonsBinding

        init {
            binging = ItemButtonsBinding.bind(view)
        }
    }
}
