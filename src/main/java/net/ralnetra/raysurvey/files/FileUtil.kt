/*
 * Builds the app's folder tree under external storage and moves project database files between the
 * app's private database directory and those folders. The path constants are fixed once from the
 * storage root; setupDirectoryStructure creates them, and the scan, export and backup methods read
 * from them. A project is any file in the database directory that survives the name filter in
 * getListOfProjectNames. Export, import and copy all stream bytes in 1024-byte chunks. Export
 * returns a path plus an ExportException code, while the other transfers reduce failure to a
 * Boolean and log through Timber.
 */
package net.ralnetra.raysurvey.files

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import androidx.core.app.ActivityCompat
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import java.util.Locale
import kotlin.io.AccessDeniedException
import kotlin.io.FileAlreadyExistsException
import kotlinx.coroutines.delay
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.fixFileName
import timber.log.Timber

object FileUtil {
    /**
     * The trailing separator lets every child path be built by appending a name directly.
     */
    private val EXTERNAL_STORAGE = "${Environment.getExternalStorageDirectory()}${File.separator}"

    val RAYSURVEY_PATH = "${EXTERNAL_STORAGE}RaySurvey${File.separator}"

    val EXPORT_PATH = "${RAYSURVEY_PATH}Export${File.separator}"
    val GEOID_PATH = "${RAYSURVEY_PATH}Geoid${File.separator}"

    private val PROJECT_EXPORT_PATH = "${RAYSURVEY_PATH}Project${File.separator}"
    private val SHAPE_LAYERS_PATH = "${RAYSURVEY_PATH}Shape-Layers${File.separator}"
    private val RASTER_LAYERS_PATH = "${RAYSURVEY_PATH}Raster-Files${File.separator}"
    val CADASTRE_EXPORT_PATH = "${RAYSURVEY_PATH}Cadastre${File.separator}"

    val BACKUP_PATH = "${RAYSURVEY_PATH}Backup${File.separator}"
    val PROJECTS_PATH = "${BACKUP_PATH}Projects${File.separator}"
    val PICTURES_PATH = "${RAYSURVEY_PATH}Pictures${File.separator}"
    val UPDATE_PATH = "${RAYSURVEY_PATH}Update${File.separator}"

    /**
     * resId ties each outcome to a string resource for display; NO_EXCEPTION comes back only with
     * a non-null exported path.
     */
    enum class ExportException(var resId: Int) {
        NO_EXCEPTION(R.string.no_exception),
        FILE_NOT_FOUND_EXCEPTION(R.string.file_not_found_exception),
        ACCESS_DENIED_EXCEPTION(R.string.access_denied_exception),
        IO_EXCEPTION(R.string.io_exception),
        FILE_ALREADY_EXIST_EXCEPTION(R.string.file_already_exist_exception),
        EXCEPTION(R.string.exception)
    }

    /**
     * mkdirs also creates missing parents such as RAYSURVEY_PATH, and its result is ignored, so
     * existing folders and failures both pass silently.
     */
    fun setupDirectoryStructure() {
        File(EXPORT_PATH).mkdirs()
        File(GEOID_PATH).mkdirs()
        File(PROJECT_EXPORT_PATH).mkdirs()
        File(SHAPE_LAYERS_PATH).mkdirs()
        File(RASTER_LAYERS_PATH).mkdirs()
        File(BACKUP_PATH).mkdirs()
        File(PROJECTS_PATH).mkdirs()
        File(PICTURES_PATH).mkdirs()
        File(UPDATE_PATH).mkdirs()
        File(CADASTRE_EXPORT_PATH).mkdirs()
    }

    /**
     * This function will scan the [GEOID_PATH] directory and return an [ArrayList] of [String]
     * with the names of the geoid files, preceded by a "--NONE--" entry.
     * @return An [ArrayList] of [String] containing the [GEOID_PATH] file names.
     * */
    fun geoidModels(): ArrayList<String> {
        val geoidFiles: ArrayList<String> = arrayListOf("--NONE--")
        // listFiles returns null for a missing or unreadable folder, leaving only "--NONE--"; with
        // no filter, subfolder names are listed too.
        File(GEOID_PATH).listFiles()?.forEach { file ->
            geoidFiles.add(file.name.toString())
        }
        return geoidFiles
    }

