/*
 * Describes one list row with a title, an optional caption and an optional image, and writes that
 * state into a RecyclerView holder each time onBind runs. The layout holds a one-line container
 * and a two-line container, each with its own title, caption and image views. onBind fills both
 * containers and shows only the one chosen by isSingleLine. The setters only change fields, so a
 * change appears after the next onBind. onBind casts its holder to CustomViewHolder, so any other
 * holder type throws ClassCastException.
 */
package net.obnevik.ui.items

import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.R
import net.obnevik.ui.UiUtils
import net.obnevik.ui.databinding.ItemTextviewBinding

/**
 * These JVM names make Java callers set the properties through title(...) and caption(...), which
 * leaves the setTitle and setCaption names free for the chaining functions below.
 */
class ItemTextView(
    @set:JvmName("title") var title: String,
    @set:JvmName("caption") var caption: String = "",
    private var isKeyValue: Boolean = false,
    private var isSingleLine: Boolean = false,
    private var backgroundColor: Int? = null,
    private var imageId: Int = 0,
    private var isEnable: Boolean = true,
    private var onClickListener: View.OnClickListener? = null
) : BaseHolder(6) {

    /**
     * Set only through setClickable; when true, onBind replaces the row background with the
     * theme's selectable background.
     */
    private var isClickable = false
    override var id: Long = 0

    override fun onBind(holder: RecyclerView.ViewHolder) {
        val viewHolder = (holder as CustomViewHolder)
        // setTextAppearance(Int) exists only from API 23, so older releases use the deprecated
        // overload that takes a Context. In key-value mode the styles swap: the title gets caption
        // style and the caption gets title style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            viewHolder.binding.itemTitle
                .setTextAppearance(if (isKeyValue) R.style.CaptionStyle else R.style.TitleStyle)
            viewHolder.binding.itemCaption
                .setTextAppearance(if (isKeyValue) R.style.TitleStyle else R.style.CaptionStyle)
            viewHolder.binding.itemTitle2
                .setTextAppearance(if (isKeyValue) R.style.CaptionStyle else R.style.TitleStyle)
            viewHolder.binding.itemCaption2
                .setTextAppearance(if (isKeyValue) R.style.TitleStyle else R.style.CaptionStyle)
        } else {
            @Suppress("DEPRECATION")
            viewHolder.binding.itemTitle
                .setTextAppearance(
                    viewHolder.binding.itemTitle.context,
                    if (isKeyValue) R.style.CaptionStyle else R.style.TitleStyle
                )
            @Suppress("DEPRECATION")
            viewHolder.binding.itemCaption
                .setTextAppearance(
                    viewHolder.binding.itemCaption.context,
                    if (isKeyValue) R.style.TitleStyle else R.style.CaptionStyle
                )
            @Suppress("DEPRECATION")
            viewHolder.binding.itemTitle2
                .setTextAppearance(
                    viewHolder.binding.itemTitle2.context,
                    if (isKeyValue) R.style.CaptionStyle else R.style.TitleStyle
                )
            @Suppress("DEPRECATION")
            viewHolder.binding.itemCaption2
                .setTextAppearance(
                    viewHolder.binding.itemCaption2.context,
                    if (isKeyValue) R.style.TitleStyle else R.style.CaptionStyle
                )
        }

        // If no direction was set, the four text views keep whatever direction they already have.
        if (textDirection != null) {
            viewHolder.binding.itemTitle.textDirection = textDirection!!
            viewHolder.binding.itemCaption.textDirection = textDirection!!
            viewHolder.binding.itemTitle2.textDirection = textDirection!!
            viewHolder.binding.itemCaption2.textDirection = textDirection!!
        }

        if (isSingleLine) {
            viewHolder.binding.clOneLine.visibility = View.VISIBLE
            viewHolder.binding.llTwoLine.visibility = View.GONE
        } else {
            viewHolder.binding.clOneLine.visibility = View.GONE
            viewHolder.binding.llTwoLine.visibility = View.VISIBLE
        }

        // A null color still resets the background to transparent, so a color from one item is not
        // carried to the next item that reuses this holder.
        if (backgroundColor != null)
            viewHolder.binding.root.setBackgroundColor(backgroundColor!!)
        else
            viewHolder.binding.root.setBackgroundColor(Color.TRANSPARENT)

        viewHolder.binding.itemTitle.text = title
        viewHolder.binding.itemTitle2.text = title
        // An empty caption hides both caption views and leaves their old text in place.
        if (caption == "") {
            viewHolder.binding.itemCaption.visibility = View.GONE
            viewHolder.binding.itemCaption2.visibility = View.GONE
        } else {
            viewHolder.binding.itemCaption.visibility = View.VISIBLE
            viewHolder.binding.itemCaption.text = caption
            viewHolder.binding.itemCaption2.visibility = View.VISIBLE
            viewHolder.binding.itemCaption2.text = caption
        }

        // 0 means no image, since Android resource ids are never 0.
        if (imageId == 0) {
            viewHolder.binding.itemImage.visibility = View.GONE
            viewHolder.binding.itemImage2.visibility = View.GONE
        } else {
            viewHolder.binding.itemImage.setImageResource(imageId)
            viewHolder.binding.itemImage.visibility = View.VISIBLE
            viewHolder.binding.itemImage2.setImageResource(imageId)
            viewHolder.binding.itemImage2.visibility = View.VISIBLE
        }

        if (isEnable) {
            viewHolder.binding.itemImage.alpha = 1f
            viewHolder.binding.itemCaption.alpha = 1f
            viewHolder.binding.itemTitle.alpha = 1f
            viewHolder.binding.itemImage2.alpha = 1f
            viewHolder.binding.itemCaption2.alpha = 1f
            viewHolder.binding.itemTitle2.alpha = 1f
        } else {
            viewHolder.binding.itemImage.alpha = 0.5f
            viewHolder.binding.itemCaption.alpha = 0.5f
            viewHolder.binding.itemTitle.alpha = 0.5f
            viewHolder.binding.itemImage2.alpha = 0.5f
            viewHolder.binding.itemCaption2.alpha = 0.5f
            viewHolder.binding.itemTitle2.alpha = 0.5f
        }

        // Looks up selectableItemBackground in the activity theme. A resolved resource id becomes
        // the background drawable; otherwise the attribute held a plain color in data. Either way
        // this replaces the color set above. If no activity is found, the background stays as set
        // above, but the row is still made clickable.
        if (isClickable) {
            val outValue = TypedValue()
            UiUtils.getActivity(viewHolder.binding.root)?.apply {
                theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                if (outValue.resourceId != 0)
                    viewHolder.binding.root.setBackgroundResource(outValue.resourceId)
                else
                    viewHolder.binding.root.setBackgroundColor(outValue.data)
            }
            viewHolder.binding.root.isClickable = true
        }
        // Runs on every bind, so a null listener clears any listener left by an earlier item.
        viewHolder.binding.root.setOnClickListener(onClickListener)
    }

    var caption_2: String
        @JvmName("caption_2") get() = caption
        @JvmName("caption_2") set(value) { caption = value }

    /**
     * Forwards to setCaption_2 so the call returns this item for chaining; setTitle does the same
     * with setTitle_2.
     */
    fun setCaption(caption: String) = setCaption_2(caption)

    fun setTitle(title: String) = setTitle_2(title)

    fun setCaption_2(caption: String): ItemTextView {
        this.caption = caption
        return this
    }

    fun setOnClickListener(onClickListener: View.OnClickListener?): ItemTextView {
        this.onClickListener = onClickListener
        return this
    }

    fun setTitle_2(title: String): ItemTextView {
        this.title = title
        return this
    }

    fun setImageId(@DrawableRes recId: Int): ItemTextView {
        imageId = recId
        return this
    }

    fun setEnable(enable: Boolean): ItemTextView {
        this.isEnable = enable
        return this
    }

    fun setKeyValue(isKeyValue: Boolean): ItemTextView {
        this.isKeyValue = isKeyValue
        return this
    }

    fun setClickable(isClickable: Boolean) {
        this.isClickable = isClickable
    }

    /**
     * Null until setTextDirection is called; onBind then copies the value unchanged into all four
     * text views.
     */
    private var textDirection: Int? = null
    fun setTextDirection(direction: Int): ItemTextView {
        this.textDirection = direction
        return this
    }

    /**
     * Wraps a view inflated from the item_textview layout; the generated bind call needs every
     * view the binding declares.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding: ItemTextviewBinding = ItemTextviewBinding.bind(view)
    }
}
