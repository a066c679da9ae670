/*
 * Lays out the app's folder tree on external storage and moves files in and out of it. Projects
 * are database files in the app's database directory, and their names come from listing that
 * directory. Copy, export, backup and import each stream one such file byte for byte, to or from a
 * path under RAYSURVEY_PATH. Raster and shape layer lists come from breadth-first walks of their
 * folders. setupDirectoryStructure should run before export, backup or writeToFile, because
 * opening an output file fails when its parent folder is missing.
 */
package net.ralnetra.raysurvey.utils.file

import android.content.Context
import android.content.Intent
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import kotlinx.coroutines.delay
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.showInternalErrorMsg
import timber.log.Timber

object FileUtil {
    /**
     * Every path here ends with a separator, so a file name can be appended directly, as
     * exportProject does with destPath + srcName.
     */
    private val EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().toString() + File.separator
    val RAYSURVEY_PATH = EXTERNAL_STORAGE + "RaySurvey" + File.separator
    val EXPORT_PATH = RAYSURVEY_PATH + "Export" + File.separator
    val GEOID_PATH = RAYSURVEY_PATH + "Geoid" + File.separator
    private val PROJECT_EXPORT_PATH = RAYSURVEY_PATH + "Project" + File.separator
    private val SHAPE_LAYERS_PATH = RAYSURVEY_PATH + "Shape-Layers" + File.separator
    private val RASTER_LAYERS_PATH = RAYSURVEY_PATH + "Raster-Files" + File.separator
    val UPDATE_PATH = RAYSURVEY_PATH + "Backup" + File.separator
    /**
     * BACKUP_PATH is nested inside UPDATE_PATH, so it is created only after that folder exists.
     */
    private val BACKUP_PATH = UPDATE_PATH + "Projects" + File.separator
    val PICTURES_PATH = RAYSURVEY_PATH + "Pictures" + File.separator

    /**
     * mkdirs also creates missing parents, so the RaySurvey root needs no call of its own. A
     * folder that already exists is left as it is, and the boolean results are ignored.
     */
    fun setupDirectoryStructure() {
        File(EXPORT_PATH).mkdirs()
        File(GEOID_PATH).mkdirs()
        File(PROJECT_EXPORT_PATH).mkdirs()
        File(SHAPE_LAYERS_PATH).mkdirs()
        File(RASTER_LAYERS_PATH).mkdirs()
        File(UPDATE_PATH).mkdirs()
        File(BACKUP_PATH).mkdirs()
        File(PICTURES_PATH).mkdirs()

    }


    /**
     * The list always starts with "--NONE--", followed by bare file names (not paths) from
     * GEOID_PATH in whatever order listFiles gives. If the folder can't be listed, only that first
     * entry is returned.
     */
    fun geoidModels(): ArrayList<String> {
        val outList = ArrayList<String>()
        outList.add("--NONE--")
        File(GEOID_PATH).listFiles()?.forEach { outList.add(it.name) }
        return outList
    }

    fun getAllRasterFiles(c: Context): List<String> {
        val rootDir = File(FileUtil.RASTER_LAYERS_PATH)
        val files = mutableListOf<String>()
        val queue: Queue<File> = LinkedList<File>()
        val rootList = rootDir.listFiles()
        // A null root listing is reported to the user, and the walk then yields an empty list.
        if(rootList == null) showInternalErrorMsg(c, Exception("Couldn't read files, need permission or other issue!"))
        rootList?.toList()?.also { queue.addAll(it) }
        while (queue.isNotEmpty()) {
            val subFile = queue.remove()
            // This walk is breadth-first: directories are expanded by queuing their children. A
            // subdirectory that can't be listed is skipped silently.
            if (subFile.isDirectory) subFile.listFiles()?.also { queue.addAll(it.toList()) }
            else if (subFile.isFile) files.add(subFile.absolutePath)
        }
        return files
    }

    /**
     * This works like getAllRasterFiles but keeps only names ending in ".shp" in any case, so
     * "ROADS.SHP" is included. An unreadable root gives an empty list with no message.
     */
    fun allShapeLayerFiles(): ArrayList<String> {
        val dir = File(SHAPE_LAYERS_PATH)
        val shpFiles = ArrayList<String>()
        val queue: Queue<File> = LinkedList<File>()
        val rootList = dir.listFiles()
        rootList?.toList()?.also { queue.addAll(it) }
        while (queue.isNotEmpty()) {
            val subFile = queue.remove()
            if (subFile.isDirectory) subFile.listFiles()?.also { queue.addAll(it.toList()) }
            else if (subFile.name.lowercase(Locale.ENGLISH)
                    .endsWith(".shp")
            ) shpFiles.add(subFile.absolutePath)
        }
        return shpFiles
    }

    /**
     * Opens the system document picker for openable files of any MIME type, wrapped in a chooser
     * titled "Choose a file".
     */
    fun createChooserIntent(): Intent {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        return Intent.createChooser(intent, "Choose a file")
    }

