/*
 * Models one editable text row in a RecyclerView list. Chainable setters store the title, text,
 * length limit, IME and icon settings, and onBind copies all of them into the reused view. The
 * item is also its own TextWatcher, so typing in the bound field writes back into text, and
 * reading text returns it trimmed. The holder records which item's watcher it carries, so
 * rebinding swaps watchers instead of stacking them.
 */
package net.obnevik.ui.items

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemEdittextBinding

class ItemEditText constructor(
    var title: String,
    value: String = "",
    var counterMaxLength: Int = -1,
) : BaseHolder(
    1,
), TextWatcher {
    override var id: Long = 0
    /**
     * The backing field keeps exactly what was typed, but the getter trims: after typing "  ab "
     * the field holds that string and text returns "ab".
     */
    var text: String = value
        get() = field.trim()
    /**
     * -1F marks that no size was set; onBind then leaves the view's text size untouched.
     */
    private var textSize: Float = -1F
    /**
     * An empty message means no error; onBind turns it into null, which clears the field's error.
     */
    private var errorMsg: String = ""
    private var enaled = true
    private var imeOptions = EditorInfo.IME_NULL
    private var actionListener: TextView.OnEditorActionListener? = null
    private var focusListener: View.OnFocusChangeListener? = null
    /**
     * This flag is not cleared after use, so every bind requests focus again until
     * requestFocus(false) is called.
     */
    private var requestFocus = false
    private var customActionLabel: String? = null
    private var actionId: Int = 0
    var imageId = 0
    private var imageListener: View.OnClickListener? = null
    private var isSelectAllOnFocus: Boolean = false
    /**
     * The JVM getter is renamed so it does not clash with the explicit getInputType() below, which
     * returns the same value.
     */
    @get:JvmName("inputTypeValue") var inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

    fun getInputType(): Int {
        return inputType
    }

    fun isSelectAllOnFocus(): Boolean {
        return isSelectAllOnFocus
    }

    fun setTextSize(size: Float): ItemEditText {
        textSize = size
        return this
    }

    /**
     * This property reads and writes the same flag as setEnabled; setEnabled returns the item for
     * chaining.
     */
    var isEnabled: Boolean
        get() = enaled
        set(value) { enaled = value }

    fun setEnabled(enabled: Boolean): ItemEditText {
        enaled = enabled
        return this
    }


    fun setTitle(title: String): ItemEditText {
        this.title = title
        return this
    }

    fun setInputType(inputType: Int): ItemEditText {
        this.inputType = inputType
        return this
    }

    fun setActionListener(listener: TextView.OnEditorActionListener?): ItemEditText {
        actionListener = listener
        return this
    }

    fun setImeOptions(imeOptions: Int): ItemEditText {
        this.imeOptions = imeOptions
        return this
    }

    fun setText(text: String): ItemEditText {
        this.text = text
        return this
    }

    fun setActionLabel(actionLabel: String?, actionCode: Int): ItemEditText {
        customActionLabel = actionLabel
        actionId = actionCode
        return this
    }

    fun setImageId(recId: Int): ItemEditText {
        imageId = recId
        return this
    }

    fun setImageListener(listener: View.OnClickListener?): ItemEditText {
        imageListener = listener
        return this
    }

    fun setSelectAllOnFocus(selectAllOnFocus: Boolean): ItemEditText {
        isSelectAllOnFocus = selectAllOnFocus
        return this
    }

    override fun onBind(holder: RecyclerView.ViewHolder) {
        holder as CustomViewHolder
        // Holders are reused, so the watcher is only swapped when the holder shows another item,
        // and is not added again on every bind, where each added copy would fire on every keystroke.
        if (holder.isInit.not() || holder.watcher !== this) {
            // The previous item's watcher is detached first; otherwise edits here would also
            // overwrite that item's text.
            holder.watcher?.let { holder.binding.itemEdit.removeTextChangedListener(it) }
            holder.binding.itemEdit.addTextChangedListener(this)
            holder.watcher = this
            holder.isInit = true
        }
        holder.binding.itemEdit.error = if (errorMsg != "") errorMsg else null
        // -1 means no limit, and the empty filter array on the else path removes a limit left by
        // an item that used this view before. With 10, input past 10 characters is rejected.
        if (counterMaxLength != -1)
            holder.binding.itemEdit.filters = arrayOf(
                InputFilter.LengthFilter(
                    counterMaxLength
                )
            )
        else
            holder.binding.itemEdit.filters = arrayOf()
        holder.binding.itemTitle.hint = title
        // The watcher is already attached, so this setText fires afterTextChanged and stores the
        // trimmed value back into text.
        holder.binding.itemEdit.setText(text)
        holder.binding.itemEdit.isEnabled = enaled
        if (textSize != -1F)
            holder.binding.itemEdit.textSize = textSize
        holder.binding.itemEdit.imeOptions = imeOptions
        holder.binding.itemEdit.setOnEditorActionListener(actionListener)
        holder.binding.itemEdit.onFocusChangeListener = focusListener
        holder.binding.itemEdit.setSelectAllOnFocus(isSelectAllOnFocus)
        if (requestFocus) {
            holder.binding.itemEdit.requestFocus()
        }
        // The label is only applied when one was set; actionId is passed with it as the IME action
        // code.
        if (customActionLabel != null)
            holder.binding.itemEdit.setImeActionLabel(customActionLabel, actionId)
        holder.binding.itemEdit.inputType = inputType
        // Any positive resource id shows the end icon with its click listener; 0 or less hides the
        // icon.
        if (imageId > 0) {
            holder.binding.itemTitle.setEndIconOnClickListener(imageListener)
            holder.binding.itemTitle.setEndIconDrawable(imageId)
            holder.binding.itemTitle.isEndIconVisible = true
        } else
            holder.binding.itemTitle.isEndIconVisible = false
    }

    fun setFocusChangeListener(onFocusChangeListener: View.OnFocusChangeListener?) {
        focusListener = onFocusChangeListener
    }

    fun requestFocus(focus: Boolean): ItemEditText {
        requestFocus = focus
        return this
    }

    fun setError(errorMsg: String): ItemEditText {
        this.errorMsg = errorMsg
        return this
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * This stores the raw text; trimming happens only when text is read.
     */
    override fun afterTextChanged(s: Editable?) {
        s?.let {
            text = it.toString()
        }
    }


    /**
     * isInit and watcher record whether this view carries a watcher and which item's it is; onBind
     * reads both.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ItemEdittextBinding.bind(view)
        var isInit = false
        var watcher: TextWatcher? = null
    }

}
