/*
 * Holds small top-level helpers: turning a content Uri into a readable file path, formatting
 * dates, rounding, lenient number parsing, pixel and dp conversion, file-name cleanup and opening
 * the help screen. Each helper stands alone. The @JvmName functions at the end wrap three of them
 * as plain functions for Java callers.
 */
package net.ralnetra.raysurvey.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.text.Editable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.material.color.MaterialColors

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

import net.ralnetra.raysurvey.ui.help.HelpActivity
import net.ralnetra.raysurvey.views.CoreDialog

/**
 * When RealPathUtil gives no path, the stream is copied to a temp file in the cache directory,
 * named with the extension of the Uri path or "noext". A failed copy deletes the partial file and
 * rethrows. A null stream ends in a RuntimeException.
 */
@Throws(IOException::class)
fun Uri.getAsFilePath(context: Context): String {
	// Try to get from Uri directly:
	val filePath = RealPathUtil.getRealPath(context, this)
	if (filePath != null)
		return filePath
	
	// Try to extract from InputStream
	val inputStream = context.contentResolver.openInputStream(this)
	if (inputStream != null) {
		val ext = this.path?.let { File(it).extension } ?: "noext"
		val tempFile = File.createTempFile("uri-", ".$ext", context.cacheDir)
		try {
			inputStream.use { input ->
				FileOutputStream(tempFile).use { outputStream ->
					input.copyTo(outputStream)
				}
			}
		} catch (e: IOException) {
			tempFile.delete()
			throw e
		}
		
		return tempFile.absolutePath
	}
	
	throw RuntimeException("Failed to convert content uri to file path")
}

/**
 * Gives year/MM/dd, two spaces, then 24-hour HH:mm in the default time zone. Calendar months start
 * at 0, which is why 1 is added.
 */
fun Date.toStringDateTime(): String {
	val calendar = Calendar.getInstance().apply { time = this@toStringDateTime }
	val year = calendar[Calendar.YEAR].toString()
	val month = (calendar[Calendar.MONTH] + 1).toString().padStart(2, '0')
	val day = calendar[Calendar.DAY_OF_MONTH].toString().padStart(2, '0')
	val hour = calendar[Calendar.HOUR_OF_DAY].toString().padStart(2, '0')
	val minute = calendar[Calendar.MINUTE].toString().padStart(2, '0')
	return "$year/$month/$day  $hour:$minute"
}

fun Context.startHelpActivity(sectionId: String) {
	val intent = Intent(this, HelpActivity::class.java)
	intent.putExtra("SECTION_ID", sectionId)
	this.startActivity(intent)
}
				
/**
 * Scales by 10^decimals, rounds with rint (ties go to the even neighbour), then scales back. For
 * example, 1.2367 with 2 decimals gives 123.67, then 124.0, then 1.24. A decimals value of 0 or
 * less leaves the multiplier at 1.
 */
fun Double.round(decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    return Math.rint(this * multiplier) / multiplier
}

fun <T> ViewModel.propSet() = MutableLiveData<T>()
fun <T> ViewModel.propGet(data: MutableLiveData<T>): LiveData<T> = data

// This will create a new CoroutineScope specifically for the dialog,
// which you can safely cancel when the dialog is dismissed.
fun CoreDialog.dialogScope(dispatcher: CoroutineDispatcher): CoroutineScope {
	val scope = CoroutineScope(dispatcher)
	setOnDismissListener {
		scope.cancel()
	}
	return scope
}

fun Context.getMaterialColor(colorId: Int): Int = MaterialColors.getColor(this, colorId, "")

fun String.toDoubleOrZero(): Double = this.toDoubleOrNull() ?: 0.0
fun String.toFloatOrZero(): Float = this.toFloatOrNull() ?: 0f
fun String.toIntOrZero(): Int = this.toIntOrNull() ?: 0
/**
 * A null Editable becomes the text "null", which fails to parse, so these also return zero.
 */
fun Editable?.toDoubleOrZero(): Double = this.toString().toDoubleOrNull() ?: 0.0
fun Editable?.toFloatOrZero(): Float = this.toString().toFloatOrNull() ?: 0f
fun Editable?.toIntOrZero(): Int = this.toString().toIntOrNull() ?: 0

// converts a pixel value to dp
val Int.dp: Int get() = (this / Resources.getSystem().displayMetrics.density).toInt()

// converts a dp value to pixels
val Int.px: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Returns the index of the first element matching the given [predicate], or 0 if the array does not contain such element.
 */
inline fun <T> Array<T>.indexOfFirstOrZero(predicate: (T) -> Boolean): Int {
	// A result of 0 can mean a match at index 0 or no match at all.
	for (index in indices) {
		if (predicate(this[index]))
			return index
	}
	return 0
}

fun String.fixFileName(): String {
	var result = this
	// Trimming comes after the removal, so spaces left at either end by a removed character are
	// dropped too.
	for (illegalChar in Validator.ILLEGAL_FILE_NAME_CHARACTERS)
		result = result.replace(illegalChar.toString(), "")
	return result.trim()
}

@JvmName("startHelpActivityOf") fun startHelpActivity(context: Context, sectionId: String) = context.startHelpActivity(sectionId)

@JvmName("fixFileNameOf") fun fixFileName(name: String): String = name.fixFileName()

@JvmName("getPxOf") fun getPx(dp: Int): Int = dp.px
