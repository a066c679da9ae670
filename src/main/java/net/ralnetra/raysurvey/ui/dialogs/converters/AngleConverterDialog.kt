/*
 * Shows a dialog that converts an angle between degrees-minutes-seconds (DMS), decimal degrees and
 * radians. Building the object creates the dialog, and initItems adds a format spinner, an input
 * field, a calculate button and two result rows, then shows it. The spinner's choice sets how the
 * input is labelled and limited, and whether the input has a π button; changing it empties the
 * input and both results. Calculate parses the text in the chosen format, converts it to decimal
 * degrees, and writes the other two formats into result1 and result2. In the DMS form the sign of
 * the whole angle sits on the degree part.
 */
package net.ralnetra.raysurvey.ui.dialogs.converters

import android.content.Context
import android.text.InputType
import android.view.View
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.withSign
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.hideKeyboard
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cogo.CogoUtils
import net.ralnetra.raysurvey.cogo.CogoUtils.DMSAngle
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.views.Utils

/**
 * Creating an instance is enough to show the dialog, because init ends with initItems, which calls
 * show.
 */
class AngleConverterDialog(private val context: Context) {


    /**
     * These values are the spinner positions, so they must follow the order of the converts array
     * built in initItems.
     */
    companion object {
        private const val DMS = 0
        private const val DECIMAL = 1
        private const val RADIAN = 2
    }

    private val converterDialog: CustomDialog
    /**
     * Stays null until initItems assigns it. The spinner and button listeners read it only when
     * they fire, and by then it is set.
     */
    private var input: ItemTrimmedEditText? = null
    private var result1: ItemTextView =
        ItemTextView("")
    private var result2: ItemTextView =
        ItemTextView("")
    /**
     * Assigned in initItems before it is added to the dialog.
     */
    private lateinit var calculate: ItemButtons
    private var format: ItemSpinner? = null

    init {
        val title = context.getString(R.string.angle_converter)
        converterDialog =
            CustomDialog(
                context,
                themeResId = R.style.ResponsiveDialogTheme,
                titleText = title,
                dialogMode = CustomDialog.DialogMode.NORMAL,
                onHelpRequest = {
                    context.startHelpActivity("help-Angle-Convertor")
                })
        // Runs after converterDialog is set, because the listeners built in initItems call
        // notifyDataSetChanged on it.
        initItems()
    }


