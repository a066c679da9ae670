package net.obnevik.ui.views

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.MaterialAutoCompleteTextView

/**
 * Auto-complete field that keeps a single text watcher, so a recycled row does not pile up the
 * watchers of the items it showed before.
 */
class CustomAutoCompleteTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.autoCompleteTextViewStyle
) : MaterialAutoCompleteTextView(context, attrs, defStyleAttr) {

    private var watcher: TextWatcher? = null

    fun setTextChangedListener(textWatcher: TextWatcher?) {
        watcher?.let { removeTextChangedListener(it) }
        watcher = textWatcher
        textWatcher?.let { addTextChangedListener(it) }
    }
}
