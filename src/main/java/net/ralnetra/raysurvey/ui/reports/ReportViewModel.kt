/*
 * Gives the report screens one Hilt-injected entry point to project data. Every query, update and
 * delete is forwarded to the project that StorageManager returns at call time, with no caching
 * here. The class also implements OnFeatureStored: it registers itself with
 * ActivityRegisterManager for its whole lifetime and turns each stored point or multipoint
 * callback into a LiveData update. MeasureManager is used only to open manual point entry.
 */
package net.ralnetra.raysurvey.ui.reports

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet

@HiltViewModel
class ReportViewModel @Inject constructor(
    val storageManager: StorageManager,
    private val registerManager: ActivityRegisterManager,
    private val measureManager: MeasureManager
) : ViewModel(), OnFeatureStored {

    /**
     * Only onStorePoint posts to this field, and views observe it through storePoint.
     */
    private val mutableStorePoint: MutableLiveData<ModelPoint> = propSet()
    val storePoint: LiveData<ModelPoint> = propGet(mutableStorePoint)

    /**
     * Same pairing for multipoints, fed only by onStoreMultiPoint.
     */
    private val mutableStoreMultiPoint: MutableLiveData<ModelMultipoint> = propSet()
    val storeMultiPoint : LiveData<ModelMultipoint> = propGet(mutableStoreMultiPoint)

    /**
     * The instance registers as soon as it is built, so storePoint may already hold a value when a
     * view starts observing, and that view then receives the latest one.
     */
    init {
        registerManager.register(this)
    }

    /**
     * Unregistering before super.onCleared() keeps this instance from staying registered after it
     * is cleared.
     */
    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    /**
     * Read from the project on every access, so it follows whichever project StorageManager
     * currently returns.
     */
    val spatialReference : Int
        get() = storageManager.getProject().spatialReference

    fun getAllMultipoints(ids: ArrayList<Long>): ArrayList<ModelMultipoint> {
        return storageManager.getProject().getAllMultipoints(ids)
    }

    /**
     * The !! throws a NullPointerException when the project returns null, and the two properties
     * below behave the same way.
     */
    val maxPointNameValue : String
    get() = storageManager.getProject().getMaxPointNameValue()!!

    val maxPolyLineNameValue : String
    get() = storageManager.getProject().getMaxPolyLineNameValue()!!

    val maxPolyGonNameValue : String
    get() = storageManager.getProject().getMaxPolyGonNameValue()!!

    /**
     * All arguments pass through unchanged, and paging by pageSize and nextPage happens in the
     * project query.
     */
    fun getSomePoints(
        pointIDs: ArrayList<Long>,
        pageSize: Int,
        nextPage: Int,
        isMultipoint: Boolean,
        sortBy: Int,
    ): ArrayList<ModelPoint> {
        return storageManager.getProject()
            .getSomePoints(pointIDs, pageSize, nextPage, isMultipoint, sortBy)
    }

    /**
     * Takes lastItemValue instead of a page number, and a null pointClass is forwarded as is.
     */
    fun getPointsWithOrder(
        filterByName: String,
        pointClass: PointClass?,
        filterQuickCode: Boolean,
        lastItemValue: String,
        pageSize: Int,
        sortBy: Int,
    ): ArrayList<ModelPoint> {
        return storageManager.getProject().getPointsWithOrder(
            filterByName,
            pointClass,
            filterQuickCode,
            lastItemValue,
            pageSize,
            sortBy
        )
    }

    fun getPolylinesByOrder(
        filterByName: String,
        lastItemValue: String,
        pageSize: Int,
        sortBy: Int,
    ): ArrayList<ModelMultipoint> {
        return storageManager.getProject().getPolylinesByOrder(
            filterByName, lastItemValue, pageSize, sortBy
        )
    }

    fun getPolygonsByOrder(
        filterByName: String,
        lastItemValue: String,
        pageSize: Int,
        sortBy: Int,
    ): ArrayList<ModelMultipoint> {
        return storageManager.getProject().getPolygonsByOrder(
            filterByName, lastItemValue, pageSize, sortBy
        )
    }

    fun deletePoint(id: Long): Boolean {
        return storageManager.getProject().deletePoint(id)
    }

    fun updateMultipoint(model: ModelMultipoint): Boolean {
        return storageManager.getProject().updateMultipoint(model)
    }

    fun deleteMultipointPoint(id: Long) {
        storageManager.getProject().deleteMultipointPoint(id)
    }

    fun getPointsByIds(pointIDs: ArrayList<Long>, isMultipoint: Boolean): ArrayList<ModelPoint>  {
        return storageManager.getProject().getPointsByIds(pointIDs, isMultipoint)
    }

    fun selectAllPoints(): List<ModelPoint> {
        return storageManager.getProject().selectAllPoints()
    }

    fun storeMultipointPoint(modelPoint: ModelPoint): Boolean {
        return storageManager.getProject().storeMultipointPoint(modelPoint)
    }

    fun checkMultipointIsExist(name: String, type: Int): Boolean {
        return storageManager.getProject().checkMultipointIsExist(name, type)
    }

    fun storeMultipoint(multipoint: ModelMultipoint) {
        storageManager.getProject().storeMultipoint(multipoint)
    }

    val projectName : String
        get() = storageManager.getProject().projectName

    fun deleteAllMultiPoints(ids: List<Long>): Boolean {
        return storageManager.getProject().deleteAllMultiPoints(ids)
    }

    /**
     * Returns the project's list of ids, whereas deletePoint returns a Boolean.
     */
    fun deletePointsByIds(ids: List<Long>): List<Long> {
        return storageManager.getProject().deletePointsByIds(ids)
    }

    fun deleteAllPoints(pointClass: PointClass?, filterByQuickCode: Boolean, name: String): List<Long> {
        return storageManager.getProject().deleteAllPoints(pointClass, filterByQuickCode, name)
    }

    fun deleteAllMultiPointByIds(ids: List<Long>): List<Long> {
        return storageManager.getProject().deleteAllMultiPointByIds(ids)
    }

    fun deleteAllMultiPointByFilter(filterByName: String, polyline: Int): List<Long> {
        return storageManager.getProject().deleteAllMultiPointByFilter(filterByName,polyline)
    }

    /**
     * postValue works from any thread and hands the value to the main thread, so if several points
     * arrive before it runs, observers see only the last one.
     */
    override fun onStorePoint(mp: ModelPoint) {
        mutableStorePoint.postValue(mp)
    }

    /**
     * Uses the same delivery as onStorePoint, so rapid multipoint stores can also collapse into
     * one update.
     */
    override fun onStoreMultiPoint(mmp: ModelMultipoint) {
        mutableStoreMultiPoint.postValue(mmp)
    }

    /**
     * This ViewModel holds no Context, so the caller must pass one in on each call.
     */
    fun showManualPoint(context: Context) {
        measureManager.showManualPoint(context)
    }
}