    private fun initItems() {

        val converts = arrayOf(
            context.getString(R.string.dms),
            context.getString(R.string.decimal_format),
            context.getString(R.string.radian_format)
        )
        val title = context.getString(R.string.format)
        format = ItemSpinner(title, converts)
        input?.counterMaxLength = 30
        // The index i picks a branch by the constants above. Each branch resets the title, length
        // limit, action listener and π image, so no setting from the previous format carries over.
        format?.setListener { i, _ ->
            when (i) {
                DECIMAL -> {
                    input?.title = context.getString(R.string.decimal_format)
                    input?.counterMaxLength = 12
                    input?.setActionListener(null)
                    input?.bindTag(false)
                    input?.imageId = 0
                    input?.imageListener = null
                }

                DMS -> {
                    input?.title = context.getString(R.string.dms_format)
                    input?.counterMaxLength = 30
                    input?.setActionListener(Utils.newDsmActionListener)
                    input?.bindTag(false)
                    input?.imageId = 0
                    input?.imageListener = null
                }

                RADIAN -> {
                    input?.title = context.getString(R.string.radian_format)
                    input?.counterMaxLength = 12
                    input?.setActionListener(null)
                    input?.bindTag(false)
                    input?.imageId = R.drawable.ic_pi
                    // Toggles the pi suffix on the entered radian value
                    input?.imageListener = object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                input?.let {
                                    // A non-empty value without π gets one appended, so 0.5
                                    // becomes 0.5π. Any other text has every π removed, so
                                    // pressing again gives 0.5 back, and empty text stays empty.
                                    if (it.text.isNotEmpty() && !it.text.contains("\u03C0")) {
                                        it.setText(it.text + "\u03C0")
                                        converterDialog.notifyDataSetChanged()
                                    } else {
                                        val v = it.text.replace("\u03C0", "")
                                        it.setText(v)
                                        converterDialog.notifyDataSetChanged()
                                    }

                                }
                            }

                        }
                }

            }
            // Runs after whichever branch matched. It clears the text and the results so a value
            // typed for one format is not read in another.
            input?.setText("")
            clearResults()
            converterDialog.notifyDataSetChanged()
        }

        // Starts out set up like the DMS branch of the spinner listener: the DMS title, the DMS
        // action listener and a 30-character limit.
        input = ItemTrimmedEditText(
            context.getString(R.string.dms_format)
                .toString()
        ).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
            .setActionListener(Utils.newDsmActionListener)
        input?.counterMaxLength = 30


        calculate = ItemButtons(context.getString(R.string.calculate), listener = View.OnClickListener {
            // Blank or null input stops here with an error toast, before any format is parsed.
            if (input?.text.isNullOrEmpty()) {
                context.toastLong(
                    R.string.please_insert_valid_value,
                    Toasty.Type.ERROR
                )
                return@OnClickListener
            }

            // A selected index that matches no constant converts nothing, but the dialog is still
            // refreshed below.
            when (format?.selectedIndex) {
                RADIAN -> {

                    val v = input?.text.toString()
                    // Only the text before π is read and then multiplied by π. So 0.5π is 0.5π
                    // radians, which gives 90 degrees. Text with no π is taken as radians, so 1
                    // gives about 57.29577951 degrees.
                    val decimalDegrees: Double = if (v.contains("\u03C0")) {
                        val substring = v.substring(0, v.indexOf("\u03C0"))
                        Math.toDegrees(substring.toDoubleOrZero() * Math.PI)
                    } else {
                        Math.toDegrees(v.toDoubleOrZero())
                    }
                    val getDms = decimalDegreesToDMS(decimalDegrees)

                    result1.title = context.getString(R.string.dms_format)
                    // Whole degrees, whole minutes, and seconds to four decimal places, each
                    // followed by its °, ′ or ″ mark.
                    result1.caption =
                        "${StringFormatUtils.getString(getDms.degree, 0)}\u00B0${getDms.minute.toInt()}\u2032${StringFormatUtils.getString(getDms.second, 4)}\u2033"


                    result2.title = context.getString(R.string.decimal_format)
                    result2.caption = StringFormatUtils.getString(decimalDegrees, 8)
                }

                DECIMAL -> {
                    // If input is null the result is null, and the elvis operators below use 0.0
                    // instead. For example, 45 gives 45°0′0″ and about 0.7853981634 radians.
                    val d = input?.text?.toDoubleOrZero()
                    val dms = decimalDegreesToDMS(d ?: 0.0)
                    result1.title = context.getString(R.string.dms_format)
                    result1.caption =
                        "${StringFormatUtils.getString(dms.degree, 0)}\u00B0${dms.minute.toInt()}\u2032${StringFormatUtils.getString(dms.second, 4)}\u2033"

                    result2.title = context.getString(R.string.radian_format)
                    val toRadians = Math.toRadians(d ?: 0.0)
                    result2.caption = StringFormatUtils.getString(toRadians, 10)

                }

                DMS -> {
                    //check input value is valid or not in DMS format
                    if (!CogoUtils.dms360Regex.matches(input?.text.toString())) {
                        context.toastLong(
                            R.string.invalid_dms,
                            Toasty.Type.ERROR
                        )
                        return@OnClickListener
                    }

                    //conversion of Dms to decimal degrees
                    val dmsAngle = convertInputToDms(input?.text.toString())
                    val decimalDegreesAngle = dmsToDecimalDegrees(dmsAngle)

                    //set result for decimal degree
                    result1.title = context.getString(R.string.decimal_format)
                    result1.caption = StringFormatUtils.getString(decimalDegreesAngle, 8)

                    //set result for Radian
                    result2.title = context.getString(R.string.radian_format)
                    result2.caption = StringFormatUtils.getString(
                        Math.toRadians(decimalDegreesAngle),
                        10
                    )
                }
            }

            converterDialog.notifyDataSetChanged()
            // Hides the keyboard after the results are refreshed, so the new values are not
            // covered.
            hideKeyboard(context, converterDialog.binding.root)
        })

        // The dialog shows its rows in the order they are added: format, input, button, divider,
        // then the two results.
        converterDialog.addItem(format as BaseHolder)
        converterDialog.addItem(input as BaseHolder)
        converterDialog.addItem(calculate as BaseHolder)
        converterDialog.addItem(ItemDivider())
        converterDialog.addItem(result1 as BaseHolder)
        converterDialog.addItem(result2 as BaseHolder)
        converterDialog.show()
    }


    /**
     * Reads the text before °, between ° and ′, and between ′ and ″, so 10°30′45″ becomes 10, 30
     * and 45. It needs all three marks, in that order. Null input gives 0, 0 and 0.
     */
    private fun convertInputToDms(inputAngle: String?): DMSAngle {
        var dmsAngle = DMSAngle(0.0, 0.0, 0.0)
        if (inputAngle != null) {
            dmsAngle = DMSAngle(
                inputAngle.substring(0, inputAngle.indexOf("\u00B0")).toDoubleOrZero(),
                inputAngle.substring(inputAngle.indexOf("\u00B0") + 1, inputAngle.indexOf("\u2032"))
                    .toDoubleOrZero(),
                inputAngle.substring(inputAngle.indexOf("\u2032") + 1, inputAngle.indexOf("\u2033"))
                    .toDoubleOrZero()
            )
        }
        return dmsAngle
    }

    private fun dmsToDecimalDegrees(dmsAngle: DMSAngle): Double {
        // For example, 10°30′45″ gives 10 + 30/60 + 45/3600 = 10.5125. The degree's sign (even of
        // -0) applies to the whole angle: -10°30′ gives -10.5.
        return Math.copySign(abs(dmsAngle.degree) + dmsAngle.minute / 60.0 + dmsAngle.second / 3600.0, dmsAngle.degree)
    }

    private fun decimalDegreesToDMS(decimalDegreesAngle: Double): DMSAngle {
        // Minutes and seconds come from the size of the angle, and its sign goes on the degree. For
        // example, -10.5 gives -10°30′0″.
        var dmsAngleDegree = floor(abs(decimalDegreesAngle))
        val delta = (abs(decimalDegreesAngle) - dmsAngleDegree) * 60
        var dmsAngleMinute = floor(delta)
        // Making the BigDecimal from the double's string keeps the printed digits. The seconds are
        // then rounded to four places with HALF_DOWN, so a float error such as 44.99999999 becomes
        // 45.0.
        var dmsAngleSecond = BigDecimal(((delta - dmsAngleMinute) * 60).toString())
            .setScale(4, RoundingMode.HALF_DOWN)
            .toDouble()

        // Carry a rounded-up 60 seconds into minutes, and 60 minutes into degrees
        if (dmsAngleSecond == 60.0) {
            dmsAngleMinute++
            dmsAngleSecond = 0.0
            // For example, 10.99999999 gives 59 minutes and about 59.999964 seconds. The seconds
            // round to 60, which makes 60 minutes and then 11°0′0″.
            if (dmsAngleMinute == 60.0) {
                dmsAngleDegree++
                dmsAngleMinute = 0.0
            }
        }
        // withSign puts the angle's sign on the degree. Between -1 and 0 that degree is -0.0,
        // which dmsToDecimalDegrees still reads back as negative.
        return DMSAngle(dmsAngleDegree.withSign(decimalDegreesAngle), dmsAngleMinute, dmsAngleSecond)
    }


    /**
     * Clears the titles as well as the captions, so both result rows are empty until the next
     * calculation.
     */
    private fun clearResults() {
        result1.title = ""
        result1.caption = ""
        result2.title = ""
        result2.caption = ""

    }
}
