/*
 * Shows a modal dialog that starts a backup as soon as it is created and reports progress while it
 * runs. The constructor flag selects the branch: either the current project alone, or every
 * project with a running count and progress bar. The work runs in a dialog-scoped coroutine on the
 * main dispatcher. Both branches end the same way: a three-second pause, then dismiss.
 */
package net.ralnetra.raysurvey.ui.dialogs.backup

import android.content.Context
import android.os.Bundle
import android.view.WindowManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.DialogBackupBinding
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.dialogScope
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.CoreDialog

class BackupDialog(
   private val mContext: Context,
   val storageManager: StorageManager,
   private val isCompleteBackUp: Boolean,
   themeResId: Int = R.style.DialogTheme
) : CoreDialog(mContext, themeResId) {
   lateinit var binding: DialogBackupBinding

   init {
      // The user cannot close the dialog; only the dismiss after the backup finishes closes it.
      setCancelable(false)

   }
   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      binding = DialogBackupBinding.inflate(layoutInflater)
      setContentView(binding.root)
      window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)

      dialogScope(Dispatchers.Main).launch {
         if (!isCompleteBackUp) {
            // backup current project
            binding.title.text = mContext.resources.getString(R.string.backup_current_project)
            // The single-project branch sets the counter, maximum and progress bar to 1/1 before
            // the backup starts.
            binding.tvProjectCount.text = "1"
            binding.tvProjectName.text = storageManager.project.projectName
            binding.progressBar2.progress = 1
            binding.tvProjectMax.text = "1"
            binding.progressBar2.max = 1
            // No result is checked in this branch, so no success or failure toast is shown.
            storageManager.project.backUpCurrentProject()
         } else {
            // backup all projects
            var count = 0
            binding.tvProjectCount.text = "$count"
            binding.title.text = mContext.resources.getString(R.string.backup_projects)
            // Awaited at once, so the coroutine suspends until backupAllProjects returns its
            // Boolean result. The progress bar maximum comes from projectsCount. Each onUpdate
            // raises count. With max 5, the third name shows count 3 and progress 3 of 5.
            val result = async {
               storageManager.project.backupAllProjects(
                  onUpdate = { name ->
                     count++
                     binding.tvProjectCount.text = "$count"
                     binding.tvProjectName.text = name
                     binding.progressBar2.progress = count
                  },
                  projectsCount = { max ->
                     binding.tvProjectMax.text = "$max"
                     binding.progressBar2.max = max
                  }
               )
            }.await()
            // check result
            if (result) toastShort(mContext, mContext.getString(R.string.saved_your_project_in_backup), Toasty.Type.SUCCESS)
            else toastShort(mContext, mContext.getString(R.string.projects_export_failure), Toasty.Type.ERROR)
         }
         // Runs after either branch, so the final progress and toast stay visible before the
         // dialog closes itself.
         delay(3000)
         dismiss()
      }
   }




}