    fun getAllRasterFiles(): List<String> {
        val rootDir = File(RASTER_LAYERS_PATH)
        val allFiles = mutableListOf<String>()

        // Breadth-first walk with a queue instead of recursion: folders are expanded, unreadable
        // ones are skipped, and only regular files are recorded as absolute paths.
        val queue = LinkedList<File>()
        rootDir.listFiles()?.let { queue.addAll(it.toList()) }

        while (queue.isNotEmpty()) {
            val file = queue.remove()

            if (file.isDirectory) {
                file.listFiles()?.let { queue.addAll(it) }
            } else if (file.isFile) {
                allFiles.add(file.absolutePath)
            }
        }

        return allFiles
    }

    fun allShapeLayerFiles(): ArrayList<String> {
        val rootDir = File(SHAPE_LAYERS_PATH)
        val allLayerFile = mutableListOf<String>()

        val queue = LinkedList<File>()
        rootDir.listFiles()?.let { queue.addAll(it.toList()) }

        while (queue.isNotEmpty()) {
            val file = queue.remove()

            if (file.isDirectory) {
                file.listFiles()?.let { queue.addAll(it) }
            } else if (file.name.lowercase(Locale.ENGLISH).endsWith(".shp")) {
                allLayerFile.add(file.absolutePath)
            }
        }

        return ArrayList(allLayerFile)
    }

    /**
     * Copies the database of project [srcName] to project [dstName].
     * */
    fun copyProject(c: Context, dstName: String, srcName: String): Boolean {
        // Equal names would open one file for reading and writing, and FileOutputStream would
        // truncate it before anything was read.
        if (dstName == srcName) {
            Timber.e("source project name and destination project name is the same.")
            return false
        }
        // Any failure, including a missing source, returns false; an existing destination database
        // is overwritten.
        try {
            FileInputStream(c.getDatabasePath(srcName)).use { inputStream ->
            FileOutputStream((c.getDatabasePath(dstName))).use { outputStream ->
            val buffer = ByteArray(1024)
            var length = inputStream.read(buffer)

            // read returns -1 at end of stream, and the loop also stops on 0.
            while (length > 0) {
                outputStream.write(buffer, 0, length)
                length = inputStream.read(buffer)
            }
            }
            }
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }

        return true
    }

    /**
     * Returns true only when every project was exported, and false when there are no projects.
     */
    fun exportAllProjects(context: Context): Boolean {
        var isExported = false
        // The index == 0 term starts the chain and later results are ANDed in, so results true,
        // false, true give true, false, false; every project is still attempted after a failure.
        getListOfProjectNames(context).forEachIndexed { index, projectName ->
            isExported = (exportProject(
                context,
                fixFileName(projectName),
                PROJECTS_PATH
            ).first != null) && (index == 0 || isExported)
        }
        return isExported
    }

    suspend fun backupAllProjects(
        context: Context,
        onUpdate: (String) -> Unit,
        projectsCount: (Int) -> Unit,
    ): Boolean {
        var isExported = false
        val ps = getListOfProjectNames(context)
        // The count is reported before any export so the caller can size its progress display.
        projectsCount(ps.size)
        ps.forEachIndexed { index, p ->
            isExported = (exportProject(
                context,
                fixFileName(p),
                PROJECTS_PATH
            ).first != null) && (index == 0 || isExported)
            onUpdate(fixFileName(p))
            // onUpdate fires after each attempt whether or not it succeeded, and the 200 ms pause
            // means 10 projects take at least 2 seconds.
            delay(200L)
        }
        return isExported
    }

