/*
 * Collects picker options through chained setters that each return the same builder, then start
 * packs them into an Intent for FilePickerActivity. The filter passed on always contains a
 * HiddenFilter, plus a PatternFilter built with filterDirectories when withFilter was called.
 * withActivity must be called before start, or start throws IllegalStateException.
 */
package net.ralnetra.filepicker

import android.app.Activity
import android.content.Intent
import java.util.regex.Pattern
import net.ralnetra.filepicker.filter.CompositeFilter
import net.ralnetra.filepicker.filter.FileFilter
import net.ralnetra.filepicker.filter.HiddenFilter
import net.ralnetra.filepicker.filter.PatternFilter
import net.ralnetra.filepicker.ui.FilePickerActivity

/**
 * Builder that opens the file picker for a result. The picked file comes back in the result
 * extras "result_file_path" and "result_file_directory".
 */
class MaterialFilePicker {
    private var activity: Activity? = null
    private var pattern: Pattern? = null
    private var filterDirectories = true
    private var closeMenu = false
    private var path: String? = null
    private var title: String? = null
    /**
     * Stays 0 unless withRequestCode is called; the caller matches it in onActivityResult.
     */
    private var requestCode = 0

    fun withActivity(activity: Activity) = apply { this.activity = activity }

    fun withFilter(pattern: Pattern) = apply { this.pattern = pattern }

    fun withFilterDirectories(filterDirectories: Boolean) = apply { this.filterDirectories = filterDirectories }

    fun withCloseMenu(closeMenu: Boolean) = apply { this.closeMenu = closeMenu }

    fun withPath(path: String?) = apply { this.path = path }

    fun withTitle(title: String?) = apply { this.title = title }

    fun withRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    fun start() {
        val activity = activity ?: throw IllegalStateException("withActivity was not called")
        val filters = arrayListOf<FileFilter>(HiddenFilter())
        pattern?.let { filters.add(PatternFilter(it, filterDirectories)) }
        // A null path or title is still put as an extra, and the activity then falls back to the
        // storage root and an empty title.
        val intent = Intent(activity, FilePickerActivity::class.java)
            .putExtra(FilePickerActivity.ARG_FILTER, CompositeFilter(filters))
            .putExtra(FilePickerActivity.ARG_CLOSEABLE, closeMenu)
            .putExtra(FilePickerActivity.ARG_START_PATH, path)
            .putExtra(FilePickerActivity.ARG_TITLE, title)
        activity.startActivityForResult(intent, requestCode)
    }
}
