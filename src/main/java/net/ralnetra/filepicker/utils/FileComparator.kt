package net.ralnetra.filepicker.utils

import java.io.File

/**
 * Directories come before files, then names compare case-insensitively. Paths that are neither
 * file nor directory fall through to name order.
 */
class FileComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int {
        return when {
            f1 === f2 -> 0
            f1.isDirectory && f2.isFile -> -1 // Show directories above files
            f1.isFile && f2.isDirectory -> 1  // Show files below directories
            else ->
                f1.name.compareTo(f2.name, true) // Sort alphabetically by name
        }
    }
}
