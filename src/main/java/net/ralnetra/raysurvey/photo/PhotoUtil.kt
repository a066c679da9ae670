/*
 * Launches the system camera to write a full-size photo into an app-specific file, and offers
 * helpers to save, combine, rotate and clean up bitmaps. dispatchTakePictureIntent records the
 * target item id and multipoint flag, reserves the output file through createImageFile and starts
 * the camera with REQUEST_IMAGE_CAPTURE. createImageFile stores the reserved file's path in
 * currentPhotoPath, which resetFolder later reads to empty that file's folder. All of this state
 * lives in the singleton, so each new capture overwrites the previous id, flag and path.
 */
package net.ralnetra.raysurvey.photo

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.storage.database.DatabaseHandler

object PhotoUtil {
    const val REQUEST_IMAGE_CAPTURE = 4
    lateinit var currentPhotoPath: String
    var idRequestPhoto: Long = -1
    var isMultiPoint = false
    /**
     * The arguments are stored first, so they are updated even when no camera app resolves or the
     * file cannot be created and nothing is launched.
     */
    fun dispatchTakePictureIntent(activity: Activity, idRequestPhoto: Long, isMultiPoint: Boolean) {
        PhotoUtil.isMultiPoint = isMultiPoint
        PhotoUtil.idRequestPhoto = idRequestPhoto
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(activity.packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile(activity)
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // getUriForFile needs the file's directory to be covered by the FileProvider
                    // registered under R.string.file_provider; otherwise it throws.
                    val photoURI: Uri =
                        FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider),
                            photoFile)
                    // Only on API 21 exactly is the URI also attached as clip data with read and
                    // write grants, giving the camera app access to it.
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        val clip = ClipData.newRawUri("", photoURI)
                        takePictureIntent.clipData = clip
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
                }
            }
        }
    }

    @Throws(IOException::class)
    fun createImageFile(context: Context): File {
        // Create an image file name
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        // The timestamp has one-second resolution, but createTempFile adds its own random part, so
        // two calls in the same second still get distinct files; a null storageDir makes it use
        // the default temporary directory.
        val timestamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        return File.createTempFile(
            "JPEG_$timestamp", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            currentPhotoPath = absolutePath
        }
    }

    /**
     * Writes the bitmap as a quality-50 JPEG under FileUtil.PICTURES_PATH. For point 12 named " A1
     * " in project Site, the path ends in Site-p-12-A1.jpg. An id with no matching item leaves the
     * name part empty. Returns the path, or "" if opening or writing the file fails.
     */
    fun saveImage(image: Bitmap,  project: DatabaseHandler,
                  id: Long, isMultiPoint: Boolean): String {
        val prjName =  project.projectName
        var itemName = ""

        if(isMultiPoint) {
            itemName = project.getMultipointById(id)?.name ?: ""
        } else {
            itemName = project.getPointById(id)?.name ?: ""
        }
        val noun = if(isMultiPoint) "m" else "p"
        val path = "${FileUtil.PICTURES_PATH}$prjName-$noun-$id-${itemName.trim()}.jpg"
        try {
            FileOutputStream(path).use { out ->
                image.compress(Bitmap.CompressFormat.JPEG, 50, out)
            }
        } catch (e: IOException) {
            return ""
        }
        return path
    }

    //draws bitmap2, scaled to the size of bitmap1, over bitmap1
    fun overlay(bitmap1: Bitmap, bitmap2: Bitmap): Bitmap {
        // bitmap1 must have a non-null config, or the !! throws; the result takes bitmap1's size,
        // so a 100x50 bitmap2 is stretched to cover a 400x300 bitmap1.
        val bmOverlay =
            Bitmap.createBitmap(bitmap1.width, bitmap1.height, bitmap1.config!!)
        val canvas = Canvas(bmOverlay)
        canvas.drawBitmap(bitmap1, Matrix(), null)
        // Drawn at the origin, so the scaled bitmap2 covers the whole canvas.
        canvas.drawBitmap(
            Bitmap.createScaledBitmap(bitmap2, bitmap1.width, bitmap1.height, false),
            0f, 0f, null
        )
        return bmOverlay
    }
    //rotates a bitmap by specified degrees
    fun Bitmap.rotate(degrees: Float): Bitmap {
        // The extension is declared inside the object, so callers need PhotoUtil in scope; a
        // 400x300 bitmap rotated 90 degrees comes back as 300x400.
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }
    //deletes all files in the folder that exists in uri currentPhotoPath
    fun resetFolder() {
        if(::currentPhotoPath.isInitialized && currentPhotoPath.isNotEmpty()) {
            var path = ""
            // Dropping the last segment removes the file name: "/a/b/x.jpg" gives "", "a", "b" and
            // the path "/a/b/".
            val parts = currentPhotoPath.split("/").dropLast(1)
            for(p in parts) {
                path += p + "/"
            }
            val uri = Uri.parse(path)
            uri.path?.let { File(it) }?.let {
                if (it.isDirectory) {
                    val children = it.list()
                    if (children != null) {
                        for (child in children) {
                            // Only direct children are removed; File.delete fails on a non-empty
                            // subfolder, which stays in place.
                            File(it, child).delete()
                        }
                    }
                }
            }
            // Clearing the path makes further calls do nothing until createImageFile runs again.
            currentPhotoPath = ""
        }
    }
}
