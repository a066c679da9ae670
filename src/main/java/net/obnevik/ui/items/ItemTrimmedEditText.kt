/*
 * A list row with one editable text field whose value is kept without leading or trailing spaces.
 * Chained setters collect the settings, and onBind copies them all onto the views of a reused
 * CustomViewHolder. The item is also the field's TextWatcher, so edits come back through
 * afterTextChanged into text, where they are trimmed again. The holder records which item is
 * listening to it.
 */
package net.obnevik.ui.items

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemEdittextBinding

/**
 * A counterMaxLength of -1 means no length limit; any other value becomes a LengthFilter on bind.
 */
class ItemTrimmedEditText(var title: String, value: String = "", var counterMaxLength: Int = -1) : BaseHolder(19), TextWatcher{
    /**
     * Defaults to plain text with suggestions turned off, and can be changed only through
     * setInputType.
     */
    var inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        private set

    companion object{
        /**
         * Matches a run of spaces, tabs, no-break spaces and other Unicode spaces at the start or
         * at the end; line breaks are not in the set, so they survive. Example: two spaces, then
         * ab c, then a tab, trims to ab c.
         */
        private const val trimSpaceRegex = "(^[ \\t\\xA0\\u1680\\u180e\\u2000-\\u200a\\u202f\\u205f\\u3000]*)|([ \\t\\xA0\\u1680\\u180e\\u2000-\\u200a\\u202f\\u205f\\u3000]*\$)"
    }

    // Stored and returned without leading/trailing whitespace
    var text: String = trim(value)
        get() = trim(field)
        set(value) {
            field = trim(value)
        }

    /**
     * Empty means no error is shown; the message is applied on the next bind.
     */
    private var errorMsg = ""
    var isSelectAllOnFocus = false
        private set
    private var requestFocus = false
    private var imeOptions = 0
    /**
     * -1f keeps the text size the layout gives the field.
     */
    private var textSize = -1f
    private var enaled = true
    var actionListener: TextView.OnEditorActionListener? = null
    private var focusListener : View.OnFocusChangeListener? = null
    private var customActionLabel : String? = null
    private var actionId = 0
    var imageId = 0
    var imageListener: View.OnClickListener? = null
    override var id: Long = 0L

    fun setTextSize(size: Float): ItemTrimmedEditText {
        this.textSize = size
        return this
    }
    fun setEnabled(enabled: Boolean): ItemTrimmedEditText {
        this.enaled = enabled
        return this
    }
    var isEnabled: Boolean
        get() = enaled
        set(value) { enaled = value }
    fun setTitle(title: String): ItemTrimmedEditText {
        this.title = title
        return this
    }
    fun setInputType(inputType: Int): ItemTrimmedEditText {
        this.inputType = inputType
        return this
    }
    fun setActionListener(listener: TextView.OnEditorActionListener?): ItemTrimmedEditText {
        this.actionListener = listener
        return this
    }
    fun setImeOptions(imeOptions: Int): ItemTrimmedEditText {
        this.imeOptions = imeOptions
        return this
    }
    fun setText(text: String): ItemTrimmedEditText{
        this.text = trim(text)
        return this
    }
    fun setActionLabel(actionLabel: String?, actionCode: Int): ItemTrimmedEditText {
        customActionLabel = actionLabel
        actionId = actionCode
        return this
    }
    fun setImageId(recId: Int): ItemTrimmedEditText {
        imageId = recId
        return this
    }
    fun setImageListener(listener: View.OnClickListener?): ItemTrimmedEditText{
        imageListener = listener
        return this
    }
    fun setSelectAllOnFocus(selectAllOnFocus: Boolean): ItemTrimmedEditText{
        isSelectAllOnFocus = selectAllOnFocus
        return this
    }
    override fun onBind(holder: RecyclerView.ViewHolder) {
        val h = holder as CustomViewHolder
        // Holders are reused across binds, so the watcher of the item last bound to this holder is
        // replaced rather than stacked.
        if(h.watcher !== this){
            h.watcher?.let { h.binding.itemEdit.removeTextChangedListener(it) }
            h.isInit = false
        }
        // The listener is registered before setText below, so that call fires afterTextChanged on
        // this item, which stores the already-trimmed value again.
        if(!h.isInit){
            h.binding.itemEdit.addTextChangedListener(this)
            h.watcher = this
            h.isInit = true
        }
        // An empty message clears any error shown on the field.
        h.binding.itemEdit.error = if(errorMsg != "") errorMsg else null
        // The filters are reset when there is no limit, so a limit from an item previously bound
        // to this holder does not carry over.
        if(counterMaxLength != -1) h.binding.itemEdit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(counterMaxLength))
        else h.binding.itemEdit.filters = arrayOf<InputFilter>()
        h.binding.itemTitle.hint = title
        h.binding.itemEdit.setText(trim(text))
        h.binding.itemEdit.isEnabled = enaled
        if(textSize != -1f) h.binding.itemEdit.textSize = textSize
        h.binding.itemEdit.imeOptions = imeOptions
        h.binding.itemEdit.setOnEditorActionListener(actionListener)
        h.binding.itemEdit.onFocusChangeListener = focusListener
        h.binding.itemEdit.setSelectAllOnFocus(isSelectAllOnFocus)
        if(requestFocus) h.binding.itemEdit.requestFocus()
        // The label is set only when one was given, and actionId is passed with it as the action
        // code.
        if(customActionLabel != null ) h.binding.itemEdit.setImeActionLabel(customActionLabel, actionId)
        h.binding.itemEdit.inputType = inputType
        // A positive drawable id shows the end icon with imageListener as its click handler;
        // otherwise the icon is hidden, which also covers a holder reused from an item that had
        // one.
        if(imageId > 0){
            h.binding.itemTitle.setEndIconOnClickListener(imageListener)
            h.binding.itemTitle.setEndIconDrawable(imageId)
            h.binding.itemTitle.isEndIconVisible = true
        } else {
            h.binding.itemTitle.isEndIconVisible = false
        }
    }
    fun setFocusChangeListener(onFocusChangeListener: View.OnFocusChangeListener?){
        focusListener = onFocusChangeListener
    }
    fun requestFocus(focus:Boolean): ItemTrimmedEditText{
        requestFocus = focus
        return this
    }
    fun setError(errorMsg: String): ItemTrimmedEditText{
        this.errorMsg = errorMsg
        return this
    }

    /**
     * Caches the view binding and the watcher attached to the field, so onBind can detach that
     * watcher when the holder moves to another item.
     */
    class CustomViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val binding = ItemEdittextBinding.bind(view)
        var isInit = false
        var watcher: TextWatcher? = null
    }

    /**
     * Null gives an empty string; the pattern is compiled again on each call.
     */
    fun trim(str: String?): String {
        return str?.replace(Regex(trimSpaceRegex),"") ?: ""
    }

    /**
     * Only the stored value is trimmed; the field keeps showing the text as typed until the next
     * bind.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s != null) text = s.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }


}
