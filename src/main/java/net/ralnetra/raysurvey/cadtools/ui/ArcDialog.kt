/*
 * Collects the parameters of an arc around a stored point, builds the arc's points and saves them
 * either as one multipoint line or as separate points. onCreate binds the layout, fills the three
 * selectors and wires the save button. On save, the fields are checked and the radius and step are
 * prepared on the UI thread. Angle conversion and the ArcUtil call then run inside a
 * CustomProgressDialog. When points are produced, update(true, false) is sent, and the update
 * listener runs the close callback and dismisses this dialog.
 */
package net.ralnetra.raysurvey.cadtools.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.hideKeyboard
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.DialogArcBinding
import net.ralnetra.raysurvey.spatialite.ArcUtil
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.views.CoreDialog

/**
 * The close callback runs only from the progress dialog's update listener, before this dialog is
 * dismissed; the back button dismisses without calling it.
 */
class ArcDialog(
    private val mContext: Context,
    private val name: String,
    private val point: ModelPoint,
    val storageManager: StorageManager,
    val close: () -> Unit
) : CoreDialog(mContext) {

    /**
     * Assigned in onCreate. The dismiss listener reads it, so the dialog must be created before it
     * is dismissed, or the lateinit read throws.
     */
    lateinit var binding: DialogArcBinding

    init {
        // Touches outside do not close the dialog; it closes through the back button or a
        // successful save.
        setCanceledOnTouchOutside(false)

        setOnDismissListener {
            hideKeyboard(context, binding.root)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogArcBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        binding.buttonBack.setOnClickListener {
            dismiss()
        }
        binding.btnHelp.setOnClickListener {
            startHelpActivity(mContext, "help-Arc-center_radius")
        }

        // The centre is projected once, from the point's lon/lat into the project's spatial
        // reference, and reused for every save.
        val centerPoint = MapUtils().project(point.lon, point.lat, storageManager.project.spatialReference)

        val stepMode = arrayOf<String>(context.getString(R.string.segment_step), context.getString(R.string.degree_step))
        val stepAdaptor = ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, stepMode)
        binding.itemStepMode.setAdapter(stepAdaptor)

        binding.itemName.editText?.setText(name)


        val drawMode = arrayOf<String>(context.getString(R.string.draw_line), context.getString(R.string.draw_point))
        val drawModeAdaptor = ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, drawMode)
        binding.itemDrawMode.setAdapter(drawModeAdaptor)

        val coordinateSystems = arrayOf<String>(context.getString(R.string.utm), context.getString(R.string.local))
        val coordAdaptor = ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, coordinateSystems)
        binding.itemCoordinateSystem.setAdapter(coordAdaptor)
        val projectModel = storageManager.project.projectModel
        // The local coordinate choice is offered only when localization is enabled and a
        // localization result exists; the same flag later gates the angle rotation.
        val visibility =
            projectModel?.localizationEnable == true && projectModel.localizationResult != null
        val showCoordinate = if (visibility) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.itemCoordinateSystem.setVisibility(showCoordinate)
        binding.itemCoordinateSystem.setSelection(0)



        binding.itemDrawMode.setSelection(0)
        binding.itemStepMode.setSelection(0)

        binding.fabSave.setOnClickListener {

            // All five text fields must be non-empty before any number is read.
            if (binding.itemName.editText?.text.isNullOrEmpty() ||
                binding.itemRadius.editText?.text.isNullOrEmpty() ||
                binding.itemStartAngle.editText?.text.isNullOrEmpty() ||
                binding.itemEndAngle.editText?.text.isNullOrEmpty() ||
                binding.itemStep.editText?.text.isNullOrEmpty()){
                toastLong(mContext, R.string.please_fill_all_fields, Toasty.Type.ERROR)
                return@setOnClickListener
            }

            // A step that reads as zero is refused before any arc is built.
            if (binding.itemStep.editText?.text.toDoubleOrZero() == 0.0){
                toastLong(mContext, R.string.please_insert_valid_step_value, Toasty.Type.ERROR)
                return@setOnClickListener
            }

            // Only values above 360 are refused here; the start and end angles are otherwise
            // passed through.
            if (binding.itemStartAngle.editText?.text.toDoubleOrZero() > 360.0){
                toastLong(mContext, R.string.angle_less_360, Toasty.Type.ERROR)
                return@setOnClickListener
            }

            if (binding.itemEndAngle.editText?.text.toDoubleOrZero() > 360.0){
                toastLong(mContext, R.string.angle_less_360, Toasty.Type.ERROR)
                return@setOnClickListener
            }

            val utmZoneNumberById = MapUtils().getUtmZoneNumberById(storageManager.project.spatialReference)
            // The factor is computed at the centre point's lon, lat and height for the project's
            // UTM zone, and the typed radius is multiplied by it. The step below still divides by
            // the unscaled typed radius.
            val k = Corrections.combinedScaleFactor(GeoPoint(point.lon, point.lat, point.height), utmZoneNumberById)
            val radius = binding.itemRadius.editText?.text.toDoubleOrZero() * k

            // In segment mode the step is an arc length, so length / radius gives radians. For
            // example, a step of 5 on a radius of 100 gives 0.05 rad, about 2.865 degrees. In
            // degree mode the value is used as typed.
            val step = if(binding.itemStepMode.selection == 0) {
                Math.toDegrees(binding.itemStep.editText?.text.toDoubleOrZero() / binding.itemRadius.editText?.text.toDoubleOrZero())
            } else {
                binding.itemStep.editText?.text.toDoubleOrZero()
            }

            CustomProgressDialog(context).apply {
                setStyle(0)
                setCancelable(false)
                setRun {
                    // The angles are re-read from the fields inside the run block, so they are the
                    // values current when the task runs.
                    var endAngle = binding.itemEndAngle.editText?.text.toDoubleOrZero()
                    var startAngle = binding.itemStartAngle.editText?.text.toDoubleOrZero()
                    val alpha = projectModel?.localizationResult?.alpha ?: 0.0

                    // For local angles, alpha is added and the result is wrapped past 360. With
                    // alpha = 10, the threshold is 350: an end of 355 becomes 355 + 10 - 360 = 5,
                    // and an end of 100 becomes 110.
                    if(visibility && binding.itemCoordinateSystem.selection == 1){
                        val surveyAngle360 = 360 - alpha

                        if(endAngle < surveyAngle360){
                            endAngle += alpha
                        } else if(endAngle >= surveyAngle360){
                            endAngle += alpha - 360.0
                        }

                        if(startAngle < surveyAngle360){
                            startAngle += alpha
                        } else if(startAngle >= surveyAngle360){
                            startAngle += alpha - 360.0
                        }
                    }
                    // Turns a clockwise-from-north angle into a counter-clockwise-from-east one: 0
                    // becomes 90, 90 becomes 0, and 180 becomes 450 - 180 = 270. Inputs from 0 to
                    // 360 stay within 0 to 360.
                    val maxAngle = 90.0
                    endAngle = (if(endAngle > maxAngle) 360.0 + maxAngle  else maxAngle) - endAngle
                    startAngle = (if(startAngle > maxAngle) 360.0 + maxAngle else maxAngle) - startAngle
                    // The converted end angle is passed before the converted start angle.
                    ArcUtil.getArcData(
                        binding.itemName.editText?.text.toString(),
                        centerPoint,
                        radius,
                        endAngle,
                        startAngle,
                        step,
                        storageManager.project.spatialReference
                    ) { arcPoints, _ ->
                        if (arcPoints.isNotEmpty()) {
                            // In line mode, each point is stored as a multipoint member and its id
                            // is read after the store call. The collected ids are attached to a
                            // new multipoint with id 0L, the typed name and the current date,
                            // which is then stored and drawn.
                            if (binding.itemDrawMode.selection == 0) {
                                val pointIDs = arrayListOf<Long>()
                                arcPoints.forEach {
                                    storageManager.project.storeMultipointPoint(it)
                                    pointIDs.add(it.id)
                                }
                                val modelMultipoint = ModelMultipoint(
                                    0L,
                                    binding.itemName.editText?.text.toString(),
                                    StringFormatUtils.getCurrentDateUS(),
                                    0,
                                    null
                                )
                                modelMultipoint.pointIDs = pointIDs
                                storageManager.project.storeMultipoint(modelMultipoint)
                                MapManager.getInstance()?.addMultiPoint(modelMultipoint)
                            } else {
                                // In point mode, each arc point is stored and drawn on its own.
                                arcPoints.forEach {
                                    storageManager.project.storePoint(it)
                                    MapManager.getInstance()?.addPoint(it)
                                }
                            }
                            // Sent only when points were produced; with an empty result nothing is
                            // sent and this dialog stays open.
                            update(true, false)
                        }
                    }


                }
                // A non-null object runs the caller's close callback first and then dismisses this
                // dialog.
                setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
                    override fun onUpdate(passObject: Any?) {
                        if (passObject != null) {
                            close()
                            this@ArcDialog.dismiss()
                        }
                    }
                })
                // Nothing runs until start is called, after the run block and listener are both
                // set.
                start()
            }
        }
    }
}
