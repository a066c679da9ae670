/*
 * Forwards the cancel flag to the wrapped callback and does nothing when that callback is null.
 */
package net.ralnetra.raysurvey.cadtools

internal class CloseCallback(private val isCancel: ((Boolean) -> Unit)?) : (Boolean) -> Unit {
    override fun invoke(cancel: Boolean) {
        isCancel?.invoke(cancel)
    }
}
