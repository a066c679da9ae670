/*
 * Starts at the directory given in the intent, or at external storage when that path is missing or
 * not a directory, and shows each directory as a DirectoryFragment. Tapping a directory moves into
 * it; tapping a file returns its path and parent directory with RESULT_OK and finishes. Back and
 * the toolbar arrow go up one level, and the picker finishes at the root or when no parent is
 * returned. current is the shared state: showDirectory updates it, and it is saved under
 * ARG_START_PATH so a restore reopens the same place.
 */
package net.ralnetra.filepicker.ui

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import net.ralnetra.filepicker.R
import net.ralnetra.filepicker.databinding.ActivityFilePickerBinding
import net.ralnetra.filepicker.filter.FileFilter
import net.ralnetra.filepicker.filter.HiddenFilter
import net.ralnetra.filepicker.utils.FileUtils
import net.ralnetra.filepicker.utils.Prefs

/**
 * Browses the shared storage one directory at a time and returns the tapped file.
 */
class FilePickerActivity : AppCompatActivity() {

    companion object {
        const val ARG_FILTER = "arg_filter"
        const val ARG_CLOSEABLE = "arg_closeable"
        const val ARG_START_PATH = "arg_start_path"
        const val ARG_TITLE = "arg_title"
        const val RESULT_FILE_PATH = "result_file_path"
        const val RESULT_FILE_DIRECTORY = "result_file_directory"
    }

    private lateinit var binding: ActivityFilePickerBinding
    private lateinit var filter: FileFilter
    private lateinit var root: File
    private lateinit var current: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Prefs is set up before any fragment reads the stored sort order.
        Prefs.initPrefs(this)
        binding = ActivityFilePickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        @Suppress("DEPRECATION")
        filter = intent.getSerializableExtra(ARG_FILTER) as? FileFilter ?: HiddenFilter()
        root = Environment.getExternalStorageDirectory()
        // A saved path wins over the intent's, so recreation keeps the directory the user was in.
        val start = savedInstanceState?.getString(ARG_START_PATH) ?: intent.getStringExtra(ARG_START_PATH)
        current = start?.let { File(it) }?.takeIf { it.isDirectory } ?: root

        binding.toolbar.title = intent.getStringExtra(ARG_TITLE) ?: ""
        binding.toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        if (intent.getBooleanExtra(ARG_CLOSEABLE, false)) {
            binding.toolbar.menu.add(R.string.cancel).setIcon(R.drawable.ic_close)
                .setShowAsActionFlags(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setOnMenuItemClickListener { finish(); true }
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val parent = FileUtils.getParentOrNull(current)
                // Paths are compared, so a start directory outside root can be climbed until no
                // parent is returned.
                if (current != root && parent != null) showDirectory(parent) else finish()
            }
        })
        // After a restore, the fragment manager brings back the fragment itself, so only the path
        // label is set here.
        if (savedInstanceState == null) showDirectory(current) else binding.txtDirectory.text = current.absolutePath
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARG_START_PATH, current.absolutePath)
    }

    private fun showDirectory(directory: File) {
        current = directory
        binding.txtDirectory.text = directory.absolutePath
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, DirectoryFragment.newInstance(directory.absolutePath, filter))
            .commit()
    }

    fun onFileClicked(file: File) {
        if (file.isDirectory) {
            showDirectory(file)
        } else {
            setResult(RESULT_OK, Intent()
                .putExtra(RESULT_FILE_PATH, file.absolutePath)
                .putExtra(RESULT_FILE_DIRECTORY, file.parent))
            finish()
        }
    }
}
