/*
 * Lists the entries of one directory and hands taps back to FilePickerActivity.onFileClicked. The
 * path and filter arrive as fragment arguments from newInstance. Each load re-reads them, lists
 * the directory through FileUtils with the filter, sorts the result and installs a new adapter.
 * The bottom bar gets one menu item per SORTS entry, with the item id equal to its index; tapping
 * one stores that index in Prefs and reloads.
 */
package net.ralnetra.filepicker.ui

import android.os.Bundle
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.util.Date
import net.ralnetra.filepicker.R
import net.ralnetra.filepicker.databinding.FragmentDirectoryBinding
import net.ralnetra.filepicker.databinding.ItemFileBinding
import net.ralnetra.filepicker.filter.FileFilter
import net.ralnetra.filepicker.utils.FileComparator
import net.ralnetra.filepicker.utils.FileTypeUtils
import net.ralnetra.filepicker.utils.FileUtils
import net.ralnetra.filepicker.utils.Prefs

/**
 * Lists one directory, sorted as chosen in the bottom bar menu (kept in Prefs.keySortBy).
 */
class DirectoryFragment : Fragment() {

    companion object {
        private const val ARG_PATH = "arg_path"
        private const val ARG_FILTER = "arg_filter"
        /**
         * Order matters: each title's index is the value stored under keySortBy and matched in
         * load, where 1 to 3 pick a comparator and 0 or any other value falls back to
         * FileComparator.
         */
        private val SORTS = intArrayOf(R.string.name_asc, R.string.name_desc, R.string.date_asc, R.string.date_desc)

        fun newInstance(path: String, filter: FileFilter) = DirectoryFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PATH, path)
                putSerializable(ARG_FILTER, filter)
            }
        }
    }

    /**
     * Set only between onCreateView and onDestroyView, so load returns early when the view is
     * gone.
     */
    private var binding: FragmentDirectoryBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDirectoryBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding ?: return
        b.directoryRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        b.directoryRecyclerView.setEmptyView(b.directoryEmptyView)
        SORTS.forEachIndexed { i, title ->
            b.bottomAppBar.menu.add(0, i, i, title).setOnMenuItemClickListener {
                Prefs.putInt(Prefs.keySortBy, i)
                load()
                true
            }
        }
        load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun load() {
        val b = binding ?: return
        val args = requireArguments()
        @Suppress("DEPRECATION")
        val filter = args.getSerializable(ARG_FILTER) as FileFilter
        // false sorts before true, so directories come first in sorts 1 to 3; for example, under
        // sort 3 a folder precedes a file even when the file is newer.
        val dirsFirst = compareBy<File> { !it.isDirectory }
        val comparator = when (Prefs.getInt(Prefs.keySortBy)) {
            1 -> dirsFirst.thenByDescending { it.name.lowercase() }
            2 -> dirsFirst.thenBy { it.lastModified() }
            3 -> dirsFirst.thenByDescending { it.lastModified() }
            else -> FileComparator()
        }
        // newInstance always puts the path, which the !! relies on; each load replaces the adapter
        // instead of updating it.
        val files = FileUtils.getFileList(File(args.getString(ARG_PATH)!!), filter).sortedWith(comparator)
        // A tap reaches the host only when the host is a FilePickerActivity; otherwise it is
        // ignored.
        b.directoryRecyclerView.adapter = DirectoryAdapter(files) { (activity as? FilePickerActivity)?.onFileClicked(it) }
    }

    private class DirectoryAdapter(private val files: List<File>, private val onClick: (File) -> Unit) :
        RecyclerView.Adapter<DirectoryAdapter.Holder>() {

        class Holder(val binding: ItemFileBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = files.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val file = files[position]
            val context = holder.itemView.context
            val type = FileTypeUtils.getFileType(file)
            holder.binding.itemFileImage.setImageResource(type.icon)
            holder.binding.itemFileTitle.text = file.name
            holder.binding.itemFileSubtitle.text = context.getString(type.description)
            // Directories show only the date, while files show their short size, two spaces and
            // then the date.
            val date = DateFormat.getDateFormat(context).format(Date(file.lastModified()))
            holder.binding.itemFileSubtitle2.text =
                if (file.isDirectory) date else "${Formatter.formatShortFileSize(context, file.length())}  $date"
            holder.itemView.setOnClickListener { onClick(file) }
        }
    }
}
