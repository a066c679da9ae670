/*
 * Helpers for browsing a directory tree: listing a directory's filtered children in display order
 * and walking upward through parents.
 */
package net.ralnetra.filepicker.utils

import net.ralnetra.filepicker.filter.FileFilter
import java.io.File
import java.util.ArrayList
import java.util.Collections

object FileUtils {
    fun getFileList(directory: File, filter: FileFilter): List<File> {
        val list: MutableList<File>

        val files = directory.listFiles { file -> filter.accept(file) }

        // listFiles yields null when the path is not a readable directory, which becomes an empty
        // list rather than an error.
        if (files == null) {
            list = ArrayList()
        } else {
            list = mutableListOf(*files)

            // FileComparator puts directories before files, then orders by name ignoring case.
            Collections.sort(list, FileComparator())
        }

        return list
    }

    fun getParentOrNull(file: File): File? {
        return if (file.parent == null) null else file.parentFile
    }

    // Checks if maybeChild is possibleParent itself or lies somewhere below it
    fun isParent(maybeChild: File?, possibleParent: File): Boolean {
        var maybeChild = maybeChild
        if (!possibleParent.exists() || !possibleParent.isDirectory) {
            return false
        }
        while (maybeChild != null) {
            // File equality compares path strings, so a relative path and an absolute path to the
            // same place do not match.
            if (maybeChild == possibleParent) {
                return true
            }
            maybeChild = maybeChild.parentFile
        }
        return false
    }
}
