package net.ralnetra.raysurvey.ui.main

/** To clear the Tool box Dialog Fragment */
internal class ClearToolBoxDialog(private val activity: ActivityMap): () -> Unit {
    override fun invoke() {
        // Only drops the reference; the fragment itself is not dismissed here.
        activity.toolBoxDialogFragment = null
    }
}
