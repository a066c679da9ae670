/*
 * Maps a Uri to a file system path or null. File Uris return their path as is. Document Uris from
 * the external storage, downloads and media providers are decoded from their document id, and some
 * are looked up through queryData. Other content Uris are asked for their DATA column. Any case
 * not matched, and any query failure, yields null instead of an exception.
 */
package net.ralnetra.raysurvey.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File

/**
 * Resolves a content or file Uri to a file system path where one exists, else null.
 */
object RealPathUtil {

    fun getRealPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, true)) return uri.path
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // limit = 2 keeps any later colons inside the second part, e.g. "primary:DCIM/a:b.jpg"
            // splits into "primary" and "DCIM/a:b.jpg".
            val parts = docId.split(":", limit = 2)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> if (parts.size == 2) {
                    // A volume id other than primary is placed under /storage, e.g.
                    // "SD01:Docs/x.txt" becomes /storage/SD01/Docs/x.txt.
                    val root = if ("primary".equals(parts[0], true))
                        Environment.getExternalStorageDirectory().path else "/storage/${parts[0]}"
                    return File(root, parts[1]).path
                }
                "com.android.providers.downloads.documents" -> {
                    // A "raw:" id already carries the path after the prefix. Otherwise a purely
                    // numeric id is read as a row of the public downloads table, and any other id
                    // falls through to null.
                    if (parts[0] == "raw" && parts.size == 2) return parts[1]
                    docId.toLongOrNull()?.let {
                        return queryData(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), it), null, null)
                    }
                }
                "com.android.providers.media.documents" -> if (parts.size == 2) {
                    // Unknown media types query the general external files table, still matched by
                    // the row id after the colon.
                    val base = when (parts[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Files.getContentUri("external")
                    }
                    return queryData(context, base, "_id=?", arrayOf(parts[1]))
                }
            }
            // Document Uris not resolved above end here, including other authorities and ids
            // without the expected colon.
            return null
        }
        if ("content".equals(uri.scheme, true)) return queryData(context, uri, null, null)
        return null
    }

    /**
     * Reads the DATA column of the first row. A null or empty cursor, a missing column
     * (getColumnIndexOrThrow) or any provider exception all give null, and use closes the cursor.
     */
    private fun queryData(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)?.use {
            if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
        }
    } catch (e: Exception) {
        null
    }
}
