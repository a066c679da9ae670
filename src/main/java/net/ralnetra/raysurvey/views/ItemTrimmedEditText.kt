/*
 * An edit-text list item whose text is trimmed each time it is read; the trimmed value is stored
 * back and the owning adapter is told to refresh.
 */
package net.ralnetra.raysurvey.views

import net.obnevik.ui.DataAdapter
import net.obnevik.ui.items.ItemEditText
import net.ralnetra.raysurvey.utils.StringFormatUtils

class ItemTrimmedEditText : ItemEditText {

    private lateinit var adapter: DataAdapter

    constructor(title: String, text: String,
                adapter: DataAdapter) : super(title, text) {
        this.adapter = adapter
    }

    constructor(title: String, text: String, adapter: DataAdapter,
                counterMaxLength: Int) : super(title, text,
            counterMaxLength) {
        this.adapter = adapter
    }

    /**
     * title!! throws NullPointerException if a null title is passed.
     */
    constructor(title: String?, adapter: DataAdapter) : super(title!!) {
        this.adapter = adapter
    }

    override fun getText(): String {
        // Because the trimmed text is written back, later reads and the displayed row both show
        // it.
        super.setText(StringFormatUtils.trim(super.getText()))


        adapter.notifyDataSetChanged()
        return super.getText()
    }
}
