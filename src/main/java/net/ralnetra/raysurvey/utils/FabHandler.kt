/*
 * Runs a floating-button panel for adding points to an existing multipoint. showActionButtons
 * opens the panel for a multipoint id, and addPoint collects points and asks the FabActions
 * listener to redraw lines. The back, discard and save buttons then edit, abandon or store that
 * list. Panel visibility is the active state, and clear resets visibility, points and id together.
 */
package net.ralnetra.raysurvey.utils

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint

class FabHandler(
    private val parent: View,
    private val fabBack: FloatingActionButton,
    private val fabDiscard: FloatingActionButton,
    private val fabSave: FloatingActionButton,
    private val storageManager: StorageManager
) :
    View.OnClickListener {

    /**
     * Holds the points collected since the panel opened; they are kept if the listener rejects a
     * save.
     */
    private val pointList = ArrayList<ModelPoint>()

    private var actionsListener: FabActions? = null

    /**
     * -1 means no multipoint is being edited.
     */
    private var multiPointId: Long = -1


    init {
        close()

        fabSave.setOnClickListener(this)
        fabBack.setOnClickListener(this)
        fabDiscard.setOnClickListener(this)

    }

    fun isActive() = parent.visibility == View.VISIBLE

    /**
     * Points already in the list, by equality, are ignored. setActionsListener must be called
     * first, because the listener is dereferenced with !!.
     */
    fun addPoint(point: ModelPoint) {

        if (point in pointList) return

        pointList.add(point)
        actionsListener!!.updateLines(pointList)
    }

    fun close() {
        parent.visibility = View.GONE
    }

    fun showActionButtons(id: Long) {
        parent.visibility = View.VISIBLE

        multiPointId = id
    }

    fun setActionsListener(actionsListener: FabActions) {
        this.actionsListener = actionsListener
    }

    override fun onClick(view: View) {


        when (view) {
            fabBack -> {
                if (pointList.size > 0) pointList.removeAt(pointList.size - 1)
                actionsListener?.updateLines(pointList)
            }
            fabDiscard -> {
                actionsListener?.onExit()

                clear()
            }
            // If the multipoint id no longer resolves, the session ends as it does on discard.
            fabSave -> {

                val mp = storageManager.project.getMultipointById(multiPointId)
                if (mp == null){
                    actionsListener?.onExit()
                    clear()
                    return
                }

                // The points are stored and the panel closed only when onSave returns true; with
                // no listener set, save does nothing.
                actionsListener?.let { listener ->
                    if (listener.onSave(pointList, mp)) {
                        savePointList(mp)
                        clear()
                    }
                }

            }
        }

    }

    /**
     * Each point is stored before its id is added to the multipoint, which is then updated and
     * redrawn on the map.
     */
    private fun savePointList(mp: ModelMultipoint) {
        pointList.forEach { storageManager.project.storeMultipointPoint(it) }


        pointList.forEach { point ->
            mp.pointIDs.add(point.id)
        }
        storageManager.project.updateMultipoint(mp)

        // REDRAW THE MULTIPOINT OBJ
        val list = ArrayList<ModelMultipoint>().also {
            it.add(mp)
        }

        MapManager.getInstance()?.updateMultiPoints(list)
    }


    private fun clear() {
        close()
        pointList.clear()
        multiPointId = -1
    }

    interface FabActions {
        fun onExit()
        fun onSave(points: ArrayList<ModelPoint>, modelMultipoint: ModelMultipoint): Boolean
        fun updateLines(points: ArrayList<ModelPoint>)

    }
}
