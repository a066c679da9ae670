/*
 * Keeps one project database open for the app and offers companion helpers that create, copy,
 * import and describe project databases by name. Construction opens the project name last saved in
 * preferences, or the default project, and passes its model to GeoidGridManager. reopen switches
 * to another project and stop closes the current one. Each companion helper opens its own
 * DatabaseHandler and closes it before returning, leaving the shared one alone.
 */
package net.ralnetra.raysurvey.storage

import android.content.Context
import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.GeoidGridManager
import net.ralnetra.raysurvey.storage.database.DatabaseHandler
import net.ralnetra.raysurvey.storage.database.models.ModelCustomField
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.showToast
import timber.log.Timber
import java.util.Calendar
import javax.inject.Singleton

@Singleton
class StorageManager(private val context: Context) {

    companion object {
        // schema version passed to every DatabaseHandler opened here
        private const val DATABASE_VERSION = 10
        /**
         * Fallback project name when preferences hold none; it is also the only project that gets
         * the default code and description point fields.
         */
        const val defaultProjectName = "default"

        /**
         * Create a new project
         * @Return true if project successfully created.
         */
        fun createNewProject(
            context: Context,
            projectName: String,
            descriptions: String?,
            model: String?,
            ref: Int,
            isCadastre: Boolean,
            enableTransformation: Boolean
        ): Boolean {
            val projectCreator = DatabaseHandler(
                context, projectName, DATABASE_VERSION,
                descriptions, model, ref, isCadastre, enableTransformation
            )
            // Success means the new handler could return a project model; the handler is closed
            // either way.
            val projectModel = projectCreator.projectModel
            projectCreator.close()
            return projectModel != null
        }

        /**
         * Create a new project based on the given project
         */
        fun createNewProjectBasedOn(
            context: Context,
            newProjectName: String,
            descriptions: String?,
            model: String?,
            ref: Int,
            pName: String,
            isCadastre: Boolean,
            enableTransformation: Boolean
        ): Boolean {
            var projectModel: ModelProject? = null
            // Files are copied first; if the copy fails, no database is opened and false is
            // returned.
            val isCopied = FileUtil.copyProject(context, newProjectName, pName)
            if (isCopied) {
                val projectExist = DatabaseHandler(
                    context, newProjectName, DATABASE_VERSION, descriptions,
                    model, ref, isCadastre, enableTransformation
                )

                //clear database
                projectExist.clearDatabase()
                // After clearing, the copy is stamped with the current time, and its model is read
                // before the handler closes.
                projectExist.updateProjectDateTime(Calendar.getInstance().time)
                projectModel = projectExist.projectModel
                projectExist.close()
            }
            return projectModel != null
        }

        fun importProject(
            context: Context,
            srcPath: String,
            projectName: String,
            onSuccess: () -> Unit
        ) {
            val isImported = FileUtil.importProject(context, srcPath, projectName)
            if (isImported) {
                showToast(
                    context, context.getString(R.string.project_import_success),
                    Toasty.Type.SUCCESS
                )
                // The callback runs only on a successful import, after the success toast.
                onSuccess()
            } else showToast(
                context, context.getString(R.string.project_import_failed),
                Toasty.Type.ERROR
            )
        }

        fun updateProjectDescription(
            context: Context,
            name: String,
            des: String?,
            model: String?,
            ref: Int
        ): Boolean {
            val projectExist = DatabaseHandler(context, name, DATABASE_VERSION)
            val isUpdated = projectExist.updateDescription(des, model, ref)
            projectExist.close()
            return isUpdated
        }

        fun getProjectDescriptions(
            context: Context,
            names: Array<String>
        ): ArrayList<ModelProject> {

            val projectInfoList = ArrayList<ModelProject>()
            // Results keep the order of names; a name whose handler yields no model is skipped,
            // and a name that throws is logged and skipped while the loop continues.
            for (projectName in names) {
                var isSuccess = false
                try {
                    DatabaseHandler(context, projectName, DATABASE_VERSION).use { projectExist ->
                        val projectModel = projectExist.projectModel
                        if (projectModel != null) {
                            projectInfoList.add(projectModel)
                            isSuccess = true
                        } else {
                            isSuccess = false
                        }
                    }
                } catch (e: Exception) {
                    // If the exception came after this name's model was added, for example while
                    // use closes the handler, that entry is removed again.
                    if (projectInfoList.isNotEmpty() && isSuccess) {
                        projectInfoList.removeAt(projectInfoList.size - 1)
                    }
                    Timber.e(e)
                }
            }
            return projectInfoList
        }
    }

    private lateinit var currentProject: DatabaseHandler
    val project: DatabaseHandler
        /**
         * The JVM name stops this getter from clashing with the explicit getProject function; both
         * return the same handler, which is set once init has run.
         */
        @JvmName("project") get() = currentProject

    fun getProject(): DatabaseHandler = currentProject

    private fun getLastProject(): String {
        val projectName = Prefs.getString("project", defaultProjectName)!!
        return projectName
    }

    private fun areDefaultAttributesAdded(): Boolean {
        val defaultAttributes = listOf("code", "description")
        val savedAttributes = project.allPointFields
        val areAdded = savedAttributes.containsAll(defaultAttributes)
        // The flag is saved as a side effect, but the result comes from the stored fields and not
        // from the flag.
        if (areAdded && !Prefs.getBoolean("added-default-attributes", false)) Prefs.putBoolean(
            "added-default-attributes", true)
        return areAdded
    }

    private fun setDefaultAttributesAdded() {
        Prefs.putBoolean("added-default-attributes", true)
    }

    /**
     * The old handler is closed before the new one opens, the name is saved so the next start
     * opens it, and ColumnsUtil is rebuilt against the new project last.
     */
    fun reopen(name: String) {
        currentProject.close()
        initDatabase(context, name)
        Prefs.putString("project", name)
        ColumnsUtil.initialize(context.applicationContext, this)
    }

    init {
        initDatabase(context, null)
        // Runs after initDatabase has set currentProject, so the grid matches the project just
        // opened.
        GeoidGridManager.reconfigure(project.projectModel)
    }
    private fun initDatabase(context: Context, projectName: String?): StorageManager {
        val str = projectName ?: getLastProject()
        currentProject = DatabaseHandler(context, str, DATABASE_VERSION)

        // only if it's the default project, we add default attributes to point fields if they are not added
        if (str == defaultProjectName && !areDefaultAttributesAdded()) {
            val attribute1 = ModelCustomField(-1, "code", "", arrayOf())
            val attribute2 = ModelCustomField(-1, "description", "", arrayOf())
            // The non-short-circuit and makes both writes run even if the first fails; the flag is
            // saved only when both succeed, so a partial result leads to another attempt on the
            // next open of the default project.
            val success =
                project.setCustomPointFields(attribute1) and project.setCustomPointFields(
                    attribute2
                )
            if (success) setDefaultAttributesAdded()
        }
        return this
    }

    fun stop() {
        currentProject.close()
    }
}
