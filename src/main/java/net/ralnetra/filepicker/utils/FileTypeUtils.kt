/*
 * Maps a file to a FileType, which carries an icon and a description string resource. The enum
 * lists the extensions for each type, and the init block copies them into a lookup map once, when
 * the object is first used. getFileType answers DIRECTORY for directories. Otherwise it takes the
 * lower-cased extension from the file name and looks it up, falling back to DOCUMENT for anything
 * not listed.
 */
package net.ralnetra.filepicker.utils

import android.webkit.MimeTypeMap
import net.ralnetra.filepicker.R
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import java.util.Locale

object FileTypeUtils {
    /**
     * Maps each extension to its type; only the init block fills it, and the keys are lower case,
     * as written in the enum.
     */
    private val fileTypeExtensions: MutableMap<String, FileType> = HashMap()
    fun getFileType(file: File) : FileType {
        if (file.isDirectory) {
            return FileType.DIRECTORY
        }

        val extension = getExtension(file.name)

        // Unlisted or missing extensions fall back to DOCUMENT.
        return fileTypeExtensions[extension] ?: FileType.DOCUMENT
    }

    private fun getExtension(fileName: String): String {
        var encodedName = fileName
        // Encode space characters with %20. getFileExtensionFromUrl uses the PATH part of an URI.
        try {
            // URLEncoder turns spaces into '+', so they are rewritten as %20; for example, "My
            // Report.XLSX" becomes "My%20Report.XLSX".
            encodedName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20")
        } catch (ignored: UnsupportedEncodingException) {
        }

        // Lower-casing lets "XLSX" match the "xlsx" key, so the example above resolves to EXCEL.
        return MimeTypeMap.getFileExtensionFromUrl(encodedName).lowercase(Locale.ENGLISH)
    }

    enum class FileType (val icon: Int, val description: Int, var extensions: Array<String>) {
        DIRECTORY(R.drawable.ic_folder, R.string.type_directory, arrayOf()),
        DOCUMENT(R.drawable.ic_document, R.string.type_document, arrayOf()),
        LICENSE(R.drawable.ic_license, R.string.type_license, arrayOf("license")),
        EXCEL(
            R.drawable.ic_ms_excel, R.string.type_excel, arrayOf(
                "xls",
                "xlk",
                "xlsb",
                "xlsm",
                "xlsx",
                "xlr",
                "xltm",
                "xlw",
                "numbers",
                "ods",
                "ots"
            )
        ),
        IMAGE(
            R.drawable.ic_image, R.string.type_image, arrayOf(
                "bmp",
                "gif",
                "ico",
                "jpeg",
                "jpg",
                "pcx",
                "png",
                "psd",
                "tga",
                "tiff",
                "tif",
                "xcf"
            )
        ),
        CSV(R.drawable.ic_csv, R.string.type_csv, arrayOf("csv")),
        TXT(R.drawable.ic_txt, R.string.type_txt, arrayOf("txt")),
        DXF(R.drawable.ic_dxf, R.string.type_dxf, arrayOf("dxf")),
        KML(R.drawable.ic_kml, R.string.type_kml, arrayOf("kml")),
        GEOJSON(R.drawable.ic_geojson, R.string.type_geojson, arrayOf("geojson")),
        UPDATE_FIRMWARE(R.drawable.ic_upgrade_file, R.string.type_firmware_update, arrayOf("upg"))
    }

    init {
        for (type in FileType.values()) {
            for (extension in type.extensions) {
                // If two constants listed the same extension, the one declared later would
                // overwrite the earlier entry.
                fileTypeExtensions[extension] = type
            }
        }
    }
}
