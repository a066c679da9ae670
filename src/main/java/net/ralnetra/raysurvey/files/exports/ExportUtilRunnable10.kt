/*
 * Wraps one call to ExportUtil.exportLambda10 as a Runnable so that it can be handed to a thread
 * or handler. All sixteen constructor values are stored and forwarded unchanged, in declaration
 * order, when run executes.
 */
package net.ralnetra.raysurvey.files.exports

import kotlin.jvm.internal.Ref
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.CustomProgressDialog

/**
 * The shared reference and the mutable list are passed by reference, so the callee sees what they
 * hold when run executes, not at construction. Parameter order must stay in step with
 * exportLambda10's signature.
 */
class ExportUtilRunnable10(val exportUtil: ExportUtil,
                           val ref: Ref.ObjectRef<*>,
                           val fileName: String,
                           val type: ExportUtil.GeometryType,
                           val project: ModelProject,
                           val dialog: CustomProgressDialog,
                           val template: ModelColumnsTemplate,
                           val format: String,
                           val pointClass: PointClass,
                           val header: Boolean,
                           val count: Int,
                           val items: MutableList<*>,
                           val flag1 : Boolean,
                           val flag2 : Boolean,
                           val point : ModelPoint?,
                           val flag3 : Boolean): Runnable {

    override fun run() {
        net.ralnetra.raysurvey.files.exports.ExportUtil.exportLambda10(
            exportUtil,
            ref,
            fileName,
            type,
            project,
            dialog,
            template,
            format,
            pointClass,
            header,
            count,
            items,
            flag1,
            flag2,
            point,
            flag3
        )
    }
}
