package net.ralnetra.filepicker.filter

import java.io.File
import java.util.regex.Pattern

/**
 * Pattern based filter, it accepts the path names that match the supplied pattern
 */
class PatternFilter(
    private val mPattern: Pattern,
    private val mDirectoriesFilter: Boolean
) : FileFilter {

    override fun accept(pathname: File): Boolean {
        // Directories pass unless mDirectoriesFilter is set; otherwise the pattern must match the
        // whole name.
        return pathname.isDirectory && !mDirectoriesFilter || mPattern.matcher(pathname.name)
            .matches()
    }
}
