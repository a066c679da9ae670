/*
 * Gives project screens one facade over storage, measuring and the Bluetooth link. Most methods
 * forward to storageManager.getProject(), which is fetched again on every call. After
 * reopenProject they therefore act on whatever project storageManager returns at that moment. No
 * state is kept in the ViewModel itself.
 */
package net.ralnetra.raysurvey.ui.project

import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelProject

import ralnetra.com.irobluetoothconnector.messages.files.MsgFiles
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

@HiltViewModel
class ProjectViewModel @Inject constructor(
    val storageManager: StorageManager,
    private val measureManager: MeasureManager,
    private val bluetoothService: MyBluetoothService
) : ViewModel() {

    fun isConnectedDevice(): Boolean {
        return bluetoothService.isConnected()
    }

    fun getSpatialReference(): Int {
        return storageManager.getProject().spatialReference
    }

    fun getProjectName() :String{
        return storageManager.getProject().projectName
    }
    
    fun reopenProject(projectName: String) {
        storageManager.reopen(projectName)
    }

    /**
     * Passes back the project's own result unchanged: a nullable string together with a
     * FileUtil.ExportException.
     */
    fun exportProject(): Pair<String?, FileUtil.ExportException> {
        return storageManager.getProject().exportProject()
    }

    fun exportAllProjects() {
        storageManager.getProject().exportAllProjects()
    }

    fun getProjectModel(): ModelProject? {
        return storageManager.getProject().getProjectModel()
    }

    fun clearLastMeasureAttrs() {
        measureManager.clearLastMeasureAttrs()
    }

    fun closeLogFiles() {
        // Sends a close-file request tagged TYPE_BLT_LOG to the connected device. Nothing here
        // waits for or checks an answer.
        val closeCMD = MsgFiles.createCloseFileRequest()
        bluetoothService.writeData(closeCMD, RayMessagesConstants.TYPE_BLT_LOG)
    }
}
