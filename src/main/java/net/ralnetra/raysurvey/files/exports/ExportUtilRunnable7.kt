/*
 * Wraps one call to ExportUtil.exportLambda7 as a Runnable, storing all sixteen constructor values
 * and forwarding them in declaration order when run executes.
 */
package net.ralnetra.raysurvey.files.exports

import kotlin.jvm.internal.Ref
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog

class ExportUtilRunnable7(
    val type: ExportUtil.GeometryType,
    val firstRef : Ref.ObjectRef<*>,
    val secondRef : Ref.ObjectRef<*>,
    val exportUtil: ExportUtil,
    val point: ModelPoint?,
    val thirdRef : Ref.ObjectRef<*>,
    val fourthRef : Ref.ObjectRef<*>,
    val flagRef : Ref.BooleanRef,
    val count : Int,
    val header : Boolean,
    val fifthRef : Ref.ObjectRef<*>,
    val sixthRef : Ref.ObjectRef<*>,
    val seventhRef : Ref.ObjectRef<*>,
    val eighthRef : Ref.ObjectRef<*>,
    val ninthRef : Ref.ObjectRef<*>,
    val dialog: CustomProgressDialog): Runnable {

    /**
     * The nine object references and the boolean reference are shared holders, so the callee reads
     * whatever was written into them before run. The nullable point is forwarded as is.
     */
    override fun run() {
        net.ralnetra.raysurvey.files.exports.ExportUtil.exportLambda7(
            type,
            firstRef,
            secondRef,
            exportUtil,
            point,
            thirdRef,
            fourthRef,
            flagRef,
            count,
            header,
            fifthRef,
            sixthRef,
            seventhRef,
            eighthRef,
            ninthRef,
            dialog
        )
    }
}
