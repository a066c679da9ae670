// Stand-in for the QuadFlask colour picker: not the real library; builds an AlertDialog around a ColorPickerView and hands the chosen colour to the positive button.
package com.flask.colorpicker.builder

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import com.flask.colorpicker.ColorPickerView

fun interface ColorPickerClickListener {
    fun onClick(dialog: DialogInterface, selectedColor: Int, allColors: Array<Int>?)
}

class ColorPickerDialogBuilder private constructor(private val context: Context) {
    private val builder = AlertDialog.Builder(context)
    private var initialColor = Color.WHITE
    private var wheelType = ColorPickerView.WHEEL_TYPE.FLOWER
    private var density = 8
    private var positive: Pair<Int, ColorPickerClickListener>? = null

    fun setTitle(title: Int) = apply { builder.setTitle(title) }

    fun initialColor(color: Int) = apply { initialColor = color }

    fun wheelType(type: ColorPickerView.WHEEL_TYPE) = apply { wheelType = type }

    fun density(density: Int) = apply { this.density = density }

    fun setPositiveButton(text: Int, listener: ColorPickerClickListener) = apply { positive = text to listener }

    fun setNegativeButton(text: Int, listener: DialogInterface.OnClickListener) = apply { builder.setNegativeButton(text, listener) }

    fun build(): AlertDialog {
        val view = ColorPickerView(context, wheelType, density, initialColor)
        builder.setView(view)
        // Here allColors is a one-element array holding only the selected colour, while the
        // library passes the picker's full colour list.
        positive?.let { (text, listener) ->
            builder.setPositiveButton(text) { dialog, _ -> listener.onClick(dialog, view.selectedColor, arrayOf(view.selectedColor)) }
        }
        return builder.create()
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = ColorPickerDialogBuilder(context)
    }
}
