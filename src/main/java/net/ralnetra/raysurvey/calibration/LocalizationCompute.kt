/*
 * Computes a localization from the given data as soon as an instance is built, and shows the
 * outcome in a dialog. The init block calls calculateData, which gets a result from
 * LocalizationUtil.calculate. When the status is CALCULATED and the checked fields hold no NaN, it
 * fills the dialog with plan rows, optional height rows and an apply button. Pressing apply packs
 * the values into a LocalizationResult and passes it, with the input data, to onSave. Otherwise an
 * error toast is shown in place of the rows.
 */
package net.ralnetra.raysurvey.calibration

import android.content.Context
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.calibration.Localization.HeightMethod
import net.ralnetra.raysurvey.calibration.Localization.LocalizationData
import net.ralnetra.raysurvey.calibration.Localization.LocalizationResult
import net.ralnetra.raysurvey.calibration.LocalizationUtil.CalibrationData
import net.ralnetra.raysurvey.calibration.LocalizationUtil.CalibrationStatus
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort

class LocalizationCompute(
    private val context: Context,
    private val data: LocalizationData,
    private val onSave: (LocalizationData, LocalizationResult) -> Unit
)  {

    /**
     * Property initializers run in declaration order before the init block, so the dialog already
     * exists when calculateData adds items to it.
     */
    private val dialog: CustomDialog = CustomDialog(
        context,
        R.string.compute_result,
        R.style.ResponsiveDialogTheme,
        dialogMode = CustomDialog.DialogMode.NORMAL
    )

    /**
     * Items are added before show(), so the dialog opens with all its rows in place.
     */
    init {
        calculateData()
        dialog.show()
    }

    private fun calculateData() {
        val r = LocalizationUtil.calculate(data)
        // Both checks are needed: a CALCULATED status alone does not rule out NaN values in the
        // result.
        if (r.status == CalibrationStatus.CALCULATED && checkResult(r)) {

            dialog.addItem(ItemTextView(context.getString(R.string.plan)))
            dialog.addItem(ItemDivider())

            dialog.addItem(
                Item2Columns(
                    ItemTextView(context.getString(R.string.dn_m)),
                    ItemTextView(String.format(context.getString(R.string.dn_m_value), r.d))
                )
            )

            dialog.addItem(
                Item2Columns(
                    ItemTextView(context.getString(R.string.de_m)),
                    ItemTextView(String.format(context.getString(R.string.de_m_value), r.c))
                )
            )

            dialog.addItem(
                Item2Columns(
                    ItemTextView(context.getString(R.string.rotation)),
                    ItemTextView(String.format(context.getString(R.string.rotation_value), r.alpha))
                )
            )

            dialog.addItem(
                Item2Columns(
                    ItemTextView(context.getString(R.string.scale)),
                    ItemTextView(String.format(context.getString(R.string.scale_value), r.gamma))
                )
            )

            // The RMSE values below are printed with a fixed nine-decimal pattern, not a string
            // resource as the rows above use.
            dialog.addItem(
                Item2Columns(
                    ItemTextView(context.getString(R.string.max_hrms)),
                    ItemTextView(String.format("%.9f", r.maxRMSE))
                )
            )

            // The height section appears only for the AVERAGE method; other height methods show
            // plan values alone.
            if (this.data.heightMethod == HeightMethod.AVERAGE) {
                // An empty text item works as a spacer between the plan and height sections.
                dialog.addItem(ItemTextView(""))

                dialog.addItem(ItemTextView(context.getString(R.string.height)))
                dialog.addItem(ItemDivider())

                dialog.addItem(
                    Item2Columns(
                        ItemTextView(context.getString(R.string.max_vrms)),
                        ItemTextView(String.format("%.9f", r.verticalMax))
                    )
                )

                dialog.addItem(
                    Item2Columns(
                        ItemTextView(context.getString(R.string.standard_deviation)),
                        ItemTextView(String.format("%.9f", r.standardDeviation))
                    )
                )

                dialog.addItem(
                    Item2Columns(
                        ItemTextView(context.getString(R.string.average_heights)),
                        ItemTextView(String.format("%.4f", r.averageCmHeight))
                    )
                )
            }

            dialog.addItem(ItemButtons(context.getString(R.string.apply),
                onClickListener = View.OnClickListener {
                    // The result is built when the button is clicked, from the r captured at
                    // calculation time. Scale (gamma) and maxRMSE are shown in the dialog but not
                    // stored.
                    val result = LocalizationResult(
                        computeMethod = this.data.computeMethod,
                        heightMethod = this.data.heightMethod,
                        resultA = r.a,
                        resultB = r.b,
                        resultC = r.c,
                        resultD = r.d,
                        verticalMax = r.verticalMax,
                        standardDeviation = r.standardDeviation,
                        averageCmHeight = if (this.data.heightMethod == HeightMethod.AVERAGE)
                            r.averageCmHeight else 0.0,
                        alpha = r.alpha
                    )
                    // The unchanged input data goes along with the result, so the receiver gets
                    // both together.
                    onSave(this.data, result)
                    toastShort(context, R.string.data_applied, Toasty.Type.SUCCESS)
                }
            ))

        } else {
            // checkResult is run again to pick the message. For example, CALCULATED with a NaN
            // alpha gives the check-your-items error. A non-CALCULATED status with all fields
            // finite gives need-more-items.
            if (!checkResult(r))
                toastLong(context, R.string.calculate_is_faild_check_your_items, Toasty.Type.ERROR)
            else
                toastLong(context, R.string.need_more_items, Toasty.Type.ERROR)
        }
    }

    /**
     * Returns true only when none of a, b, c, d, maxRMSE, gamma or alpha is NaN. Infinite values
     * still pass, and verticalMax, standardDeviation and averageCmHeight are not checked.
     */
    private fun checkResult(calibrationData: CalibrationData): Boolean {
        return !calibrationData.a.isNaN() && !calibrationData.b.isNaN() && !calibrationData.c.isNaN()
                && !calibrationData.d.isNaN() && !calibrationData.maxRMSE.isNaN()
                && !calibrationData.gamma.isNaN() && !calibrationData.alpha.isNaN()
    }
}
