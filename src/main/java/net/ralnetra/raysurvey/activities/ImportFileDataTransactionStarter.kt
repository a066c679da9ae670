/*
 * Starts a storage transaction when a file-data import begins, ignoring both the path and the Int
 * argument.
 */
package net.ralnetra.raysurvey.activities

import net.ralnetra.raysurvey.storage.StorageManager

internal object ImportFileDataTransactionStarter : (String, Int) -> Unit {
    override fun invoke(path: String, will: Int) {
        StorageManager.getInstance()?.startTransaction()
    }
}
