package net.ralnetra.filepicker.filter

import java.io.File

/**
 * Filter that rejects hidden files
 */
class HiddenFilter : FileFilter {

    override fun accept(pathname: File): Boolean {
        // On Android and Unix, hidden means the name starts with a dot.
        return !pathname.isHidden
    }
}
