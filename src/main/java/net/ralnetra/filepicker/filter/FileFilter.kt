package net.ralnetra.filepicker.filter

import java.io.File
import java.io.Serializable

/**
 * Extends Serializable, so every implementation's fields must be serializable too.
 */
interface FileFilter : Serializable {
    /**
     * Abstract method to determine if a given File object should be accepted based on some criteria.
     *
     * @return true if the file should be accepted, false otherwise
     */
    fun accept(pathname: File): Boolean
}
