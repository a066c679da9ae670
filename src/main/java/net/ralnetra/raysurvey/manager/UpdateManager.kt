/*
 * Checks a web update site for a newer app build and shows dialogs about it. promptChangelog shows
 * a welcome once per installed version code after a delay. checkUpdate reads the site's versions
 * file on a background thread, and if the next version code is greater than the installed one, it
 * switches to the UI thread to show the update dialog. All URLs come from the update-site pref
 * read once in init. The package suffix decides whether the user may refuse the update prompt.
 */
package net.ralnetra.raysurvey.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import java.io.File
import java.net.URL
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.toastLong

class UpdateManager(val context: Context) {
    /**
     * Installed version code; on API 28+ the long code is narrowed with toInt, which keeps its low
     * 32 bits.
     */
    private val version: Int
    /**
     * prev and next are filled from versions.txt by checkUpdate; both are -1 until a valid
     * two-part line is read, and they keep the last good values when a later line is malformed.
     */
    private var prev: Int = -1
    private var next: Int = -1
    private val versionName: String?
    private val appPackage: String
    private val isBeta: Boolean
    private val changelogUrl: String
    private val baseUrl: String
    private lateinit var nextApkPublicFile: File
    /**
     * Epoch ms when the last check started; it is per instance, so a new UpdateManager can check
     * again at once.
     */
    private val lastCheck = AtomicLong(0L)

    init {
        version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.packageManager.getPackageInfo(
                context.packageName,
                0
            ).longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(
                context.packageName,
                0
            ).versionCode
        }
        versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        appPackage = context.applicationContext.packageName
        // True only when the package name's last dot segment is exactly "beta", e.g. a.b.beta but
        // not a.b.beta2.
        isBeta = appPackage.split(".").lastOrNull() == "beta"
        // The update site is a setting, so that a run can point it at another host.
        val updateSite = Prefs.getString("key_app_update_url", "https://app-updates.example")
        // The changelog link is the bare site root, while baseUrl adds the package name, so each
        // package has its own versions.txt.
        changelogUrl = "$updateSite/"
        baseUrl = "$updateSite/$appPackage"
    }

    fun promptChangelog() {
        val buildUpdateModeDialog = {
            if (Prefs.getInt("last-version-changelog-shown", 0) < version) {
                // The pref is stored before showing, so the welcome appears once per version code
                // even if no button is tapped: with version 42 and a stored 41 it shows and stores
                // 42, and later runs find 42 < 42 false.
                Prefs.putInt("last-version-changelog-shown", version)
                val dialog =
                    CustomDialog(context, R.string.welcome, dialogMode = CustomDialog.DialogMode.NORMAL)
                val message = context.getString(R.string.update_welcome, versionName)
                dialog.addItem(ItemTextView(message))

                val btnTextLeft = context.getString(R.string.change_log)
                val btnTextRight = context.getString(R.string.cancel)
                val onItemClicked = View.OnClickListener {
                    // item_btn1 is the left (changelog) button; either button closes the dialog.
                    if (it.id == R.id.item_btn1) {
                        ContextCompat.startActivity(
                            context,
                            Intent(Intent.ACTION_VIEW, Uri.parse(changelogUrl)),
                            null
                        )
                    }
                    dialog.dismiss()
                }
                val buttons = ItemButtons(
                    btnTextLeft,
                    btnTextRight,
                    listener = onItemClicked
                )
                dialog.addItem(buttons)

                dialog.show()
            }
        }

        // The pref check and dialog run 10 000 ms later on the main looper, so the pref is read at
        // that moment rather than at call time.
        Handler(
            context.mainLooper
        ).postDelayed(buildUpdateModeDialog, 10000)
    }

    /**
     * Returns a thread that Kotlin's thread() has already started; callers may join it but must
     * not start it again.
     */
    fun checkUpdate(): Thread {
        val t: Thread = thread {

            // at most one check per hour
            val now = System.currentTimeMillis()
            // 60 * 60 * 1000 = 3 600 000 ms. The time is stored before the fetch, so a failed or
            // empty fetch also blocks retries for an hour.
            if (now - lastCheck.get() < 60 * 60 * 1000)
                return@thread
            lastCheck.set(now)

            try {
                // first line of versions.txt is "<prev>-<next>"
                val versions = URL("$baseUrl/versions.txt").openStream().reader()
                    .readLines()[0].split("-")
                    .map { it.toIntOrNull() ?: 0 }
                // E.g. "41-43" gives [41, 43], so prev = 41 and next = 43; a part that isn't a
                // number becomes 0, and a line with any other number of dash-separated parts
                // leaves both unchanged.
                if (versions.size == 2) {
                    prev = versions[0]
                    next = versions[1]
                }
            } catch (ignored: Throwable) {
                // Any failure ends the check quietly, including a network error or an empty file
                // with no first line.
                return@thread
            }

            // Any existing APK for the next version under FileUtil.BACKUP_PATH is removed.
            nextApkPublicFile = File(FileUtil.BACKUP_PATH + next + ".apk")
            if (nextApkPublicFile.exists()) {
                nextApkPublicFile.delete()
            }

            // With installed 42 and next 43 the dialog is shown; this cast requires context to be
            // an Activity whenever a newer version is found.
            if (next > version) {
                (context as Activity).runOnUiThread(::showDownloadNewVersion)
            }
        }
        return t
    }

    private fun showDownloadNewVersion() {
        val cDialog = CustomDialog(
            context,
            R.string.update, dialogMode = CustomDialog.DialogMode.NORMAL
        )
        // Fills the confirm_install template with the app name, using English locale formatting.
        val text = String.format(
            Locale.ENGLISH,
            context.getString(R.string.confirm_install),
            context.getString(R.string.app_name)
        )
        cDialog.addItem(ItemTextView(text))

        val btnTextLeft = context.getString(R.string.update)
        val btnTextRight = context.getString(R.string.cancel)
        val onItemClicked = View.OnClickListener { view ->
            if (view.id == R.id.item_btn1) {
                Intent(Intent.ACTION_VIEW).also {
                    it.data = Uri.parse(changelogUrl)
                    context.startActivity(it)
                }
                cDialog.dismiss()
            } else if (view.id == R.id.item_btn2) {
                // For beta builds, cancel only shows a toast and leaves the dialog open.
                if (isBeta) {
                    toastLong(
                        context,
                        context.getString(R.string.updating_is_mandatory_for_beta_versions),
                        Toasty.Type.INFO
                    )
                } else {
                    cDialog.dismiss()
                }
            }

        }
        val buttons = ItemButtons(
            btnTextLeft,
            btnTextRight,
            listener = onItemClicked
        )
        cDialog.addItem(buttons)
        val btnChange = context.getString(R.string.changelog)
        // This extra row opens the changelog without dismissing the dialog, so the prompt is still
        // there afterwards.
        val onItemClickedLog = View.OnClickListener {
            ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(changelogUrl)), null)
        }
        val buttonsLogs = ItemButtons(
            btnChange, listener = onItemClickedLog
        )
        cDialog.addItem(buttonsLogs)
        // When isBeta is true the dialog cannot be cancelled, so it closes only through the update
        // button.
        cDialog.setCancelable(!isBeta)
        cDialog.show()
    }

}
