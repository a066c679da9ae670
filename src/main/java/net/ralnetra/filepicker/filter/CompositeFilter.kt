/*
 * Accepts a file only when every wrapped filter accepts it, stopping at the first rejection; an
 * empty list accepts everything.
 */
package net.ralnetra.filepicker.filter

import java.io.File

class CompositeFilter(private val mFilters: List<FileFilter>) : FileFilter {
    override fun accept(pathname: File): Boolean {
        for (filter in mFilters) {
            if (!filter.accept(pathname)) {
                return false
            }
        }
        return true
    }
}