    /**
     * destPath must end with a separator because the fixFileName result is appended directly; an
     * existing file of that name is overwritten.
     */
    fun exportProject(
        context: Context,
        srcName: String,
        destPath: String = PROJECT_EXPORT_PATH,
    ): Pair<String?, ExportException> {
        var exceptionCount = ExportException.NO_EXCEPTION
        var exportedPath: String? = null
        try {
            // A missing WRITE_EXTERNAL_STORAGE grant is turned into AccessDeniedException so that
            // it reaches the ACCESS_DENIED branch below.
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                FileInputStream(context.getDatabasePath(srcName)).use { inputStream ->
                FileOutputStream((destPath + fixFileName(srcName))).use { outputStream ->
                val buffer = ByteArray(1024)
                var length = inputStream.read(buffer)

                while (length > 0) {
                    outputStream.write(buffer, 0, length)
                    length = inputStream.read(buffer)
                }
                }
                }
                // Set only after both streams have closed without error.
                exportedPath = destPath + fixFileName(srcName)
            } else {
                throw AccessDeniedException(file = File(srcName)) //WRITE_EXTERNAL_STORAGE Permission is not granted.

            }

        } catch (e: FileNotFoundException) {
            // FileNotFoundException and Kotlin's FileAlreadyExistsException and
            // AccessDeniedException are all IOExceptions, so these catches must stay ahead of the
            // IOException one.
            exceptionCount = ExportException.FILE_NOT_FOUND_EXCEPTION.also { exportedPath = null }
            Timber.e(e.message)
        } catch (e: FileAlreadyExistsException) {
            exceptionCount =
                ExportException.FILE_ALREADY_EXIST_EXCEPTION.also { exportedPath = null }
            Timber.e(e.message)
        } catch (e: AccessDeniedException) {
            exceptionCount = ExportException.ACCESS_DENIED_EXCEPTION.also { exportedPath = null }
            Timber.e(e.message)
        } catch (e: IOException) { //General IO exception
            exceptionCount = ExportException.IO_EXCEPTION.also { exportedPath = null }
            Timber.e(e.message)
        } catch (e: Exception) {//unhandled exception but still keep things safe
            exceptionCount = ExportException.EXCEPTION.also { exportedPath = null }
            Timber.e(e.message)
        }
        return Pair(exportedPath, exceptionCount)
    }


    fun getNameFromPath(path: String): String {
        val f = File(path)
        return f.name
    }

    fun importProject(c: Context, srcPath: String, projectName: String): Boolean {
        try {
            // If the file is missing, try the path with every dot except the extension's replaced by "_"
            val srcProjectPath = kotlin.run {
                var s = srcPath
                if (!File(s).exists()) {
                    // Example: a missing "/a/my.proj.db" splits into "/a/my", "proj" and "db"; the
                    // "_" after "proj" is swapped for ".db", giving "/a/my_proj.db".
                    val parts = s.split('.')
                    val fixedParts = arrayListOf<String>()
                    val extension = File(s).extension
                    for (p in parts) {
                        if (p != extension) {
                            fixedParts.add(p)
                            fixedParts.add("_")
                        } else {
                            fixedParts.removeAt(fixedParts.lastIndex)
                            fixedParts.add(".$extension")
                        }
                    }
                    s = fixedParts.joinToString("")
                }
                s
            }
            // Any existing database called projectName is overwritten; every failure returns
            // false.
            FileInputStream(srcProjectPath).use { inputStream ->
            FileOutputStream(c.getDatabasePath(projectName)).use { outputStream ->
            val buffer = ByteArray(1024)
            var length = inputStream.read(buffer)

            while (length > 0) {
                outputStream.write(buffer, 0, length)
                length = inputStream.read(buffer)
            }
            }
            }
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }
        return true
    }

    /**
     * The project names are passed as an array to StorageManager.getProjectDescriptions, whose
     * list is returned.
     */
    fun getListOfProjects(c: Context): ArrayList<ModelProject> = getListOfProjectNames(c).run {
        StorageManager.getProjectDescriptions(c, this.toTypedArray())
    }

    fun getListOfProjectNames(c: Context): List<String> {
        // "tmp" only locates the database folder; journals, names containing ".db", ".events" or
        // "androidx.", and ".corrupt" files are dropped, and a missing folder gives an empty list.
        return c.getDatabasePath("tmp").parentFile?.list()?.let { files ->
            files.filter { fName ->
                !(fName.endsWith("-journal") || (fName.contains(".db") ||
                        fName.contains(".events") ||
                        fName.contains("androidx.") ||
                        fName.endsWith(".corrupt")))
            }
        } ?: arrayListOf()
    }

    fun writeToFile(projectName: String, fileName: String, data: String): String {
        // Example: project "Site1" and file "points.csv" give EXPORT_PATH +
        // "Site1/Site1-points.csv".
        val path = getProjectPath(projectName) + projectName + "-" + fileName
        try {
            val file = File(path)

            FileOutputStream(file).use { fileOutputStream ->
                fileOutputStream.write(data.toByteArray())
            }
            return path
        } catch (e: IOException) {
            Timber.e(e)
        }
        // An empty string tells the caller the write failed with an IOException.
        return ""
    }

    fun getProjectPath(projectName: String): String {
        val path = EXPORT_PATH + projectName + File.separator
        // Each call creates the project folder if needed, so the returned path can be written to
        // at once.
        File(path).mkdirs()
        return path
    }

    /**
     * The shape and raster roots are private and exposed only through these getters.
     */
    fun getShapeLayersPath(): String {
        return SHAPE_LAYERS_PATH
    }

    fun getRasterLayersPath(): String {
        return RASTER_LAYERS_PATH
    }
}
