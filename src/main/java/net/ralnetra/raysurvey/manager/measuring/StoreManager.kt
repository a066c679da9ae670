/*
 * Saves measured points to the project and, while a line or polygon is being recorded, also stores
 * a copy of each point as a multipoint vertex. It keeps the original id and the copy id of each
 * such point as a pair. storeAutoPoint and storePoint write points, fill those pair lists and then
 * notify the listener. storeLine later turns the collected line pairs into a stored line through a
 * confirmation dialog and resets the line state. A null lineName or polygonName means that shape
 * is not being recorded.
 */
package net.ralnetra.raysurvey.manager.measuring

import android.content.Context
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCode
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import timber.log.Timber

class StoreManager(
    private val mContext: Context,
    private val mStoreListener: OnFeatureStored,
    private val storage: StorageManager
) {
    private var lineName: String? = null
    private var polygonName: String? = null
    /**
     * Each pair is (project point id, id of its multipoint copy), kept in the order the vertices
     * were added.
     */
    private val linePoints: MutableList<Pair<Long, Long>> = ArrayList()
    private val polygonPoints: MutableList<Pair<Long, Long>> = ArrayList()
    /**
     * These flags gate only the automatic path in storeAutoPoint; storePoint does not read them.
     */
    private var autoLine: Boolean = true
    private var autoPolygon: Boolean = true

    /**
     * A failed store returns false before any copy is made or the listener is told. Unlike
     * storePoint, one point can be added to both the line and the polygon here.
     */
    fun storeAutoPoint(modelPoint: ModelPoint): Boolean {
        if (!storage.project.storePoint(modelPoint)) {
            Timber.e("Store auto point failed!!!")
            toastShort(
                mContext,
                R.string.store_point_failed,
                Toasty.Type.ERROR,
            )
            return false
        } else {
            if (lineName != null && autoLine) {
                // The copy's id is read after storeMultipointPoint runs, so the pair records
                // whatever id storage left on the copy.
                val newPoint = modelPoint.copy()
                storage.project.storeMultipointPoint(newPoint)
                linePoints.add(Pair(modelPoint.id, newPoint.id))
            }
            if (polygonName != null && autoPolygon) {
                val newPoint = modelPoint.copy()
                storage.project.storeMultipointPoint(newPoint)
                polygonPoints.add(Pair(modelPoint.id, newPoint.id))
            }
        }
        mStoreListener.onStorePoint(modelPoint)
        return true
    }

    /**
     * A null point or an empty name is rejected with a toast. A point of class INVALID returns
     * true without being stored, copied or reported.
     */
    fun storePoint(modelPoint: ModelPoint?, modelQuickCode: ModelQuickCode?): Boolean {
        if (modelPoint == null || modelPoint.name.isEmpty()) {
            toastShort(mContext, R.string.no_data_exist, Toasty.Type.ERROR)
            return false
        } else if (modelPoint.classType == PointClass.INVALID) {
            return true
        } else {
            // updatePoint is tried first, and the point is inserted only when that returns false;
            // false is returned only when the insert fails too.
            if (!storage.project.updatePoint(modelPoint, false)) {
                if (!storage.project.storePoint(modelPoint)) {
                    Timber.e("Store measure point failed!!!")
                    toastLong(
                        mContext,
                        R.string.save_failed,
                        Toasty.Type.ERROR
                    )
                    return false
                }
            }
            // The line takes precedence over the polygon: with both enabled, the point joins only
            // the line.
            if (isEnableLine()) {
                val newPoint = modelPoint.copy()
                storage.project.storeMultipointPoint(newPoint)
                linePoints.add(Pair(modelPoint.id, newPoint.id))
            } else if (isEnablePolygon()) {
                val newPoint = modelPoint.copy()
                storage.project.storeMultipointPoint(newPoint)
                polygonPoints.add(Pair(modelPoint.id, newPoint.id))
            }
            // The quick code is attached after the vertex copy is made and before the listener is
            // notified.
            if (modelQuickCode != null) {
                storage.project.addQuickCodeIdToPoint(
                    modelPoint.id,
                    modelQuickCode
                )
                modelPoint.quickCode = modelQuickCode
            }
            mStoreListener.onStorePoint(modelPoint)
        }

        return true
    }

    /**
     * Throws IllegalArgumentException when no line is active. With fewer than two pairs, the first
     * button only closes the dialog and recording goes on; otherwise it saves the line.
     */
    fun storeLine(onStore: (ModelMultipoint?) -> Unit) {
        if (lineName == null) {
            throw IllegalArgumentException(mContext.getString(R.string.line_measuring_is_disable))
        }
        val cantStore = linePoints.size < 2
        val dialog = CustomDialog(mContext, R.string.save_line, mode = CustomDialog.DialogMode.NORMAL)
        dialog.addItem(ItemTextView(mContext.getString(if (cantStore) R.string.at_least_2point else R.string.do_you_want_save)))

        dialog.addItem(ItemButtons(if (cantStore) {
            mContext.getString(R.string.continue_)
        } else {
            mContext.getString(R.string.save)
        }, mContext.getString(R.string.delete), onClickListener = View.OnClickListener {
            // Stays null unless a save succeeds, so the delete button falls through to the reset
            // below and onStore receives null.
            var multipoint:ModelMultipoint? = null

            if (it.id == R.id.item_btn1) {
                if (cantStore) {
                    dialog.dismiss()
                    return@OnClickListener
                } else {
                    val name = lineName
                    if (name.isNullOrEmpty()) return@OnClickListener
                    val modelMultipoint = ModelMultipoint()
                    modelMultipoint.name = name
                    // Pairs whose source point still exists in the project
                    val existingPoints: MutableList<Pair<Long, Long>> = arrayListOf()
                    // Pairs whose project point no longer exists are dropped: with 3 pairs and one
                    // source gone, the line is saved from the 2 remaining copy ids.
                    for (pair in linePoints) {
                        val modelPoint = storage.project.getPointById(pair.first)
                        if (modelPoint != null) {
                            modelMultipoint.pointIDs.add(pair.second)
                            existingPoints.add(pair)
                        }
                    }
                    modelMultipoint.type = 0
                    // Example: 2 pairs with one source gone leave 1 id. The list is cut down to
                    // the surviving pairs and the line stays active, so more points can still be
                    // added.
                    if (modelMultipoint.pointIDs.size < 2){
                        toastShort(mContext, R.string.at_least_2point, Toasty.Type.ERROR)
                        linePoints.clear()
                        linePoints.addAll(existingPoints)
                        dialog.dismiss()
                        return@OnClickListener
                    }
                    storage.project.storeMultipoint(modelMultipoint)
                    multipoint = modelMultipoint
                }
            }

            // Reached after a successful save or after the delete button. Both end line recording
            // and clear its pairs before onStore is called.
            lineName = null
            linePoints.clear()
            onStore(multipoint)
            dialog.dismiss()
        }))
        dialog.show()
    }

    fun isEnableLine() = lineName != null

    fun isEnablePolygon() = polygonName != null

}
