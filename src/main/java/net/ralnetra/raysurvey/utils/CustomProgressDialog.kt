/*
 * Runs one Runnable on an AsyncTask background thread while showing a non-cancelable progress
 * dialog, and dismisses the dialog when the work ends. Callers configure the dialog through the
 * setters, hand over the work with setRun, then call start, which shows the dialog before execute.
 * Inside the Runnable, update publishes a value and a flag; on the UI thread the flag may advance
 * the bar by one step and the value goes to the OnUpdateListener.
 */
package net.ralnetra.raysurvey.utils

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask

import net.ralnetra.raysurvey.R

import timber.log.Timber

class CustomProgressDialog(context: Context) : AsyncTask<Runnable, Any, String>() {

    private val dialog: ProgressDialog = ProgressDialog(context)
    private var mRunnable: Runnable? = null

    init {
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.max = 100
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        dialog.progress = 0
        dialog.setTitle(context.getString(R.string.inprogress_wait))
        dialog.setMessage(context.getString(R.string.please_wait))
    }

    fun resetProgressBar() {
        dialog.progress = 0
    }

    private var listener: OnUpdateListener? = null

    var style: Int = ProgressDialog.STYLE_SPINNER
        @JvmName("style") set(value) { field = value; setStyle(value) }

    fun setStyle(style: Int) {
        dialog.setProgressStyle(style)
    }

    fun setMessage(message: CharSequence?) {
        dialog.setMessage(message)
    }

    fun setTitle(title: CharSequence?) {
        dialog.setTitle(title)
    }

    fun setCancelable(flag: Boolean) {
        dialog.setCancelable(flag)
    }

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        dialog.setCanceledOnTouchOutside(cancel)
    }

    override fun onPostExecute(s: String?) {
        try {
            dialog.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * The vararg params are ignored, so the work comes only from setRun, and a null runnable
     * finishes at once. Exceptions are logged, not rethrown, so onPostExecute still dismisses the
     * dialog.
     */
    override fun doInBackground(vararg params: Runnable): String? {
        try {
            mRunnable?.run()
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    /**
     * values[1] holds the flag as the string written by update, so only "true" (any case) adds a
     * step. values[0] goes to the listener either way.
     */
    override fun onProgressUpdate(vararg values: Any?) {
        if (values[1] != null)
            if (values[1].toString().toBoolean())
                dialog.progress = dialog.progress + 1
        listener?.onUpdate(values[0])
    }

    fun update(passObject: Any?, updateProgress: Boolean) {
        publishProgress(passObject, updateProgress.toString())
    }

    /**
     * An AsyncTask can be executed only once, so each instance supports a single start.
     */
    fun start() {
        dialog.show()
        execute()
    }

    fun justShow() {
        try {
            dialog.show()
        } catch (ignore: Exception) {
        }
    }

    val isShowing: Boolean get() = dialog.isShowing

    /**
     * Switches the dialog to the horizontal bar. A max of 0 is replaced by 100.
     */
    fun setMax(max: Int) {
        val maxx = if (max == 0) 100 else max
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.max = maxx
    }

    fun setOnUpdateListener(listener: OnUpdateListener?) {
        this.listener = listener
    }

    fun setRun(runnable: Runnable?) {
        mRunnable = runnable
    }

    fun dismiss() {
        try {
            if (isShowing)
                dialog.dismiss()
        } catch (ignore: Exception) {
        }
    }

    companion object {
        const val STYLE_SPINNER = 0
        const val STYLE_HORIZONTAL = 1
    }

    fun interface OnUpdateListener {
        fun onUpdate(passObject: Any?)
    }
}