    fun copyProject(c: Context, dstName: String, srcName: String): Boolean {
        // Opening the destination truncates it, so copying a database onto itself would empty the
        // source before it is read.
        if (dstName == srcName) {
            Timber.e("source project name and destination project name is the same.")
            return false
        }
        try {
            val inStream = FileInputStream(c.getDatabasePath(srcName))
            val outStream = FileOutputStream(c.getDatabasePath(dstName))
            val buffer = ByteArray(1024)
            var read: Int
            // read returns -1 at end of stream, which ends the loop. Each pass writes only the
            // bytes actually read.
            while (inStream.read(buffer).also { read = it } > 0) {
                outStream.write(buffer, 0, read)
            }
            inStream.close()
            outStream.close()
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }
        return true
    }

    /**
     * The result is true only if every export succeeded: index 0 resets the flag and later items
     * AND into it. exportProject is evaluated first, so a failure does not stop the remaining
     * exports. With no projects the result is false.
     */
    fun exportAllProjects(context: Context): Boolean {
        var isSuccessful = false
        for ((index, projectName) in getListOfProjectNames(context).withIndex())
            isSuccessful = exportProject(context, projectName, destPath = PROJECT_EXPORT_PATH) && (index == 0 || isSuccessful)
        return isSuccessful
    }

    /**
     * Same accumulation as exportAllProjects, but files go to BACKUP_PATH. This must be called
     * from a coroutine because delay suspends 200 ms after each project.
     */
    suspend fun backupAllProjects(context: Context): Boolean {
        var isSuccessful = false
        for ((index, projectName) in getListOfProjectNames(context).withIndex()) {
            isSuccessful = exportProject(context, projectName, BACKUP_PATH) && (index == 0 || isSuccessful)
            delay(200)
        }
        return isSuccessful
    }

    /**
     * The destination file takes the project name with no extension and overwrites any file of
     * that name already in destPath.
     */
    fun exportProject(c: Context, srcName: String, destPath: String = PROJECT_EXPORT_PATH): Boolean {
        try {
            val inStream = FileInputStream(c.getDatabasePath(srcName))
            val outStream = FileOutputStream(destPath + srcName)
            val buffer = ByteArray(1024)
            var read: Int
            while (inStream.read(buffer).also { read = it } > 0) {
                outStream.write(buffer, 0, read)
            }
            inStream.close()
            outStream.close()
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }
        return true
    }

    fun getNameFromPath(path: String): String {
        return File(path).name
    }

    /**
     * The source file is copied into the database directory under projectName, replacing any
     * database of that name.
     */
    fun importProject(c: Context, srcPath: String, projectName: String): Boolean {
        try {
            var inputFilePath = srcPath
            // Example: a missing "a.b.c.db" splits into a, b, c, db with extension "db", which
            // builds "a_b_c.db". The last "_" is replaced by ".db".
            if (!File(inputFilePath).exists()) {
                // file might contain more than one . so in order to query for file properly using FileInputStream
                // we shall removed all except for the last one
                val components = inputFilePath.split('.')
                val builder = ArrayList<String>()
                components.forEach { s ->
                    if (s != File(inputFilePath).extension) {
                        builder.add(s)
                        builder.add("_") // REPLACES all the . with _
                    } else builder[builder.lastIndex] = "." + File(srcPath).extension
                }
                inputFilePath = builder.joinToString("")
            }
            val inStream = FileInputStream(inputFilePath)
            val outStream = FileOutputStream(c.getDatabasePath(projectName))

            val buffer = ByteArray(1024)
            var read: Int

            while (inStream.read(buffer).also { read = it } > 0) {
                outStream.write(buffer, 0, read)
            }

            inStream.close()
            outStream.close()
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }
        return true
    }

    fun getListOfProjects(c: Context): ArrayList<ModelProject> {
        val projectNames = getListOfProjectNames(c)
        return StorageManager.getProjectDescriptions(c, projectNames.toTypedArray());
    }

    /**
     * "tmp" only locates the database folder through its parent. The filter drops journals and
     * names containing ".db", ".events" or "androidx.", and what remains are project files.
     */
    fun getListOfProjectNames(c: Context): List<String> {
        val files = c.getDatabasePath("tmp").parentFile?.list()
        val projects = ArrayList<String>()
        files?.forEach { filename ->
            if (!filename.endsWith("-journal") && !filename.contains(".db") && !filename.contains(".events") && !filename.contains(
                    "androidx."
                )
            )
                projects.add(filename)
        }
        return projects
    }

    /**
     * The data is written as UTF-8 to EXPORT_PATH/projectName-fileName, overwriting any existing
     * file. The method returns that path, or an empty string if an IOException occurs.
     */
    fun writeToFile(projectName: String, fileName: String, data: String): String {
        val filePath = EXPORT_PATH + projectName + "-" + fileName
        try {
            val file = File(filePath)
            val fileStream = FileOutputStream(file)
            fileStream.write(data.toByteArray())
            fileStream.close()
        } catch (e: IOException) {
            Timber.e(e)
            return ""
        }
        return filePath
    }
}
